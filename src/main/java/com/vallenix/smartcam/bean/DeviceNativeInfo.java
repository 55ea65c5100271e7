package com.vallenix.smartcam.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A device's own settings, as its get_param reply gives them. The JSON keys are the camelCase
 * names the app writes with cmd_set_param (promptLang, sceneMode, streamMode, ...). parseParam
 * lays the keys of a later set_param reply over the values held here.
 */
public class DeviceNativeInfo implements Serializable {
    public static final long serialVersionUID = 1L;

    // Strings start as "" so the screens can switch on them and take their length.
    private String serialNum = "";// 设备序列号
    private String devUserName = "";// 设备用户名
    private String devPassWord = "";// 设备密码
    private String firmVer = "";// 固件版本
    private String promptLang = "";// 提示语言 zh / eng
    private boolean configSound;// 提示音
    private int sceneMode;// 场景模式 0..2
    private int streamMode;// 码流模式 0..2
    private boolean motDetOn;// 移动侦测
    private boolean motDetRecord;// 移动侦测录像
    private int motDetSens;// 侦测灵敏度 0..10
    private int tfCardStat;// TF卡状态 0正常 1异常 2无卡
    private String tfCardTotalCap = "";// TF卡总容量(GB)
    private String tfCardAvlCap = "";// TF卡可用容量(GB)
    private String scheduleAlarm = "";// 报警计划 JSON数组文本
    private String scheduleRecord = "";// 录像计划 JSON数组文本

    /**
     * Copies every key present in the reply onto this object and returns it; absent keys keep
     * their values. The credentials fall back to the request keys device_id / dev_username /
     * dev_passwd when the camelCase ones are missing. Malformed JSON leaves everything as it was.
     */
    public DeviceNativeInfo parseParam(String json) {
        if (TextUtils.isEmpty(json)) {
            return this;
        }
        JSONObject o;
        try {
            o = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return this;
        }
        serialNum = o.has("serialNum") ? o.optString("serialNum") : o.optString("device_id", serialNum);
        devUserName = o.has("devUserName") ? o.optString("devUserName") : o.optString("dev_username", devUserName);
        devPassWord = o.has("devPassWord") ? o.optString("devPassWord") : o.optString("dev_passwd", devPassWord);
        firmVer = o.optString("firmVer", firmVer);
        promptLang = o.optString("promptLang", promptLang);
        configSound = o.optBoolean("configSound", configSound);
        sceneMode = o.optInt("sceneMode", sceneMode);
        streamMode = o.optInt("streamMode", streamMode);
        motDetOn = o.optBoolean("motDetOn", motDetOn);
        motDetRecord = o.optBoolean("motDetRecord", motDetRecord);
        motDetSens = o.optInt("motDetSens", motDetSens);
        tfCardStat = o.optInt("tfCardStat", tfCardStat);
        tfCardTotalCap = o.optString("tfCardTotalCap", tfCardTotalCap);
        tfCardAvlCap = o.optString("tfCardAvlCap", tfCardAvlCap);
        // A schedule may come as a JSON array or as its text; optString gives the text either way.
        scheduleAlarm = o.optString("scheduleAlarm", scheduleAlarm);
        scheduleRecord = o.optString("scheduleRecord", scheduleRecord);
        return this;
    }

    public String getSerialNum() {
        return serialNum;
    }

    public String getDevUserName() {
        return devUserName;
    }

    public String getDevPassWord() {
        return devPassWord;
    }

    public String getFirmVer() {
        return firmVer;
    }

    public String getPromptLang() {
        return promptLang;
    }

    public boolean isConfigSound() {
        return configSound;
    }

    public int getSceneMode() {
        return sceneMode;
    }

    public int getStreamMode() {
        return streamMode;
    }

    public boolean isMotDetOn() {
        return motDetOn;
    }

    public boolean isMotDetRecord() {
        return motDetRecord;
    }

    public int getMotDetSens() {
        return motDetSens;
    }

    public int getTfCardStat() {
        return tfCardStat;
    }

    public String getTfCardTotalCap() {
        return tfCardTotalCap;
    }

    public String getTfCardAvlCap() {
        return tfCardAvlCap;
    }

    public void setTfCardAvlCap(String tfCardAvlCap) {
        this.tfCardAvlCap = tfCardAvlCap;
    }

    public String getScheduleAlarm() {
        return scheduleAlarm;
    }

    public String getScheduleRecord() {
        return scheduleRecord;
    }

    @Override
    public String toString() {
        // The password is masked, as DeviceNativeManager does in its log.
        return "DeviceNativeInfo{" +
                "serialNum='" + serialNum + '\'' +
                ", devUserName='" + devUserName + '\'' +
                ", devPassWord='******'" +
                ", firmVer='" + firmVer + '\'' +
                ", promptLang='" + promptLang + '\'' +
                ", configSound=" + configSound +
                ", sceneMode=" + sceneMode +
                ", streamMode=" + streamMode +
                ", motDetOn=" + motDetOn +
                ", motDetRecord=" + motDetRecord +
                ", motDetSens=" + motDetSens +
                ", tfCardStat=" + tfCardStat +
                ", tfCardTotalCap='" + tfCardTotalCap + '\'' +
                ", tfCardAvlCap='" + tfCardAvlCap + '\'' +
                ", scheduleAlarm='" + scheduleAlarm + '\'' +
                ", scheduleRecord='" + scheduleRecord + '\'' +
                '}';
    }
}
