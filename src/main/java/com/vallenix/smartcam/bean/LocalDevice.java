/*
 * Carries one camera's identity and connection data between the LAN search, the device lists and
 * the player. An instance is filled either by parse from one search-result JSON entry or through
 * the setters. It travels between screens as a Parcelable and is finally turned by item2EqupInfo
 * into the EqupInfo the player reads, where the type field chooses the player path. The Parcel
 * constructor must read fields in the same order writeToParcel writes them.
 */
package com.vallenix.smartcam.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * A device handed to the player and settings screens. Cloud devices come from
 * DeviceItem.device2LocalDevice with type 35; devices found by a LAN search are made with the
 * no-arg constructor or parse and keep the default type 355, the local (LAN) player.
 */
public class LocalDevice implements Parcelable {

    /** Type of a device found on the LAN, played through the local native calls. */
    public static final int TYPE_LOCAL = 355;

    private String deviceId;
    private String deviceIp;
    private int devicePort;
    private String deviceAccount;
    private String devicePwd;
    /**
     * Starts as TYPE_LOCAL, so an instance from the no-arg constructor or from parse counts as a
     * LAN device until setType changes it.
     */
    private int type = TYPE_LOCAL;
    /**
     * Raw model string from the device; item2EqupInfo passes it on whole as the device type, but
     * as the model number only when it is all digits.
     */
    private String DEVICE_TYPE;
    private int devChannelNum;
    private int active_check;
    private String groupId;

    public LocalDevice() {
    }

    /**
     * One entry of the native LAN search result ("devices" array of JniGetLocalDevices).
     */
    public static LocalDevice parse(JSONObject jo) {
        // A null jo yields a device with every field unset except the default type. Missing keys
        // give "" from optString and 0 from optInt, so an absent port becomes 0. Account,
        // password, active_check and groupId are never set here.
        LocalDevice d = new LocalDevice();
        if (jo != null) {
            d.setDeviceId(jo.optString("device_id"));
            d.setDeviceIp(jo.optString("dev_local_ip"));
            d.setDevicePort(jo.optInt("dev_local_port"));
            d.setDEVICE_TYPE(jo.optString("DEVICE_TYPE"));
            d.setDevChannelNum(jo.optInt("DevChannelNum"));
        }
        return d;
    }

    /**
     * The player's view of this device. Only a numeric DEVICE_TYPE is taken as the model number.
     */
    public EqupInfo item2EqupInfo() {
        EqupInfo info = new EqupInfo();
        info.setEqupId(deviceId);
        info.setDeviceName(deviceId);
        // isEmpty is checked first so isDigitsOnly never sees null. For example "7010" becomes the
        // model, while "IPC-A", "" or null all give an empty model.
        if (!TextUtils.isEmpty(DEVICE_TYPE) && TextUtils.isDigitsOnly(DEVICE_TYPE)) {
            info.setEquoModle(DEVICE_TYPE);
        } else {
            info.setEquoModle("");
        }
        info.setDeviceType(DEVICE_TYPE);
        info.setLocalUser(deviceAccount);
        info.setLocalPwd(devicePwd);
        // True only for 355; a cloud device of type 35 gets false.
        info.setLocalePlayer(type == TYPE_LOCAL);
        info.setLocaleDeviceIp(deviceIp);
        info.setLocaleDevicePort(devicePort);
        // The LAN address also serves as the server the player connects to.
        info.setDeviceConnectServer(deviceIp);
        return info;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceIp() {
        return deviceIp;
    }

    public void setDeviceIp(String deviceIp) {
        this.deviceIp = deviceIp;
    }

    public int getDevicePort() {
        return devicePort;
    }

    public void setDevicePort(int devicePort) {
        this.devicePort = devicePort;
    }

    public String getDeviceAccount() {
        return deviceAccount;
    }

    public void setDeviceAccount(String deviceAccount) {
        this.deviceAccount = deviceAccount;
    }

    public String getDevicePwd() {
        return devicePwd;
    }

    public void setDevicePwd(String devicePwd) {
        this.devicePwd = devicePwd;
    }

    /**
     * 35 for a cloud device, 355 for a device found on the LAN.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDEVICE_TYPE() {
        return DEVICE_TYPE;
    }

    public void setDEVICE_TYPE(String DEVICE_TYPE) {
        this.DEVICE_TYPE = DEVICE_TYPE;
    }

    public void setDevChannelNum(int devChannelNum) {
        this.devChannelNum = devChannelNum;
    }

    public int getActive_check() {
        return active_check;
    }

    public void setActive_check(int active_check) {
        this.active_check = active_check;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a field added to one and not
     * the other, or moved, shifts every later value into the wrong field.
     */
    protected LocalDevice(Parcel in) {
        deviceId = in.readString();
        deviceIp = in.readString();
        devicePort = in.readInt();
        deviceAccount = in.readString();
        devicePwd = in.readString();
        type = in.readInt();
        DEVICE_TYPE = in.readString();
        devChannelNum = in.readInt();
        active_check = in.readInt();
        groupId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceId);
        dest.writeString(deviceIp);
        dest.writeInt(devicePort);
        dest.writeString(deviceAccount);
        dest.writeString(devicePwd);
        dest.writeInt(type);
        dest.writeString(DEVICE_TYPE);
        dest.writeInt(devChannelNum);
        dest.writeInt(active_check);
        dest.writeString(groupId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this static CREATOR so the system can rebuild instances from a Parcel,
     * for example from Intent extras.
     */
    public static final Creator<LocalDevice> CREATOR = new Creator<LocalDevice>() {
        @Override
        public LocalDevice createFromParcel(Parcel in) {
            return new LocalDevice(in);
        }

        @Override
        public LocalDevice[] newArray(int size) {
            return new LocalDevice[size];
        }
    };

    @Override
    public String toString() {
        // Leaves out deviceAccount and devicePwd.
        return "LocalDevice{deviceId=" + deviceId + ", deviceIp=" + deviceIp + ", devicePort=" + devicePort
                + ", type=" + type + ", DEVICE_TYPE=" + DEVICE_TYPE + ", devChannelNum=" + devChannelNum
                + ", active_check=" + active_check + ", groupId=" + groupId + "}";
    }
}
