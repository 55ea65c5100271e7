/*
 * Holds one player's settings: which device, channel mode and stream level to show, and how to
 * reach the device through a server or locally, with the matching logins and display options.
 * Settings travel as JSON. createJSONStr writes one object tagged with a caller's map key, and
 * parase rebuilds a map from a playerlist array of such objects. setStreamNum turns HD, BD and
 * Fluent availability flags into the stream index, and setDefaultStream queries the native player
 * for the device's stream information. equals compares only the fields that identify a connection.
 */
package com.vallenix.smartcam.view.player;

import android.text.TextUtils;

import com.vallenix.smartcam.base.Contsts;
import com.vallenix.smartcam.utils.JniRequestUtils;
import com.vallenix.smartcam.utils.LogUtil;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayerConfig implements Serializable {

	private static final long serialVersionUID = 3620323167943438881L;

	private String deviceName;
	/**
	 * Sent to the native stream query as channel_id and compared in equals.
	 */
	private final int mode;
	private String url;
	private String channelName;

	private final String deviceId;
	/**
	 * Stream index; setStreamNum derives it from the quality flags, and parase reads it from JSON.
	 */
	private int stream = 1;
	private int channel;
	private final int maxChannel;
	private int width = -1;
	private int height = -1;

	/**
	 * Used by createJSONStr and toString only; getUserName reads a stored preference instead.
	 */
	private final String userName;

	private final String privateName;
	private final String privatePWD;
	private String privateServer;
	private int privatePort;

	private String localName;
	private String localPwd;
	private boolean isCanRunThread = true;

	private int tMode;

	private boolean isDirect = false;
	private String typeString = "";

	private boolean isPlayback = false;

	private long startTime;

	private long endTime;

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	private int fileType = 4;
	private boolean isVR = true;

	private long currentBuffStream = 0;
	private boolean isLocalePlayer = false;
	private String localeDeviceIp;
	private int localeDevicePort;

	public boolean isVR() {
		return isVR;
	}

	public void setVR(boolean VR) {
		isVR = VR;
	}

	/**
	 * Quality availability flags kept by setStreamNum; the plain setters store them without
	 * changing stream.
	 */
	private int fluency = 0;
	private int bd = 0;
	private int hd = 0;

	public int getFluency() {
		return fluency;
	}

	public void setFluency(int fluency) {
		this.fluency = fluency;
	}

	public int getBd() {
		return bd;
	}

	public void setBd(int bd) {
		this.bd = bd;
	}

	public int getHd() {
		return hd;
	}

	public void setHd(int hd) {
		this.hd = hd;
	}

	/**
	 * parase calls this positionally, so the order matters: tMode first and the two local
	 * credentials last. deviceId, mode, maxChannel, userName and the private name and password
	 * cannot change afterwards.
	 */
	public PlayerConfig(int tMode, int mode, String deviceId, int maxChannel, String userName, String privateName,
			String privatePWD, String privateServer, int privatePort, String deviceName, String localUser,
			String localPwd) {
		this.tMode = tMode;
		this.mode = mode;
		this.deviceId = deviceId;
		this.maxChannel = maxChannel;
		this.userName = userName;
		this.privateName = privateName;
		this.privatePWD = privatePWD;
		this.privateServer = privateServer;
		this.privatePort = privatePort;
		this.deviceName = deviceName;
		this.localName = localUser;
		this.localPwd = localPwd;
	}
	
	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	
	public String getLocaleDeviceIp() {
		return localeDeviceIp;
	}

	public void setLocaleDeviceIp(String localeDeviceIp) {
		this.localeDeviceIp = localeDeviceIp;
	}

	public int getLocaleDevicePort() {
		return localeDevicePort;
	}

	public void setLocaleDevicePort(int localeDevicePort) {
		this.localeDevicePort = localeDevicePort;
	}

	public boolean isLocalePlayer() {
		return isLocalePlayer;
	}

	public void setLocalePlayer(boolean localePlayer) {
		isLocalePlayer = localePlayer;
	}

	public long getCurrentBuffStream() {
		return currentBuffStream;
	}

	public void setCurrentBuffStream(long currentBuffStream) {
		this.currentBuffStream = currentBuffStream;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public boolean isPlayback() {
		return isPlayback;
	}

	public void setPlayback(boolean playback) {
		isPlayback = playback;
	}

	public void setPrivatePort(int privatePort) {
		this.privatePort = privatePort;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTypeString() {
		return typeString;
	}

	public void setPrivateServer(String privateServer) {
		this.privateServer = privateServer;
	}

	public void setTypeString(String typeString) {
		this.typeString = typeString;
	}

	public boolean isDirect() {
		return isDirect;
	}

	public void setDirect(boolean direct) {
		isDirect = direct;
	}

	public void setLocalName(String localName) {
		this.localName = localName;
	}

	public void setLocalPwd(String localPwd) {
		this.localPwd = localPwd;
	}

	public int gettMode() {
		return tMode;
	}

	public void settMode(int tMode) {
		this.tMode = tMode;
	}

	public boolean setDefaultStream(int position) {
		LogUtil.debugLog("PlayerConfig##setdefaultStream playerId = %d,mode = %d ,deviceId = %s", position, mode,
				deviceId);
		// The request carries mode as channel_id, plus the device login.
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("cmd", "cmd_get_stream_info");
		param.put("device_id", deviceId);
		param.put("dev_username", localName);
		param.put("dev_passwd", localPwd);
		param.put("channel_id", mode);

		// The native result is only logged, and the method returns false for every outcome.
		int temp = NativeMediaPlayer.JniGetDeviceStreamStates(deviceId, JniRequestUtils.getRequestToJni(param));
		LogUtil.debugLog("PlayerConfig##setdefaultStream faild temp = %d", temp);
		return false;
	}

	public void setStreamNum(int hd, int bd, int fl) {
		// The flags are stored before the index is chosen, so the getters report exactly what was
		// passed.
		this.fluency = fl;
		this.bd = bd;
		this.hd = hd;
		int result;
		// Example: hd 1, bd 1, fl 0 gives index 1; any combination outside the three listed, such
		// as all zeros, falls back to 1.
		if (hd == 1 && bd == 0 && fl == 0) {
			result = 0;
		} else if (hd == 1 && bd == 1 && fl == 0) {
			result = 1;
		} else if (hd == 1 && bd == 1 && fl == 1) {
			result = 2;
		} else {
			result = 1;
		}
		setStream(result);

	}

	/**
	 * Same mapping as setStreamNum, read from JSON keys HD, BD and Fluent. getString coerces
	 * numbers to text, so values may be numbers or numeric strings. A missing key, bad JSON or
	 * non-numeric text ends in the catch and yields 1.
	 */
	private int streamNum(String json) {
		try {
			JSONObject object = new JSONObject(json);
			int hd = Integer.parseInt(object.getString("HD"));
			int bd = Integer.parseInt(object.getString("BD"));
			int fl = Integer.parseInt(object.getString("Fluent"));
			if (hd == 1 && bd == 0 && fl == 0) {
				return 0;
			} else if (hd == 1 && bd == 1 && fl == 0) {
				return 1;
			} else if (hd == 1 && bd == 1 && fl == 1) {
				return 2;
			} else {
				return 1;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return 1;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getLocalName() {
		return localName;
	}

	public String getLocalPwd() {
		return localPwd;
	}

	public int getPrivatePort() {
		return privatePort;
	}

	public int getStream() {
		return stream;
	}

	public void setStream(int stream) {
		this.stream = stream;
	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getMode() {
		return mode;
	}

	public String getUrl() {
		return url;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public int getMaxChannel() {
		return maxChannel;
	}

	public String getUserName() {
		String userName = Contsts.aceApplication.getPreference("user_name");
		// A null preference becomes an empty string, so callers never get null here.
		return userName == null ? "" : userName;
	}

	public String getPrivateName() {
		return privateName;
	}

	public String getPrivatePWD() {
		return privatePWD;
	}

	public String getPrivateServer() {
		return privateServer;
	}

	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		if (this == o) {
			return true;
		}
		if (o instanceof PlayerConfig) {
			PlayerConfig config = (PlayerConfig) o;
			// Names, credentials, url, size and playback fields are not compared. deviceId and
			// privateServer are dereferenced on this object, so both must be non-null once the
			// earlier fields match.
			if (mode == config.getMode() && deviceId.equals(config.getDeviceId()) && stream == config.getStream()
					&& channel == config.getChannel() && maxChannel == config.getMaxChannel()
					&& privateServer.equals(config.getPrivateServer()) && privatePort == config.getPrivatePort()
					&& tMode == config.gettMode()) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	public String createJSONStr(int mapKey) {
		JSONObject json = new JSONObject();
		try {
			// mapKey is stored with the settings so parase can put the config back under the same
			// key.
			json.put("mapKey", mapKey);
			json.put("tMode", tMode);
			json.put("deviceName", deviceName);
			json.put("mode", mode);
			// org.json drops a key whose value is null, so a null url, channelName or credential
			// is left out and reads back through optString as an empty string.
			json.put("url", url);
			json.put("deviceId", deviceId);
			json.put("stream", stream);
			json.put("channel", channel);
			json.put("maxChannel", maxChannel);
			// width and height are written but parase does not read them back. The playback, time
			// range, VR, locale and quality-flag fields are not written at all.
			json.put("width", width);
			json.put("height", height);
			json.put("userName", userName);
			json.put("privateName", privateName);
			json.put("privatePWD", privatePWD);
			json.put("privateServer", privateServer);
			json.put("privatePort", privatePort);
			json.put("local_user", localName);
			json.put("local_pwd", localPwd);
			json.put("isdirect", isDirect);
			json.put("typestring", typeString);
			json.put("channelName", channelName);
			return json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return "";
	}

	public static Map<Integer, PlayerConfig> parase(String str) {
		Map<Integer, PlayerConfig> result = null;
		// Null or empty input yields null, not an empty map.
		if (TextUtils.isEmpty(str)) {
			return result;
		}
		LogUtil.debugLog("PlayerConfig##parase str = %s", str);
		// Allocated before parsing, so malformed JSON, caught below, yields an empty map.
		result = new HashMap<Integer, PlayerConfig>();
		try {
			JSONObject json = new JSONObject(str);
			if (json == null) {
				return result;
			}
			JSONArray arr = json.optJSONArray("playerlist");
			// A missing playerlist, or one that is not an array, also yields null.
			if (arr == null) {
				return null;
			}
			int arrLength = arr.length();
			LogUtil.debugLog("PlayerConfig##parase arrLength = %d", arrLength);
			PlayerConfig pc = null;
			int key = 0;
			for (int i = 0; i < arrLength; i++) {
				JSONObject js = arr.optJSONObject(i);
				if (js != null) {
					// A missing mapKey reads as 0, and a later entry with the same key replaces
					// the earlier one.
					key = js.optInt("mapKey");

					// Missing fields come back as 0, false or a non-null string from the opt
					// getters.
					pc = new PlayerConfig(js.optInt("tMode"), js.optInt("mode"), js.optString("deviceId"),
							js.optInt("maxChannel"), js.optString("userName"), js.optString("privateName"),
							js.optString("privatePWD"), js.optString("privateServer"), js.optInt("privatePort"),
							js.optString("deviceName"), js.optString("local_user"), js.optString("local_pwd"));

					pc.setDirect(js.optBoolean("isdirect"));
					pc.setTypeString(js.optString("typestring"));
					pc.setUrl(js.optString("url"));
					pc.setStream(js.optInt("stream"));
					pc.setChannel(js.optInt("channel"));
					pc.setChannelName(js.optString("channelName"));
				}
				// pc and key carry over from the previous element, so an element that is not an
				// object only re-puts the previous config. Before the first object, nothing is
				// added.
				if (pc != null) {
					result.put(key, pc);
				}

			}
			return result;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public String toString() {
		return "PlayerConfig{" + "deviceName='" + deviceName + '\'' + ", mode=" + mode + ", url='" + url + '\''
				+ ", deviceId='" + deviceId + '\'' + ", stream=" + stream + ", channel=" + channel + ", maxChannel="
				+ maxChannel + ", width=" + width + ", height=" + height + ", userName='" + userName + '\''
				+ ", privateName='" + privateName + '\'' + ", privatePWD='" + privatePWD + '\'' + ", privateServer='"
				+ privateServer + '\'' + ", privatePort=" + privatePort + ", localName='" + localName + '\''
				+ ", localPwd='" + localPwd + '\'' + ", isCanRunThread=" + isCanRunThread + ", tMode=" + tMode
				+ ", isDirect=" + isDirect + ", typeString='" + typeString + '\'' + ", isPlayback=" + isPlayback
				+ ", startTime=" + startTime + ", endTime=" + endTime + ", isVR=" + isVR + ", currentBuffStream="
				+ currentBuffStream + ", isLocalePlayer=" + isLocalePlayer + ", localeDeviceIp='" + localeDeviceIp
				+ '\'' + ", localeDevicePort=" + localeDevicePort + '}';
	}
}
