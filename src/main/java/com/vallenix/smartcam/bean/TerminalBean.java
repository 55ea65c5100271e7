/*
 * Serializable holder of three strings, a call, a display time and a name, set through the
 * constructor or the setters with no checks.
 */
package com.vallenix.smartcam.bean;

import java.io.Serializable;

public class TerminalBean implements Serializable {
    private String phoneCall;
    private String timeShow;
    private String phoneName;

    /**
     * Arguments go in the order call, time, name, which differs from the order toString prints
     * them.
     */
    public TerminalBean(String pcall,String time,String name){
        phoneCall=pcall;
        timeShow=time;
        phoneName=name;
    }
    public TerminalBean(){

	}

    public String getPhoneCall() {
        return phoneCall;
    }

    public void setPhoneCall(String phoneCall) {
        this.phoneCall = phoneCall;
    }

    public String getPhoneName() {
        return phoneName;
    }

    public void setPhoneName(String phoneName) {
        this.phoneName = phoneName;
    }

    public String getTimeShow() {
        return timeShow;
    }

    public void setTimeShow(String timeShow) {
        this.timeShow = timeShow;
    }

    @Override
    public String toString() {
        return "TerminalBean{" +
                "phoneCall='" + phoneCall + '\'' +
                ", phoneName='" + phoneName + '\'' +
                ", timeShow='" + timeShow + '\'' +
                '}';
    }
}
