/*
 * Holds a user's profile fields and converts them between three forms: a JSON object read by
 * parse, a string map tagged "business_card" through getChatParams and parseMapParams, and a JSON
 * string from createJson. The nickname and user name getters fall back to each other. The map and
 * JSON writers read the raw fields, so a missing name is not filled in there.
 */
package com.vallenix.smartcam.bean;

import android.text.TextUtils;

import com.vallenix.smartcam.utils.LogUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @category 用户基本信息
 */
public class ChatUserInfo implements Serializable {
    public static final long serialVersionUID = 1L;

    private String nickName;    // nickname
    private String userImg; // user_img
    private String userId;  // user_id
    private String userName;    // user_name / email_addr
    private String noteName;    // note_name
    private int urg_id;    // urg_id

    /**
     * Returns userName when nickName is null or empty; the result can still be empty if both are.
     */
    public String getNickName() {
        return TextUtils.isEmpty(nickName) ? userName : nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUserImg() {
        return userImg;
    }

    public void setUserImg(String userImg) {
        this.userImg = userImg;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Mirror of getNickName: falls back to nickName when userName is null or empty.
     */
    public String getUserName() {
        return TextUtils.isEmpty(userName) ? nickName : userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNoteName() {
        return noteName;
    }

    public void setNoteName(String noteName) {
        this.noteName = noteName;
    }

    public int getUrg_id() {
        return urg_id;
    }

    public void setUrg_id(int urg_id) {
        this.urg_id = urg_id;
    }

    /**
     * 解析json字符串，获取ChatUserInfo对象
     */
    public static ChatUserInfo parse(String json) {
        ChatUserInfo result = null;
        if (!TextUtils.isEmpty(json)) {
            LogUtil.debugLog("ChatUserInfo##parse str = %s", json);
            try {
                JSONObject jsonObj = new JSONObject(json);
                if (jsonObj != null) {
                    result = parse(jsonObj);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 解析json对象，获取ChatUserInfo对象
     */
    public static ChatUserInfo parse(JSONObject jsonObject) {
        ChatUserInfo result = null;
        if (jsonObject == null) {
            result = null;
        } else {
            result = new ChatUserInfo();

            // Missing keys become empty strings through optString, and a missing "urg_id" becomes
            // 0.
            result.setNickName(jsonObject.optString("nickname"));
            result.setUserImg(jsonObject.optString("user_img"));
            result.setUserId(jsonObject.optString("user_id"));

            // "user_name" wins whenever the key exists, even if its value is empty; otherwise
            // "email_addr" is used. createJson writes userName under both keys, so its output
            // parses back to the same name.
            if (jsonObject.has("user_name")) {
                result.setUserName(jsonObject.optString("user_name"));
            } else {
                result.setUserName(jsonObject.optString("email_addr"));
            }

            result.setNoteName(jsonObject.optString("note_name"));
            result.setUrg_id(jsonObject.optInt("urg_id"));
        }
        return result;
    }

    /**
     * 获取可用于聊天发送的参数(键值对)
     */
    public Map<String, String> getChatParams() {
        // The "custom_msg_key" entry marks the map as a business card, and parseMapParams accepts
        // only maps that carry it. urg_id is stored as decimal text.
        Map<String, String> ext = new HashMap<>();
        ext.put("custom_msg_key", "business_card");
        ext.put("nickname", nickName);
        ext.put("user_img", userImg);
        ext.put("user_id", userId);
        ext.put("user_name", userName);
        ext.put("note_name", noteName);
        ext.put("urg_id", String.valueOf(urg_id));
        return ext;
    }

    public static final ChatUserInfo parseMapParams(Map<String, String> params) {
        ChatUserInfo result = null;
        // Returns null for a null map or a map whose marker is not "business_card".
        if (params != null && "business_card".equals(params.get("custom_msg_key"))) {
            result = new ChatUserInfo();
            result.setNickName(params.get("nickname"));
            result.setUserImg(params.get("user_img"));
            result.setUserId(params.get("user_id"));
            result.setUserName(params.get("user_name"));
            result.setNoteName(params.get("note_name"));

            try {
                // parseInt throws on null or non-numeric text; the catch leaves urg_id at 0 and
                // the item is still returned.
                result.setUrg_id(Integer.parseInt(params.get("urg_id")));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
        return result;
    }

    /**
     * Returns an empty string if building fails. Fields that are null are left out, because
     * JSONObject.put with a null value removes the key.
     */
    public String createJson() {
        String result = "";
        try {
            JSONObject json = new JSONObject();
            json.put("nickname", nickName);
            json.put("user_img", userImg);
            json.put("user_id", userId);
            json.put("email_addr", userName);
            json.put("user_name", userName);
            json.put("note_name", noteName);
            json.put("urg_id", urg_id);
            result = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public String toString() {
        return "ChatUserInfo{" +
                "nickName='" + nickName + '\'' +
                ", userImg='" + userImg + '\'' +
                ", userId='" + userId + '\'' +
                ", userName='" + userName + '\'' +
                ", noteName='" + noteName + '\'' +
                ", urg_id=" + urg_id +
                '}';
    }
}
