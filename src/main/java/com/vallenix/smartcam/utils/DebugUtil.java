package com.vallenix.smartcam.utils;

import android.util.Log;

/**
 * Debug log of the network and parsing code; a null message is logged as "null".
 */
public class DebugUtil {

	public static void e(String tag, String msg) {
		Log.e(String.valueOf(tag), String.valueOf(msg));
	}
}
