/*
 * A LinearLayout that reports every touch event it receives to an optional PageOnTouch listener,
 * then dispatches the event normally.
 */
package com.vallenix.smartcam.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 *  设备界面LinearLayout
 */
public class DeviceFragmentLinearLayout extends LinearLayout {
	private PageOnTouch listener;
	
	public void setPageOnTouchListener(PageOnTouch listener){
		this.listener = listener;
	}
	
	public DeviceFragmentLinearLayout(Context context) {
		this(context, null);
	}

	public DeviceFragmentLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The listener sees each event before any child does, but cannot consume it, because the
		// return value always comes from the normal dispatch.
		if(listener != null){
			listener.onPressed(this, ev);
		}
		return super.dispatchTouchEvent(ev);
	}
	
	public interface PageOnTouch{
		public void onPressed(LinearLayout v, MotionEvent event);
	}
	
}
