/*
 * Describes one monitoring view: the device info, view mode, bound player id and requested
 * streams, plus flags and private connection settings. JSON parsing reads only mode, playerId and
 * deviceStreams. toJson writes those three plus three device fields taken from info. getBackUp
 * copies the same core values, so flags, port, private settings and calendar survive neither a
 * copy nor a JSON round trip.
 */
package com.vallenix.smartcam.bean;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业务逻辑上的设备 即 监控画面
 */
@SuppressLint("NewApi")
public class ChooseItem implements Serializable {
    private static final long serialVersionUID = 1L;
    public int id;// 预留
    
    public EqupInfo info;// 设备信息 Model num等
    
    public int mode; // 画面模式
    
    /**
     * Starts at -1 when constructed. parse uses optInt, though, so JSON without "playerId" gives 0
     * rather than -1.
     */
    public int playerId = -1; // 绑定 播放器 Id
    
    public int deviceStreams; // 申请的码流
    
    private boolean isNULLChoose = false; // 是否是空监控画面
    
    private boolean isDirect = false;
    
    private int port;
    
    private String privateName = "privateName";
    
    private String privatePwd = "privatePwd";
    
    private String privateServer = "privateServer";
    
    private boolean isLocalePlayer = false;
    
    private boolean isVR = false;
    
    private Calendar calendar;// 获取时间
    
    public boolean isVR() {
        return isVR;
    }
    
    public void setVR(boolean VR) {
        isVR = VR;
    }
    
    public boolean isLocalePlayer() {
        return isLocalePlayer;
    }
    
    public void setLocalePlayer(boolean localePlayer) {
        isLocalePlayer = localePlayer;
    }
    
    public int getPort() {
        return port;
    }
    
    public void setPort(int port) {
        this.port = port;
    }
    
    public String getPrivateName() {
        return privateName;
    }
    
    public void setPrivateName(String privateName) {
        this.privateName = privateName;
    }
    
    public String getPrivatePwd() {
        return privatePwd;
    }
    
    public void setPrivatePwd(String privatePwd) {
        this.privatePwd = privatePwd;
    }
    
    public String getPrivateServer() {
        return privateServer;
    }
    
    public void setPrivateServer(String privateServer) {
        this.privateServer = privateServer;
    }
    
    public boolean isDirect() {
        return isDirect;
    }
    
    public void setDirect(boolean direct) {
        isDirect = direct;
    }
    
    public Calendar getCalendar() {
        return this.calendar;
    }
    
    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
    }
    
    public boolean isNULLChoose() {
        return isNULLChoose;
    }
    
    public void setNULLChoose(boolean isNULLChoose) {
        this.isNULLChoose = isNULLChoose;
    }
    
    public EqupInfo getInfo() {
        return info;
    }
    
    public void setInfo(EqupInfo info) {
        this.info = info;
    }
    
    public int getMode() {
        return mode;
    }
    
    public void setMode(int mode) {
        this.mode = mode;
    }
    
    public int getPlayerId() {
        return playerId;
    }
    
    public void setPlayerId(int playerId) {
        this.playerId = playerId;
    }
    
    public int getDeviceStreams() {
        return deviceStreams;
    }
    
    public void setDeviceStreams(int deviceStreams) {
        this.deviceStreams = deviceStreams;
    }
    
    /**
     * 生产 此对象的副本
     */
    public ChooseItem getBackUp() {
        ChooseItem cItem = new ChooseItem();
        cItem.setPlayerId(playerId);
        cItem.setDeviceStreams(deviceStreams);
        cItem.setInfo(info);
        cItem.setMode(mode);
        return cItem;
    }
    
    /**
     * 通过JOSN 解析 ChooseItem
     * 
     * @return ChooseItem
     */
    public static ChooseItem parse(String json) {
        // Null, empty or malformed text yields null, with the parse error printed.
        ChooseItem result = null;
        if (!TextUtils.isEmpty(json)) {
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
     * 通过JOSNOBJECT OBJECT 解析 ChooseItem
     * 
     * @return ChooseItem
     */
    public static ChooseItem parse(JSONObject jsonObject) {
        // Missing keys give 0 for all three ints, and info stays null on the parsed item.
        if (jsonObject == null)
            return null;
        ChooseItem result = new ChooseItem();
        result.mode = jsonObject.optInt("mode");
        result.playerId = jsonObject.optInt("playerId");
        result.deviceStreams = jsonObject.optInt("deviceStreams");     
        return result;
    }
    
    /**
     * ChooseItem 转成 JSON
     * 
     * @return json
     */
    public String toJson() {
        // The catch covers any exception, including a null info. In that case the object built so
        // far is returned, for example only mode, playerId and deviceStreams for an item made by
        // parse.
        JSONObject jsobject = new JSONObject();
        try {
            jsobject.put("mode", mode);
            jsobject.put("playerId", playerId);
            jsobject.put("deviceStreams", deviceStreams);
            jsobject.put("deviceId", this.info.getEqupId());
            jsobject.put("deviceModle", info.getEquoModle());
            jsobject.put("deviceName", info.getDeviceName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsobject.toString();
          }
    
    @Override
    public String toString() {
        // Leaves out port, the private settings, the flags other than isNULLChoose, and the
        // calendar.
        return "ChooseItem [id=" + id + ", info=" + info + ", mode=" + mode + ", playerId=" + playerId
                + ", deviceStreams=" + deviceStreams + ", isNULLChoose=" + isNULLChoose
                + "]";
    }
}
