/*
 * Holds one user name read from the JSON key "userName"; parse accepts text or a JSONObject and
 * returns null for empty text, malformed JSON or a null object.
 */
package com.vallenix.smartcam.bean;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgBusinessCard {
	public static final String BUSINESS_CARD_MSG_KEY = "business_card";
	private String userName; // 用户姓名

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public static MsgBusinessCard parse(String jsonStr) {
		MsgBusinessCard itemInfo = null;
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

	public static MsgBusinessCard parse(JSONObject json) {
		MsgBusinessCard itemInfo = null;
		if (json == null) {
			itemInfo = null;
		} else {

			itemInfo = new MsgBusinessCard();
			// optString gives "" when the key is absent, so a parsed card never holds a null name.
			itemInfo.setUserName(json.optString("userName"));
		}
		return itemInfo;
	}
}
