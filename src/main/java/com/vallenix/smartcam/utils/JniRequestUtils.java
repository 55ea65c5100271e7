package com.vallenix.smartcam.utils;

import org.json.JSONObject;

import java.util.Map;

/**
 * Builds the JSON requests handed to the native device SDK (NativeMediaPlayer).
 */
public class JniRequestUtils {

	/**
	 * The map as JSON object text, e.g. {"cmd":"cmd_get_param","device_id":"…","channel_id":0}.
	 * Nested maps and values from getPostJSONParma become nested objects; a null value is written as JSON null.
	 */
	public static String getRequestToJni(Map<String, Object> params) {
		if (params == null) {
			return "{}";
		}
		return new JSONObject(params).toString();
	}

	/**
	 * The map as a JSON object, to be put as one value of a request map (e.g. "staWifiInfo"), so
	 * that getRequestToJni writes it as a nested object and not as quoted text.
	 */
	public static JSONObject getPostJSONParma(Map<String, Object> params) {
		if (params == null) {
			return new JSONObject();
		}
		return new JSONObject(params);
	}
}
