/*
 * Holds a user's profile strings and builds them from a JSON object, writing each key straight
 * into its field. parse(String) turns text into a JSON object and hands it to parse(JSONObject),
 * which returns null only for a null object; that second step logs its result. The JSON keys mix
 * camelCase and snake_case, and toString prints labels that do not all match those keys, so its
 * output is for logs only.
 */
package com.vallenix.smartcam.bean;

import com.vallenix.smartcam.utils.DebugUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoBean implements Serializable {

    private String phoneNumber;
    private String emailAddr;// email_addr
    private String realName;
    private String userImg;
    private String provinceNo;// province_no
    private String cityNo;// city_no
    private String areasNo;// areas_no
    private String areasId;// areas_id
    private String nickName;// nickName
    private String emailCheck;// email_check

    public String getEmailCheck() {
        return emailCheck;
    }

    public void setEmailCheck(String emailCheck) {
        this.emailCheck = emailCheck;
    }

    public UserInfoBean() {

    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getUserImg() {
        return userImg;
    }

    public void setUserImg(String userImg) {
        this.userImg = userImg;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getEmailAddr() {
        return emailAddr;
    }

    public void setEmailAddr(String emailAddr) {
        this.emailAddr = emailAddr;
    }

    public String getProvinceNo() {
        return provinceNo;
    }

    public void setProvinceNo(String provinceNo) {
        this.provinceNo = provinceNo;
    }

    public String getAreasId() {
        return areasId;
    }

    public void setAreasId(String areasId) {
        this.areasId = areasId;
    }

    public String getAreasNo() {
        return areasNo;
    }

    public void setAreasNo(String areasNo) {
        this.areasNo = areasNo;
    }

    public String getCityNo() {
        return cityNo;
    }

    public void setCityNo(String cityNo) {
        this.cityNo = cityNo;
    }

    @Override
    public String toString() {
        return "UserInfoBean [phone_number=" + phoneNumber + ", email_addr=" + emailAddr + ", real_name=" + realName
                + ", user_img=" + userImg + ", province_no=" + provinceNo + ", city_no=" + cityNo + ", areas_no="
                + areasNo + ", areas_id=" + areasId + ", nickname=" + nickName + ", email_check=" + emailCheck + "]";
    }

    /**
     * Malformed text is printed and turns into a null result.
     */
    public static UserInfoBean parse(String data) {
        try {
            JSONObject dataJSON = new JSONObject(data);
            if (dataJSON != null) {
                return parse(dataJSON);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static UserInfoBean parse(JSONObject data) {
        UserInfoBean userInfo = null;
        // optString turns each absent key into an empty string, so a parsed bean has no null
        // fields.
        if (data != null) {
            userInfo = new UserInfoBean();
            // The phone number is read from "phone", not from the phone_number label that toString
            // prints.
            userInfo.phoneNumber = data.optString("phone");
            userInfo.emailAddr = data.optString("email_addr");
            // realName, userImg and nickName use camelCase keys while the rest use snake_case; a
            // server key in the other style would read as empty.
            userInfo.realName = data.optString("realName");
            userInfo.userImg = data.optString("userImg");
            userInfo.provinceNo = data.optString("province_no");
            userInfo.cityNo = data.optString("city_no");
            userInfo.areasNo = data.optString("areas_no");
            userInfo.areasId = data.optString("areas_id");
            userInfo.nickName = data.optString("nickName");
            userInfo.emailCheck=data.optString("email_check");
        }
        // Logged even when the object was null, in which case String.valueOf prints "null".
        DebugUtil.e("cs-----------------UserInfoBean", String.valueOf(userInfo));
        return userInfo;
    }
}
