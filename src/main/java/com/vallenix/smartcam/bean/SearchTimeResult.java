/*
 * Groups a response bean with a player id and a chosen item so the three travel as one value; no
 * field is checked or derived.
 */
package com.vallenix.smartcam.bean;

public class SearchTimeResult {
   private JniResponseBean response;
   private int playerId;
   private ChooseItem item;


    public ChooseItem getItem() {
        return item;
    }

    public void setItem(ChooseItem item) {
        this.item = item;
    }

    public int getPlayerId() {
        return playerId;
    }

    public void setPlayerId(int playerId) {
        this.playerId = playerId;
    }




    public JniResponseBean getResponse() {
        return response;
    }

    public void setResponse(JniResponseBean response) {
        this.response = response;
    }


    /**
     * Prints the nested beans through their own toString.
     */
    @Override
    public String toString() {
        return "SearchTimeResult{" +
                "response=" + response +
                ", playerId=" + playerId +
                ", item=" + item +
                '}';
    }
}
