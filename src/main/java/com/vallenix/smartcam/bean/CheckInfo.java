package com.vallenix.smartcam.bean;

/**
 * A friend-request event kept in table checkInfo (see db/DBHelper): the logged-in account
 * (nowUserName), the JMessage app key and user name of the other side, the event status
 * (30013 accepted, 30014 declined, 30015 received), the action (91 request, 92 accepted by me)
 * and the request text. headImg (the other user's avatar) is filled from the server, not stored.
 */
public class CheckInfo {

    private String nowUserName;
    private String appKey;
    private String userName;
    private int status;
    private int action;
    private String desc;
    private String headImg;

    public String getNowUserName() {
        return nowUserName;
    }

    public void setNowUserName(String nowUserName) {
        this.nowUserName = nowUserName;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    @Override
    public String toString() {
        return "CheckInfo{nowUserName='" + nowUserName + "', appKey='" + appKey
                + "', userName='" + userName + "', status=" + status + ", action=" + action
                + ", desc='" + desc + "', headImg='" + headImg + "'}";
    }
}
