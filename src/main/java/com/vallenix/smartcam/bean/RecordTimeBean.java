/*
 * Holds one recorded segment's start and end instants and its file type, all fixed at construction
 * since there are no setters; the values are stored exactly as passed.
 */
package com.vallenix.smartcam.bean;

/**
 * One recorded segment from a record_search reply. Times are epoch milliseconds.
 */
public class RecordTimeBean {
    private long startTime;
    private long endTime;
    private int fileType;

    public RecordTimeBean(long startTime, long endTime, int fileType) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.fileType = fileType;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getFileType() {
        return fileType;
    }

    @Override
    public String toString() {
        return "RecordTimeBean{startTime=" + startTime + ", endTime=" + endTime + ", fileType=" + fileType + "}";
    }
}
