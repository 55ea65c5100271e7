package com.vallenix.smartcam.utils;

import com.vallenix.smartcam.base.Contsts;

/**
 * Drops a second tap on the same view within Contsts.MIN_CLICK_TIME.
 */
public class ButtonUtil {

	private static long lastClickTime;
	private static int lastViewId;

	public static synchronized boolean isFastDoubleClick(int viewId) {
		long now = System.currentTimeMillis();
		boolean fast = viewId == lastViewId && now - lastClickTime < Contsts.MIN_CLICK_TIME;
		lastClickTime = now;
		lastViewId = viewId;
		return fast;
	}
}
