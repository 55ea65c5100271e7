package com.vallenix.smartcam.bean;

import java.util.Calendar;

/**
 * One recorded segment of a day as shown on the playback timeline.
 */
public class TVideoFile {
    public Calendar startTime;
    public Calendar endTime;
    private int fileType;

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }
}
