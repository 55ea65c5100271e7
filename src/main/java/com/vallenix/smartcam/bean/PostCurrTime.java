/*
 * Pairs a current-time string with a player id; both are plain fields with no checks.
 */
package com.vallenix.smartcam.bean;

public class PostCurrTime {
    private String currentTime;
    private int playerId;

    public String getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(String currentTime) {
        this.currentTime = currentTime;
    }

    public int getPlayerId() {
        return playerId;
    }

    public void setPlayerId(int playerId) {
        this.playerId = playerId;
    }
}
