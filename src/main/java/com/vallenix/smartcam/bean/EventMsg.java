package com.vallenix.smartcam.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One alarm (event) message of a device, as listed by checkDeviceAlarmMessage. It travels between
 * screens as a Serializable extra.
 */
public class EventMsg implements Serializable {
	public static final long serialVersionUID = 1L;

	private String am_id;// 告警消息ID
	private String device_id;// 设备ID
	private String device_name;// 设备名称
	private String pic;// 告警图片地址
	private String create_time;// 告警时间(毫秒)

	/**
	 * Returns null for a missing object or one without an am_id, since the id is needed for paging
	 * and deleting. Missing keys become "".
	 */
	public static EventMsg parse(JSONObject json) {
		if (json == null) {
			return null;
		}
		EventMsg msg = new EventMsg();
		msg.am_id = json.optString("am_id");
		if (TextUtils.isEmpty(msg.am_id)) {
			return null;
		}
		msg.device_id = json.optString("device_id");
		msg.device_name = json.optString("device_name");
		msg.pic = json.optString("pic");
		msg.create_time = json.optString("create_time");
		return msg;
	}

	public String getAm_id() {
		return am_id;
	}

	public String getDevice_id() {
		return device_id;
	}

	public String getDevice_name() {
		return device_name;
	}

	public String getPic() {
		return pic;
	}

	public String getCreate_time() {
		return create_time;
	}
}
