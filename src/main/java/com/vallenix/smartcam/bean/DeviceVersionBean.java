package com.vallenix.smartcam.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Newest device firmware as the server reports it (vrp/version/deviceFirmware, object "data"):
 * version name and the firmware download link.
 */
public class DeviceVersionBean implements Serializable {
    public static final long serialVersionUID = 1L;

    private String versionName;
    private String downloadLink;

    public String getVersionName() {
        return versionName;
    }

    public String getDownloadLink() {
        return downloadLink;
    }

    /**
     * Reads keys versionName and downloadLink. Returns null when data is null or names no
     * version.
     */
    public static DeviceVersionBean paseVersion(JSONObject data) {
        if (data == null) {
            return null;
        }
        String name = data.optString("versionName");
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        DeviceVersionBean bean = new DeviceVersionBean();
        bean.versionName = name;
        bean.downloadLink = data.optString("downloadLink");
        return bean;
    }

    @Override
    public String toString() {
        return "DeviceVersionBean{versionName='" + versionName + "', downloadLink='"
                + downloadLink + "'}";
    }
}
