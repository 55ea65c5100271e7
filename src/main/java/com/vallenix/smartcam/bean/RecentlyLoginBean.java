package com.vallenix.smartcam.bean;

/**
 * One row of the recent-login list: where and when the account logged in.
 */
public class RecentlyLoginBean {

    private String loginAddress;
    private String loginTime;

    public String getLoginAddress() {
        return loginAddress;
    }

    public void setLoginAddress(String loginAddress) {
        this.loginAddress = loginAddress;
    }

    public String getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(String loginTime) {
        this.loginTime = loginTime;
    }
}
