package com.vallenix.smartcam.bean;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One JSON reply of the native device SDK, posted to the app as Message.what 7827. Keys:
 * "type" (session_status, stream_info, record_search, file_end, get_param, set_param,
 * live_playing_percent, record_playing_percent), "responseCode" (0 = ok; 6 / 402 = wrong device
 * account / password), "device_id", "channel_id", "HD" / "BD" / "Fluent" ("1" when the stream
 * exists) and "recordTimes" [{"startTime","endTime" (epoch ms),"fileType"}].
 */
public class JniResponseBean {

	/**
	 * Raw JSON of the latest reply. The SDK sets it before posting the reply; readers must not
	 * expect it to stay with one bean.
	 */
	public static String jsonData;

	private String json;
	private String type;
	private int responseCode = -1;
	private String deviceId;
	private int channelId;
	private int HD;
	private int BD;
	private int Fluent;
	private List<RecordTimeBean> recordTimes = new ArrayList<RecordTimeBean>();

	/**
	 * Parses a reply. Text that is not a JSON object gives a bean without a type and code -1.
	 */
	public static JniResponseBean parse(String json) {
		JniResponseBean bean = new JniResponseBean();
		bean.json = json;
		if (TextUtils.isEmpty(json)) {
			return bean;
		}
		try {
			JSONObject o = new JSONObject(json);
			bean.type = o.has("type") ? o.optString("type") : null;
			bean.responseCode = o.optInt("responseCode", -1);
			bean.deviceId = o.optString("device_id", null);
			bean.channelId = o.optInt("channel_id");
			// optInt also reads the "1" / "0" text the device sends for the stream flags.
			bean.HD = o.optInt("HD");
			bean.BD = o.optInt("BD");
			bean.Fluent = o.optInt("Fluent");
			JSONArray times = o.optJSONArray("recordTimes");
			if (times != null) {
				for (int i = 0; i < times.length(); i++) {
					JSONObject t = times.optJSONObject(i);
					if (t != null) {
						bean.recordTimes.add(new RecordTimeBean(t.optLong("startTime"),
								t.optLong("endTime"), t.optInt("fileType")));
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bean;
	}

	/**
	 * The device's settings from a get_param reply.
	 */
	public DeviceNativeInfo deviceInfo() {
		return new DeviceNativeInfo().parseParam(json);
	}

	public String getType() {
		return type;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public int getChannelId() {
		return channelId;
	}

	public int getHD() {
		return HD;
	}

	public int getBD() {
		return BD;
	}

	public int getFluent() {
		return Fluent;
	}

	/**
	 * Never null: empty when the reply holds no segments.
	 */
	public List<RecordTimeBean> getRecordTimes() {
		return recordTimes;
	}

	@Override
	public String toString() {
		return "JniResponseBean{type=" + type + ", responseCode=" + responseCode + ", deviceId=" + deviceId
				+ ", channelId=" + channelId + ", HD=" + HD + ", BD=" + BD + ", Fluent=" + Fluent
				+ ", recordTimes=" + recordTimes.size() + "}";
	}
}
