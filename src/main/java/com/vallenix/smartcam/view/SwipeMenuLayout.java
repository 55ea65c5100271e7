package com.vallenix.smartcam.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Scroller;

/**
 * Swipe-to-reveal list row. The first child is the content and fills the row; every further
 * child is a menu button (e.g. the delete text) laid out to the right of the content, outside the
 * row. Dragging the row to the left scrolls the menu in; on release it opens fully or closes,
 * depending on the fling speed or on whether more than half of the menu is shown. Only one row is
 * open at a time: touching another row closes the open one, and tapping the content of an open
 * row closes it instead of clicking.
 */
public class SwipeMenuLayout extends ViewGroup {

	private static final int ANIM_DURATION = 250;

	/**
	 * The row whose menu is open or opening, so that a touch on another row can close it.
	 */
	private static SwipeMenuLayout openedView;

	private final int touchSlop;
	private final int minFlingVelocity;
	private final int maxFlingVelocity;
	private final Scroller scroller;
	private VelocityTracker velocityTracker;

	private boolean swipeEnable = true;
	/**
	 * Width of all menu children together, i.e. how far the row can be scrolled.
	 */
	private int menuWidth;

	private float downX;
	private float downY;
	private float lastX;
	private boolean isDragging;
	/**
	 * Set when a touch starts on the content of an open row: that touch only closes the row.
	 */
	private boolean touchClosesMenu;

	private final Runnable scrollRunnable = new Runnable() {

		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				scrollTo(scroller.getCurrX(), 0);
				ViewCompat.postOnAnimation(SwipeMenuLayout.this, this);
			}
		}
	};

	public SwipeMenuLayout(Context context) {
		this(context, null);
	}

	public SwipeMenuLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SwipeMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		scroller = new Scroller(context);
	}

	/**
	 * Turns swiping on or off. While off, touches go to the children as in a plain layout.
	 */
	public void setSwipeEnable(boolean swipeEnable) {
		this.swipeEnable = swipeEnable;
	}

	/**
	 * Slides the menu out of sight. A row that is not on screen is closed at once.
	 */
	public void smoothClose() {
		if (openedView == this) {
			openedView = null;
		}
		smoothScrollTo(0);
	}

	private void smoothOpen() {
		if (openedView != null && openedView != this) {
			openedView.smoothClose();
		}
		openedView = this;
		smoothScrollTo(menuWidth);
	}

	private void smoothScrollTo(int x) {
		removeCallbacks(scrollRunnable);
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
		}
		int startX = getScrollX();
		if (startX == x) {
			return;
		}
		if (getWindowToken() == null) {
			scrollTo(x, 0);
			return;
		}
		scroller.startScroll(startX, 0, x - startX, 0, ANIM_DURATION);
		ViewCompat.postOnAnimation(this, scrollRunnable);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getChildCount();
		int contentWidth = 0;
		int contentHeight = 0;
		View content = count > 0 ? getChildAt(0) : null;
		if (content != null && content.getVisibility() != View.GONE) {
			measureChild(content, widthMeasureSpec, heightMeasureSpec);
			contentWidth = content.getMeasuredWidth();
			contentHeight = content.getMeasuredHeight();
		}
		// Menu buttons take their own width (match_parent counts as wrap_content) and the
		// content's height.
		int menuHeight = 0;
		menuWidth = 0;
		for (int i = 1; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			LayoutParams lp = child.getLayoutParams();
			int childWidthSpec = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int childHeightSpec = contentHeight > 0
					? MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY)
					: getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), lp.height);
			child.measure(childWidthSpec, childHeightSpec);
			menuWidth += child.getMeasuredWidth();
			menuHeight = Math.max(menuHeight, child.getMeasuredHeight());
		}
		int width = resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int height = resolveSize(Math.max(contentHeight, menuHeight) + getPaddingTop() + getPaddingBottom(),
				heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		int top = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			left += child.getMeasuredWidth();
		}
		if (getScrollX() > menuWidth) {
			scrollTo(menuWidth, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!swipeEnable) {
			return super.onInterceptTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startTouch(ev);
			if (touchClosesMenu) {
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			addMovement(ev);
			if (checkStartDrag(ev)) {
				return true;
			}
			break;
		default:
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!swipeEnable) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Reached when no child took the touch; the row still follows the finger.
			if (velocityTracker == null) {
				startTouch(ev);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			addMovement(ev);
			if (touchClosesMenu) {
				break;
			}
			checkStartDrag(ev);
			if (isDragging) {
				int x = getScrollX() + (int) (lastX - ev.getX());
				scrollTo(Math.max(0, Math.min(menuWidth, x)), 0);
			}
			lastX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			addMovement(ev);
			if (touchClosesMenu) {
				smoothClose();
			} else if (isDragging) {
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				float xVelocity = velocityTracker.getXVelocity();
				if (xVelocity < -minFlingVelocity) {
					smoothOpen();
				} else if (xVelocity > minFlingVelocity) {
					smoothClose();
				} else if (getScrollX() > menuWidth / 2) {
					smoothOpen();
				} else {
					smoothClose();
				}
			}
			endTouch();
			break;
		default:
			break;
		}
		return true;
	}

	private void startTouch(MotionEvent ev) {
		endTouch();
		velocityTracker = VelocityTracker.obtain();
		addMovement(ev);
		downX = ev.getX();
		downY = ev.getY();
		lastX = downX;
		removeCallbacks(scrollRunnable);
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
		}
		if (openedView != null && openedView != this) {
			openedView.smoothClose();
		}
		// The visible part of the content is left of the scrolled-in menu.
		touchClosesMenu = getScrollX() > 0 && ev.getX() < getWidth() - getScrollX();
	}

	/**
	 * Starts a drag once the finger has moved sideways past the touch slop, more than up or down,
	 * and keeps the list from scrolling from then on.
	 */
	private boolean checkStartDrag(MotionEvent ev) {
		if (isDragging || touchClosesMenu || menuWidth <= 0) {
			return isDragging;
		}
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
			isDragging = true;
			lastX = ev.getX();
			ViewParent parent = getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
			if (openedView != null && openedView != this) {
				openedView.smoothClose();
			}
		}
		return isDragging;
	}

	private void addMovement(MotionEvent ev) {
		if (velocityTracker != null) {
			velocityTracker.addMovement(ev);
		}
	}

	private void endTouch() {
		isDragging = false;
		touchClosesMenu = false;
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	/**
	 * A list moves a row into its recycler this way (scrolled out, or the data changed), so the
	 * row is closed at once and comes back closed for whatever item it shows next.
	 */
	@Override
	public void onStartTemporaryDetach() {
		super.onStartTemporaryDetach();
		closeNow();
	}

	@Override
	protected void onDetachedFromWindow() {
		closeNow();
		super.onDetachedFromWindow();
	}

	private void closeNow() {
		removeCallbacks(scrollRunnable);
		if (openedView == this) {
			openedView = null;
		}
		scroller.abortAnimation();
		scrollTo(0, 0);
		endTouch();
	}
}
