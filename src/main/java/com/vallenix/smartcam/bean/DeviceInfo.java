/*
 * Holds one user device's settings as parsed from a JSON object: three text fields and eight
 * integer fields, each copied from the key of the same name. parse(String) turns text into a
 * JSONObject and hands it to parse(JSONObject), which fills every field through its setter; the
 * rest of the class is plain getters and setters.
 */
package com.vallenix.smartcam.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *	用户设备信息
 */
public class DeviceInfo implements Serializable {
    public static final long serialVersionUID = 1L;
    private String device_id;
    private String device_name;
    private String device_model;
    /**
     * optInt stores 0 for a missing key or a value that cannot be read as a number, so 0 in these
     * integer fields can mean either an actual zero or an absent field.
     */
    private int id;
    private int user_id;
    private int active_check;
    private int active_sound_tips;
    private int active_check_time_open;
    /**
     * The date and begin/end values are kept as the raw integers sent in JSON; no conversion or
     * range check happens in this class.
     */
    private int active_check_date;
    private int active_check_time_begin;
    private int active_check_time_end;

    /**
     * Null or empty text returns null without parsing; malformed JSON prints the JSONException and
     * also returns null, so callers must check for null.
     */
    public static DeviceInfo parse(String jsonStr) {
        DeviceInfo itemInfo = null;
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
     * Only a null argument yields null; any non-null object gives a DeviceInfo, with "" for
     * missing string keys and 0 for missing integer keys.
     */
    public static DeviceInfo parse(JSONObject json) {
        DeviceInfo itemInfo = null;
        if (json == null) {
            itemInfo = null;
        } else {
            itemInfo = new DeviceInfo();
            itemInfo.setDevice_id(json.optString("device_id"));
            itemInfo.setDevice_name(json.optString("device_name"));
            itemInfo.setDevice_model(json.optString("device_model"));
            itemInfo.setId(json.optInt("id"));
            itemInfo.setUser_id(json.optInt("user_id"));
            itemInfo.setActive_check(json.optInt("active_check"));
            itemInfo.setActive_sound_tips(json.optInt("active_sound_tips"));
            itemInfo.setActive_check_time_open(json.optInt("active_check_time_open"));
            itemInfo.setActive_check_date(json.optInt("active_check_date"));
            itemInfo.setActive_check_time_begin(json.optInt("active_check_time_begin"));
            itemInfo.setActive_check_time_end(json.optInt("active_check_time_end"));
        }
        return itemInfo;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public String getDevice_model() {
        return device_model;
    }

    public void setDevice_model(String device_model) {
        this.device_model = device_model;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getActive_check() {
        return active_check;
    }

    public void setActive_check(int active_check) {
        this.active_check = active_check;
    }

	public int getActive_sound_tips() {
		return active_sound_tips;
	}

	public void setActive_sound_tips(int active_sound_tips) {
		this.active_sound_tips = active_sound_tips;
	}

	public int getActive_check_time_open() {
		return active_check_time_open;
	}

	public void setActive_check_time_open(int active_check_time_open) {
		this.active_check_time_open = active_check_time_open;
	}

	public int getActive_check_date() {
		return active_check_date;
	}

	public void setActive_check_date(int active_check_date) {
		this.active_check_date = active_check_date;
	}

	public int getActive_check_time_begin() {
		return active_check_time_begin;
	}

	public void setActive_check_time_begin(int active_check_time_begin) {
		this.active_check_time_begin = active_check_time_begin;
	}

	public int getActive_check_time_end() {
		return active_check_time_end;
	}

	public void setActive_check_time_end(int active_check_time_end) {
		this.active_check_time_end = active_check_time_end;
	}
   
}
