package com.vallenix.smartcam.bean;

/**
 * A snapshot taken from one native player, posted by the renderer with message 7524. The player
 * id is the 1-based native player number; the device name is filled in by the player.
 */
public class ImageInfo {
    private int playerId;
    private String dName;

    public ImageInfo(int playerId) {
        this.playerId = playerId;
    }

    public int getPlayerId() {
        return playerId;
    }

    public void setdName(String dName) {
        this.dName = dName;
    }

    @Override
    public String toString() {
        return "ImageInfo{playerId=" + playerId + ", dName=" + dName + "}";
    }
}
