/*
 * Makes a two-child layout into a swipe-to-reveal row. The first child is the content and the
 * second is an action panel, which stays hidden until the first drag. A ViewDragHelper slides both
 * children together. Every touch lands in onTouchEvent, which feeds the helper once horizontal
 * travel passes the touch slop and otherwise forwards down and up events to the child under the
 * finger. On release the content settles at minus the panel width (open) or at zero (closed), and
 * computeScroll runs that animation. draggedX_scroll serves as the open flag for tap routing.
 */
package com.vallenix.smartcam.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

@SuppressLint("NewApi")
public class SwipeLayout extends LinearLayout {

	private View contentView;
	private View actionView;

	private ViewDragHelper viewDragHelper;

	/**
	 * Width of the action child from the last measure, which is the farthest the content may slide
	 * left.
	 */
	private int dragDistance;
	/**
	 * Left edge of the content child after the latest drag step: zero when closed, negative when
	 * open.
	 */
	private int draggedX;
	/**
	 * Release speed in pixels per second; past it, the fling direction alone decides open or
	 * closed.
	 */
	private final double AUTO_OPEN_SPEED_LIMIT = 800.0;

	public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		viewDragHelper = ViewDragHelper.create(this, new DragHelperCallback());

	}
	
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		System.out.println("swipelayout##onWindowVisibilityChanged ..."+visibility);
		draggedX_scroll = 0;
	}
	
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		System.out.println("swipelayout##onVisibilityChanged ..."+visibility);
		draggedX_scroll = 0;
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		System.out.println("swipelayout##onAttachedToWindow ...");
		draggedX_scroll = 0;
	}
	
	public void setScrollDef(){
		draggedX_scroll = 0;
	}
	
	public boolean isShouldScroll() {
		return isShouldScroll;
	}

	public void setShouldScroll(boolean isShouldScroll) {
		this.isShouldScroll = isShouldScroll;
	}

	public SwipeLayout(Context context) {
		this(context, null);
	}

	public SwipeLayout(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	@Override
	protected void onFinishInflate() {
		// Needs at least two children; with fewer, actionView is null and setVisibility below
		// throws a NullPointerException.
		contentView = getChildAt(0);
		actionView = getChildAt(1); // 第一个参数是子view的下标
		actionView.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// width feeds isActionClick, and dragDistance feeds the clamps and release thresholds, so
		// both follow the latest measure pass.
		width = contentView.getMeasuredWidth();
		dragDistance = actionView.getMeasuredWidth();
	}


	/**
	 * x of the previous event, used to add this event's travel into sum.
	 */
	private int lastX = 0;

	/**
	 * Total absolute horizontal travel since the gesture began, reset on up and cancel; it tells a
	 * drag from a tap.
	 */
	private int sum = 0;
	private int width = 0;
	/**
	 * Copy of draggedX that is reset to 0 on attach, visibility changes and setScrollDef;
	 * isActionClick treats any nonzero value as open.
	 */
	private int draggedX_scroll = 0;
	private boolean isShouldScroll = true;
	
	/**
	 * An up event with no MOVE recorded since ACTION_DOWN counts as a tap.
	 */
	private int motionEventRecord = 0;
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returns true whatever the helper says, so children never get events directly and
		// onTouchEvent forwards taps to them by hand.
		if(isShouldScroll){
			if (viewDragHelper.shouldInterceptTouchEvent(ev)) {
				return true;
			}
		}
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			motionEventRecord = MotionEvent.ACTION_DOWN;
			if (isShouldScroll) {
				viewDragHelper.processTouchEvent(event);
			}
			if (isActionClick(event.getRawX())) {
				actionView.dispatchTouchEvent(event);
			} else {
				contentView.dispatchTouchEvent(event);
			}
			lastX = x;
			break;
		case MotionEvent.ACTION_UP:
			// No move since down, so the up is a tap for the child under the finger.
			if(motionEventRecord != MotionEvent.ACTION_MOVE){
				if (isActionClick(event.getRawX())) {
					actionView.dispatchTouchEvent(event);
				} else {
					contentView.dispatchTouchEvent(event);
				}
			}else{
				if (isShouldScroll) {
					// Past the slop the up goes to the helper so it can release and settle; a
					// shorter wiggle still counts as a tap.
					if (sum > ViewConfiguration.get(getContext())
							.getScaledTouchSlop()) {
						viewDragHelper.processTouchEvent(event);
					} else {
						if (isActionClick(event.getRawX())) {
							actionView.dispatchTouchEvent(event);
						} else {
							contentView.dispatchTouchEvent(event);
						}
					}
				} else {
					if (isActionClick(event.getRawX())) {
						actionView.dispatchTouchEvent(event);
					} else {
						contentView.dispatchTouchEvent(event);
					}
				}
			}
			lastX = 0;
			sum = 0;
			break;
		case MotionEvent.ACTION_CANCEL:
			if (isShouldScroll) {
				viewDragHelper.processTouchEvent(event);
			}
			lastX = 0;
			sum = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			motionEventRecord = MotionEvent.ACTION_MOVE;
			// Example with an 8 px slop: moves of 3, 3 and 3 px give sums 3, 6 and 9, so only the
			// third move reaches the helper. Moves are never forwarded to the children.
			sum += Math.abs(lastX - x);
			lastX = x;
			if (isShouldScroll) {
				if (sum > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
					viewDragHelper.processTouchEvent(event);
				}
			}
			break;
		}
		return true;
	}

	private boolean isActionClick(float x) {

		// Zero means closed, so no tap hits the panel. Otherwise the raw screen x is checked
		// against width - dragDistance: with width 1080 and a 240 px panel, touches right of 840
		// go to the panel.
		if (draggedX_scroll == 0) {
			return false;
		} else {
			if (x > width - dragDistance) {
				return true;
			} else {
				return false;
			}
		}
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		if (isShouldScroll) {
			// Advances the slide started by smoothSlideViewTo one frame at a time until it ends.
			if (viewDragHelper.continueSettling(true)) {
				ViewCompat.postInvalidateOnAnimation(this);
			}
		}
	}

	private class DragHelperCallback extends ViewDragHelper.Callback {

		@Override
		public boolean tryCaptureView(View view, int i) {
			return view == contentView || view == actionView;
		}

		@Override
		public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
			System.out.println("swipelayout##onviewpositionchanged left = "+left);
			// onViewReleased compares this against -dragDistance / 2, which is in content
			// coordinates.
			// Mirrors dx onto the other child so both move as one.
			if (changedView == contentView) {
				actionView.offsetLeftAndRight(dx);
			} else {
				contentView.offsetLeftAndRight(dx);
			}
			// draggedX follows the content child whichever child was dragged.
			draggedX = contentView.getLeft();
			draggedX_scroll = draggedX;
			if (actionView.getVisibility() != View.VISIBLE) {
				actionView.setVisibility(View.VISIBLE);
			}

			invalidate();
		}

		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			System.out.println("swipelayout##clampViewPositionHorizontal left = "+left);
			int newLeft;
			if (child == contentView) {
				// With no padding and a 240 px panel, the content is held to -240..0, so -300
				// becomes -240 and 20 becomes 0.
				int leftBound = getPaddingLeft();
				int minLeftBound = -leftBound - dragDistance;
				int maxLeftBound = 0;
				newLeft = Math.min(Math.max(minLeftBound, left), maxLeftBound);
			} else {
				// The panel ranges from fully shown, at content width minus its own width, to just
				// past the content and padding: content 1080, panel 240 and no padding give
				// 840..1080.
				int minLeftBound = getPaddingLeft() + contentView.getMeasuredWidth() - dragDistance;
				int maxLeftBound = getPaddingLeft() + contentView.getMeasuredWidth() + getPaddingRight();
				newLeft = Math.min(Math.max(left, minLeftBound), maxLeftBound);
			}
			return newLeft;
		}

		@Override
		public int getViewHorizontalDragRange(View child) {
			return dragDistance;
		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			super.onViewReleased(releasedChild, xvel, yvel);
			boolean settleToOpen = false;
			// Fast flings decide the direction; slower releases open only past half the panel.
			// Example with a 240 px panel: -130 is at or below -120 and opens, while -100 closes.
			if (xvel > AUTO_OPEN_SPEED_LIMIT) {
				settleToOpen = false;
			} else if (xvel < -AUTO_OPEN_SPEED_LIMIT) {
				settleToOpen = true;
			} else if (draggedX <= -dragDistance / 2) {
				settleToOpen = true;
			} else if (draggedX > -dragDistance / 2) {
				settleToOpen = false;
			}

			final int settleDestX;
			if (settleToOpen) {
				settleDestX = -dragDistance;
			} else {
				settleDestX = 0;
			}
			System.out.println("swipelayout##onViewReleased settleDestX = "+settleDestX);
			// Only the content is slid; each step runs onViewPositionChanged, which moves the
			// panel too.
			viewDragHelper.smoothSlideViewTo(contentView, settleDestX, 0);
			if (settleDestX == 0) {
				// Later settle steps set the flag again from the content position until it reaches
				// 0.
				draggedX_scroll = 0;
			}
			ViewCompat.postInvalidateOnAnimation(SwipeLayout.this);

		}

	}

}
