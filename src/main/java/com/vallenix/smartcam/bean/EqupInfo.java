/*
 * Mutable holder for one device to play, built with its setters and passed between screens as a
 * Serializable. No setter checks its value; unset strings stay null, the port stays 0 and
 * localePlayer stays false.
 */
package com.vallenix.smartcam.bean;

import java.io.Serializable;

/**
 * The device a monitoring view plays: id, model number, name, the device login and, for the
 * local (LAN) player, its address.
 */
public class EqupInfo implements Serializable {
    /**
     * Fixed, so stored or passed instances still read back after changes that keep the fields
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * equals and hashCode are not overridden, so two instances for the same device are not equal.
     */
    private String equpId;
    private String equoModle;
    private String deviceName;
    private String localUser;
    private String localPwd;
    private boolean localePlayer;
    private String localeDeviceIp;
    private int localeDevicePort;
    private String deviceType;
    private String deviceConnectServer;

    public String getEqupId() {
        return equpId;
    }

    public void setEqupId(String equpId) {
        this.equpId = equpId;
    }

    /**
     * A numeric model number, or null/empty when unknown.
     */
    public String getEquoModle() {
        return equoModle;
    }

    public void setEquoModle(String equoModle) {
        // Stored as given; a null or empty model number is kept as is.
        this.equoModle = equoModle;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getLocalUser() {
        return localUser;
    }

    public void setLocalUser(String localUser) {
        this.localUser = localUser;
    }

    public String getLocalPwd() {
        return localPwd;
    }

    public void setLocalPwd(String localPwd) {
        this.localPwd = localPwd;
    }

    public boolean isLocalePlayer() {
        return localePlayer;
    }

    public void setLocalePlayer(boolean localePlayer) {
        // Only stores the flag; the address fields are neither cleared nor required by it.
        this.localePlayer = localePlayer;
    }

    public String getLocaleDeviceIp() {
        return localeDeviceIp;
    }

    public void setLocaleDeviceIp(String localeDeviceIp) {
        this.localeDeviceIp = localeDeviceIp;
    }

    public int getLocaleDevicePort() {
        return localeDevicePort;
    }

    public void setLocaleDevicePort(int localeDevicePort) {
        this.localeDevicePort = localeDevicePort;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceConnectServer() {
        return deviceConnectServer;
    }

    public void setDeviceConnectServer(String deviceConnectServer) {
        this.deviceConnectServer = deviceConnectServer;
    }

    @Override
    public String toString() {
        // The device login (localUser, localPwd), deviceType and deviceConnectServer are left out,
        // so logging this object never prints the password.
        return "EqupInfo{equpId=" + equpId + ", equoModle=" + equoModle + ", deviceName=" + deviceName
                + ", localePlayer=" + localePlayer + ", localeDeviceIp=" + localeDeviceIp
                + ", localeDevicePort=" + localeDevicePort + "}";
    }
}
