package com.vallenix.smartcam.bean;

/**
 * Size of the decoded video of one native player, posted by the device SDK with message 7826.
 * The player id is the 1-based native player number.
 */
public class FrameSize {
    private int playerId;
    private int frameWidth;
    private int frameHeight;

    public FrameSize(int playerId, int frameWidth, int frameHeight) {
        this.playerId = playerId;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
    }

    public int getPlayerId() {
        return playerId;
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public int getFrameHeight() {
        return frameHeight;
    }

    @Override
    public String toString() {
        return "FrameSize{playerId=" + playerId + ", frameWidth=" + frameWidth + ", frameHeight=" + frameHeight + "}";
    }
}
