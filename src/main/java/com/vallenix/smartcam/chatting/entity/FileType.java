/*
 * Categories of attached chat files, with a lookup from an ordinal back to its constant.
 */
package com.vallenix.smartcam.chatting.entity;

public enum  FileType {

    image,

    audio,

    video,

    document,

    other;

    /**
     * Linear search by ordinal: 3 yields document, while -1 or 7 yields image.
     */
    public static FileType getFileTypeByOrdinal(int ordinal) {
        FileType[] values = values();
        for (FileType item : values) {
            if (item.ordinal() == ordinal) {
                return item;
            }
        }
        return image;
    }
}
