/*
 * Serializable holder for a device name, image URL, group id and group name.
 */
package com.vallenix.smartcam.bean;

import java.io.Serializable;

public class DeviceBean implements Serializable {
    public static final long serialVersionUID = 1L;
    private String deviceName;
    private String imgUrl;
    private String groupId;
    private String groupname;
}
