package com.vallenix.smartcam.view.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * The tile area that holds a player's video view. In single-screen mode a two-finger pinch
 * enlarges the picture (up to MAX_SCALE times) and reports the new size to the listener; while
 * enlarged, one-finger moves pan the picture (done by FrameLayoutScreenView within
 * getmComputeLessWidth/Height) instead of switching pages.
 */
public class VideoLayoutFrameLayout extends FrameLayout {

	private static final float MAX_SCALE = 4f;

	public interface DoubleScrollEventListener {
		void doubleScroll(float scaleX, float scaleY, int offsetX, int offsetY, int width, int height);
	}

	private DoubleScrollEventListener doubleScrollEventListener;

	private int screenPosition;

	private boolean scrollSmallBig = false;

	private float scale = 1f;

	private float startScale = 1f;

	private float startDistance;

	private boolean pinching = false;

	private int mComputeLessWidth;

	private int mComputeLessHeight;

	public VideoLayoutFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDoubleScrollEventListener(DoubleScrollEventListener listener) {
		this.doubleScrollEventListener = listener;
	}

	public void setScreenPosition(int position) {
		this.screenPosition = position;
	}

	/**
	 * Turns pinch zoom on (single screen) or off.
	 */
	public void setScrollSmallBig(boolean scrollSmallBig) {
		this.scrollSmallBig = scrollSmallBig;
		if (!scrollSmallBig) {
			clearScroll();
		}
	}

	/**
	 * Back to the unzoomed picture.
	 */
	public void clearScroll() {
		boolean wasZoomed = scale > 1f;
		scale = 1f;
		mComputeLessWidth = 0;
		mComputeLessHeight = 0;
		pinching = false;
		if (wasZoomed) {
			report(getMeasuredWidth(), getMeasuredHeight());
		}
	}

	/**
	 * True while the picture is not enlarged, so a horizontal swipe may switch pages.
	 */
	public boolean requestSwitchPage() {
		return scale <= 1f;
	}

	public int getmComputeLessWidth() {
		return mComputeLessWidth;
	}

	public int getmComputeLessHeight() {
		return mComputeLessHeight;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (scrollSmallBig && ev.getPointerCount() > 1) {
			handlePinch(ev);
			return true;
		}
		if (pinching) {
			// the last finger of a pinch: no click for this gesture
			if (ev.getActionMasked() == MotionEvent.ACTION_UP
					|| ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
				pinching = false;
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
			}
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void handlePinch(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_POINTER_DOWN:
				pinching = true;
				startDistance = distance(ev);
				startScale = scale;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!pinching || startDistance < 10f) {
					pinching = true;
					startDistance = distance(ev);
					startScale = scale;
					break;
				}
				float s = startScale * distance(ev) / startDistance;
				if (s < 1f) {
					s = 1f;
				} else if (s > MAX_SCALE) {
					s = MAX_SCALE;
				}
				if (Math.abs(s - scale) > 0.02f) {
					scale = s;
					int w = getMeasuredWidth();
					int h = getMeasuredHeight();
					int newWidth = (int) (w * scale);
					int newHeight = (int) (h * scale);
					mComputeLessWidth = newWidth - w;
					mComputeLessHeight = newHeight - h;
					report(newWidth, newHeight);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Reports the new picture size; the offset starts at the picture's corner.
	 */
	private void report(int newWidth, int newHeight) {
		if (doubleScrollEventListener != null && newWidth > 0 && newHeight > 0) {
			doubleScrollEventListener.doubleScroll(scale, scale, 0, 0, newWidth, newHeight);
		}
	}

	private static float distance(MotionEvent ev) {
		float dx = ev.getX(0) - ev.getX(1);
		float dy = ev.getY(0) - ev.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
}
