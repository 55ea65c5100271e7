/*
 * Models one device entry parsed from a JSON object and converts it into a LocalDevice.
 * parse(String) builds a JSONObject and delegates to parse(JSONObject), which copies twelve keys
 * into fields through setters; cateName is not among them and keeps its initial empty string
 * unless setCateName is called. device2LocalDevice copies the id, local credentials, active_check
 * and the shortened model into a new LocalDevice with fixed server and type values.
 */
package com.vallenix.smartcam.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceItem implements Serializable {
    public static final long serialVersionUID = 1L;
    /**
     * Same text as DevShare.DEVICE_SHARE_MSG_KEY.
     */
    public static final String DEVICE_MSG_KEY = "devshare";
    /**
     * Value that device2LocalDevice passes to LocalDevice.setDeviceIp.
     */
    private static final String privateServer = "privateServer";
    private static final String privateName = "admin";// 私有云登陆用户名
    private static final String privatePwd = "admin";// 私有云登陆密码

    private String cateName = "";// 分组名称
    private String device_id;// 设备ID
    private String device_name;// 设备名称
    private String device_model;// 设备类型
    /**
     * Status values are stored as the raw integers from JSON; this class gives no meaning to
     * particular values.
     */
    private int device_status;// 设备网络状态
    private int bind_status;// 设备绑定状态
    private int active_check;// 动态侦测服务状态
    private String device_p2pversion;// 设备版本

    private int id;// 设备信息ID
    private int cate_id;// 分组ID
    private int user_id;// 所属用户ID
    private String local_user;// 设备默认用户名
    private String local_pwd;// 设备默认密码

    /**
     * Returns null for null or empty text and, after printing the JSONException, for malformed
     * JSON.
     */
    public static DeviceItem parse(String jsonStr) {
        DeviceItem info = null;
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);

                if (jsonObject != null) {
                    info = parse(jsonObject);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return info;
    }

    /**
     * A null object returns null at once; otherwise strings default to "" and integers to 0 when a
     * key is missing.
     */
    public static DeviceItem parse(JSONObject json) {
        DeviceItem info = null;

        if (json == null) {
            return info;
        }

        info = new DeviceItem();

        info.setDevice_id(json.optString("device_id"));
        info.setDevice_name(json.optString("device_name"));
        info.setDevice_model(json.optString("device_model"));
        info.setDevice_status(json.optInt("device_status"));
        info.setBind_status(json.optInt("bind_status"));
        info.setActive_check(json.optInt("active_check"));
        info.setDevice_p2pversion(json.optString("device_p2pversion"));
        info.setId(json.optInt("id"));
        info.setCate_id(json.optInt("cate_id"));
        info.setUser_id(json.optInt("user_id"));
        info.setLocal_user(json.optString("local_user"));
        info.setLocal_pwd(json.optString("local_pwd"));

        return info;
    }

    public String getCateName() {
        return cateName;
    }

    public void setCateName(String cateName) {
        this.cateName = cateName;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public String getDevice_model() {
        return device_model;
    }

    public void setDevice_model(String device_model) {
        this.device_model = device_model;
    }

    public int getDevice_status() {
        return device_status;
    }

    public void setDevice_status(int device_status) {
        this.device_status = device_status;
    }

    public int getBind_status() {
        return bind_status;
    }

    public void setBind_status(int bind_status) {
        this.bind_status = bind_status;
    }

    public int getActive_check() {
        return active_check;
    }

    public void setActive_check(int active_check) {
        this.active_check = active_check;
    }

    public String getDevice_p2pversion() {
        return device_p2pversion;
    }

    public void setDevice_p2pversion(String device_p2pversion) {
        this.device_p2pversion = device_p2pversion;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCate_id() {
        return cate_id;
    }

    public void setCate_id(int cate_id) {
        this.cate_id = cate_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getLocal_user() {
        return local_user;
    }

    public void setLocal_user(String local_user) {
        this.local_user = local_user;
    }

    public String getLocal_pwd() {
        return local_pwd;
    }

    public void setLocal_pwd(String local_pwd) {
        this.local_pwd = local_pwd;
    }

    /*
     * "LA8_480P"--->"LA8"
     * "LC10_720P"--->"LC10"
     */
    public String getDeviceTypeShortString() {
        String type = "";
        if (!TextUtils.isEmpty(device_model)) {
            // The model is cut only when an underscore appears after the first character: "A_B_C"
            // gives "A", while "_720P" has its underscore at index 0 and is returned whole. A null
            // or empty model leaves the result as "".
            if (device_model.indexOf("_") > 0) {
                type = device_model.split("_")[0];
            } else {
                type = device_model;
            }
        }
        return type;
    }

    /**
     * The returned item always gets type 35 and the privateServer text as its IP, whatever this
     * device's model or status; device_status, bind_status, device_name and user_id are not
     * copied.
     */
    public LocalDevice device2LocalDevice() {
        LocalDevice item = new LocalDevice();
        item.setDeviceId(device_id);
        item.setDeviceAccount(local_user);
        item.setDevicePwd(local_pwd);

        item.setDeviceIp(privateServer);
        item.setType(35);
        item.setDEVICE_TYPE(getDeviceTypeShortString());

        item.setActive_check(active_check);
        // 所属什么分组
        item.setGroupId(String.valueOf(cate_id));
        return item;
    }

    @Override
    public String toString() {
        return "DeviceItem{" +
                "device_id='" + device_id + '\'' +
                ", device_name='" + device_name + '\'' +
                ", device_model='" + device_model + '\'' +
                ", device_status=" + device_status +
                ", bind_status=" + bind_status +
                ", active_check=" + active_check +
                ", device_p2pversion='" + device_p2pversion + '\'' +
                ", id=" + id +
                ", cate_id=" + cate_id +
                ", user_id=" + user_id +
                ", local_user='" + local_user + '\'' +
                ", local_pwd='" + local_pwd + '\'' +
                ", cateName='" + cateName + '\'' +
                '}';
    }
}
