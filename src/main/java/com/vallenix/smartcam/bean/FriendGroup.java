/*
 * Holds a friend group's id and name, parsed from the JSON keys "urg_id" and "group_name";
 * parse(String) builds a JSONObject and passes it to parse(JSONObject).
 */
package com.vallenix.smartcam.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友分组信息
 */
public class FriendGroup implements Serializable {
    public static final long serialVersionUID = 2L;

    public int getUrg_id() {
        return urg_id;
    }

    public void setUrg_id(int urg_id) {
        this.urg_id = urg_id;
    }

    private int urg_id;
    private String group_name;

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    /**
     * Null or empty text, or text that fails to parse as JSON, gives null; the exception is
     * printed first.
     */
    public static final FriendGroup parse(String jsonStr) {
        FriendGroup itemInfo = null;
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

    /**
     * A non-null object always yields a group, with urg_id 0 and group_name "" when those keys are
     * missing.
     */
    public static final FriendGroup parse(JSONObject json) {
        FriendGroup itemInfo = null;
        if (json == null) {
            itemInfo = null;
        } else {
            itemInfo = new FriendGroup();

            itemInfo.setUrg_id(json.optInt("urg_id"));
            itemInfo.setGroup_name(json.optString("group_name"));
        }
        return itemInfo;
    }
}
