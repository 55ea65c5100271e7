/*
 * Wraps one user name read from the JSON key "devuserName". parse accepts a string or a JSONObject
 * and returns null for empty text, malformed JSON or a null object; the class is package-private.
 */
package com.vallenix.smartcam.bean;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

class DevShare {
	/**
	 * Same text as DeviceItem.DEVICE_MSG_KEY.
	 */
	public static final String DEVICE_SHARE_MSG_KEY = "devshare";
	
	private String userName; // 用户姓名

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public static DevShare parse(String jsonStr) {
		DevShare itemInfo = null;
		if (!TextUtils.isEmpty(jsonStr)) {
			try {
				JSONObject json = new JSONObject(jsonStr);

				if (json != null) {
					itemInfo = parse(json);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return itemInfo;
	}

	public static DevShare parse(JSONObject json) {
		DevShare itemInfo = null;
		if (json == null) {
			itemInfo = null;
		} else {

			itemInfo = new DevShare();
			itemInfo.setUserName(json.optString("devuserName"));
		}
		return itemInfo;
	}
}
