/*
 * Category entry holding an id and a name, read from a JSON object's "cate_id" and "cate_name"
 * keys. The string parse wraps the text in a JSONObject and then defers to the object parse.
 */
package com.vallenix.smartcam.bean;

import android.text.TextUtils;

import com.vallenix.smartcam.utils.LogUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @category 分类实体类
 */
public class CateItem implements Serializable {
    public static final long serialVersionUID = 1L;

    public String cateId;  // 类型Id
    public String cateName;    // 类型名称

    public String getCateId() {
        return cateId;
    }

    public void setCateId(String cateId) {
        this.cateId = cateId;
    }

    public String getCateName() {
        return cateName;
    }

    public void setCateName(String cateName) {
        this.cateName = cateName;
    }

    /**
     * 解析json字符串，获取CateItem对象
     */
    public static CateItem parse(String json) {
        // Null, empty or malformed text yields null; the JSONException is printed rather than
        // thrown.
        CateItem result = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObj = new JSONObject(json);
                if (jsonObj != null) {
                    result = parse(jsonObj);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 解析json对象，获取CateItem对象
     */
    public static CateItem parse(JSONObject jsonObject) {
        // A non-null object always yields an item, because optString gives an empty string for a
        // missing key, so both fields may end up empty.
        CateItem result = null;
        if (jsonObject != null) {
            LogUtil.debugLog("CateItem##parse josn = " + jsonObject.toString());
            result = new CateItem();
            result.setCateId(jsonObject.optString("cate_id"));
            result.setCateName(jsonObject.optString("cate_name"));
            LogUtil.debugLog("CateItem##parse result = " + result.toString());
        }
        return result;
    }

    @Override
    public String toString() {
        return "CateItem{" +
                "cateId='" + cateId + '\'' +
                ", cateName='" + cateName + '\'' +
                '}';
    }
}
