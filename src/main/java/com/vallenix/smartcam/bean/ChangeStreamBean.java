/*
 * Serializable carrier for a stream switch: the device model string, the target stream id and the
 * player to apply it to. It has plain accessors and does no validation.
 */
package com.vallenix.smartcam.bean;

import java.io.Serializable;

/**
 * 切换码流参数
 */
public class ChangeStreamBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private String deviceModle;
    private int streamId;
    private int playerId;
    
    public String getDeviceModle() {
        return deviceModle;
    }
    
    public void setDeviceModle(String deviceModle) {
        this.deviceModle = deviceModle;
    }
    
    public int getPlayerId() {
        return playerId;
    }
    
    public void setPlayerId(int playerId) {
        this.playerId = playerId;
    }
    
    public int getStreamId() {
        return streamId;
    }
    
    public void setStreamId(int streamId) {
        this.streamId = streamId;
    }
}
