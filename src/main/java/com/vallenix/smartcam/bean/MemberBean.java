package com.vallenix.smartcam.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A user a device is shared with (one entry of getTheSharedDeviceUserList). The keys are those of
 * the server's user objects, as read by ChatUserInfo.
 */
public class MemberBean implements Serializable {
    public static final long serialVersionUID = 1L;

    private String userId;      // user_id
    private String nickName;    // nickname
    private String userImg;     // user_img
    private String userName;    // user_name / email_addr

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Falls back to the user name when the nickname is empty.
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

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Returns null for a null object or one without a user_id, since such a user cannot be
     * unbound.
     */
    public static MemberBean parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        String id = json.optString("user_id");
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        MemberBean bean = new MemberBean();
        bean.setUserId(id);
        bean.setNickName(json.optString("nickname"));
        bean.setUserImg(json.optString("user_img"));
        // user_name wins whenever the key exists, as in ChatUserInfo.parse.
        if (json.has("user_name")) {
            bean.setUserName(json.optString("user_name"));
        } else {
            bean.setUserName(json.optString("email_addr"));
        }
        return bean;
    }

    @Override
    public String toString() {
        return "MemberBean{userId='" + userId + "', nickName='" + nickName + "', userImg='" + userImg
                + "', userName='" + userName + "'}";
    }
}
