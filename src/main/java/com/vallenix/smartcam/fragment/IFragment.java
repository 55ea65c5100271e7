/*
 * Contract for pages that receive broadcast actions, learn when they are shown or hidden, and
 * report touch handling.
 */
package com.vallenix.smartcam.fragment;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.view.MotionEvent;

public interface IFragment {
	public void action(String action, Intent intent, BroadcastReceiver broadcastReceiver);
	
	public void onShow();
	
	public void onHide();
	
	public boolean childScroll(MotionEvent event);
}
