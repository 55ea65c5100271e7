package com.vallenix.smartcam.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Newest app version as the server reports it (vrp/version/vrp, object "data"): version name,
 * change log, update strategy ("1" forced, "0" optional) and the APK download link.
 */
public class VersionBean implements Serializable {
    public static final long serialVersionUID = 1L;

    private String versionName;
    private String updateLog;
    private String updateStrategy;
    private String downloadLink;

    public String getVersionName() {
        return versionName;
    }

    public String getUpdateLog() {
        return updateLog;
    }

    public String getUpdateStrategy() {
        return updateStrategy;
    }

    public String getDownloadLink() {
        return downloadLink;
    }

    /**
     * Reads keys versionName, updateLog, updateStrategy and downloadLink. Returns null when data
     * is null or names no version.
     */
    public static VersionBean paseVersion(JSONObject data) {
        if (data == null) {
            return null;
        }
        String name = data.optString("versionName");
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        VersionBean bean = new VersionBean();
        bean.versionName = name;
        bean.updateLog = data.optString("updateLog");
        bean.updateStrategy = data.optString("updateStrategy");
        bean.downloadLink = data.optString("downloadLink");
        return bean;
    }

    @Override
    public String toString() {
        return "VersionBean{versionName='" + versionName + "', updateLog='" + updateLog
                + "', updateStrategy='" + updateStrategy + "', downloadLink='" + downloadLink + "'}";
    }
}
