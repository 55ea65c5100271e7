/*
 * Writes messages to logcat at debug or error level, under the fixed tag or a caller's tag, and
 * String.valueOf turns a null tag or message into "null".
 */
package com.vallenix.smartcam.utils;

import android.util.Log;

/**
 * Logging wrapper over android.util.Log. debugLog formats only when arguments are given.
 */
public class LogUtil {

	private static final String TAG = "smartcam";

	public static void debugLog(String format, Object... args) {
		String msg = format;
		if (args != null && args.length > 0 && format != null) {
			// A format that doesn't fit its arguments, e.g. "%d" given "x", throws, and the raw
			// format text is logged instead.
			try {
				msg = String.format(format, args);
			} catch (Exception e) {
				msg = format;
			}
		}
		Log.d(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(String.valueOf(tag), String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(String.valueOf(tag), String.valueOf(msg));
	}
}
