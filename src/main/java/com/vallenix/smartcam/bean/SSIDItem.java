/*
 * Holds a saved network entry and converts it to and from JSON. parse reads each field by name,
 * and toString writes the same five keys, so its output can be fed back to parse(String).
 */
package com.vallenix.smartcam.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SSIDItem implements Serializable{
    private static final long serialVersionUID = 6961476971593193410L;
    private String ssid;
    private String password;
    private int passType;
    private int netWorkId;
    private String macaddress;
    public String getMacaddress() {
        return macaddress;
    }

    public void setMacaddress(String macaddress) {
        this.macaddress = macaddress;
    }

    public int getNetWorkId() {
        return netWorkId;
    }

    public void setNetWorkId(int netWorkId) {
        this.netWorkId = netWorkId;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getPassType() {
        return passType;
    }

    public void setPassType(int passType) {
        this.passType = passType;
    }

    /**
     * Returns null for null or empty text and for text that is not a JSON object; the exception is
     * only printed.
     */
    public static SSIDItem parse(String data) {
        SSIDItem result = null;
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject dataJSON = new JSONObject(data);
                if (dataJSON != null) {
                    result = parse(dataJSON);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Absent keys give 0 for the ints and "" for the strings.
     */
    public static SSIDItem parse(JSONObject json) {
        SSIDItem bean=null;
        if(json==null){
            bean=null;
        }else{
            bean=new SSIDItem();
            bean.setNetWorkId(json.optInt("netWorkId"));
            bean.setPassType(json.optInt("passType"));
            bean.setPassword(json.optString("password"));
            bean.setSsid(json.optString("ssid"));
            bean.setMacaddress(json.optString("macaddress"));
        }
        return bean;
    }


    @Override
    public String toString() {
        // No ssid yields an empty string rather than JSON, which parse(String) turns into null.
        if(ssid==null){
            return "";
        }
        // A null password is replaced in the field itself, so the item keeps "" after this call.
        if(password==null){
            password="";
        }
        // ssid and password are written as quoted JSON strings. macaddress is quoted as is.
        return "{\"ssid\":" + JSONObject.quote(ssid) + ",\"password\":" + JSONObject.quote(password) + ",\"passType\":" + passType+",\"netWorkId\":"+netWorkId+",\"macaddress\":\""+macaddress+"\"}";
    }
}
