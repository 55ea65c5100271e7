/*
 * Keeps the signed-in account's device groups and devices in step with a remote service and a
 * per-account SharedPreferences cache. init stores the Context and opens the preferences file. The
 * fetch methods then send a request and parse the JSON reply: code 0 means success, with the items
 * under "data". They broadcast a result code, plus a Bundle, for the caller's action. On success
 * they store the raw reply under a base key plus the account name. getDeviceGroupListFromLocale
 * and getDeviceInfoLocale parse that stored reply the same way. The other methods check their
 * input, broadcast Contsts.actionEmptyError when a required value is missing, and hand a parameter
 * map to HTTPClient.
 */
package com.vallenix.smartcam.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.vallenix.smartcam.base.Contsts;
import com.vallenix.smartcam.bean.CateItem;
import com.vallenix.smartcam.bean.DeviceItem;
import com.vallenix.smartcam.utils.HTTPClient;
import com.vallenix.smartcam.utils.LogUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceGroupManager implements ImlManager {

    private static final String TAG = "DeviceGroupManager";

    /**
     * The single shared instance is created lazily. Its ctx and sp fields start null, so init must
     * run before any other method, or saveInfo and getInfo throw a NullPointerException.
     */
    private static DeviceGroupManager instance = null;
    private DeviceGroupManager() {}
    /**
     * Locks on the class on every call, not just the first, so two threads racing on first use
     * still end up with one instance.
     */
    public static DeviceGroupManager getInstance() {
        synchronized (DeviceGroupManager.class) {
            if (instance == null)
                instance = new DeviceGroupManager();
        }
        return instance;
    }

    /**
     * Name of the preferences file that init opens.
     */
    private static final String DEVICE_GROUP_INFO_KEY = "sfdgk";
    /**
     * Base keys: the account name from the "user_name" preference is appended to them. For
     * example, account "u1" stores groups under GROUP_INFO_KEY followed by "u1".
     */
    private static final String GROUP_INFO_KEY = "gksf";
    private static final String DEVICE_INFO_KEY = "dksf";

    private Context ctx;
    private SharedPreferences sp;


    @Override
    public void init(Context ctx) {
        this.ctx = ctx;
        // MODE_PRIVATE limits the file to this app.
        sp = ctx.getSharedPreferences(DEVICE_GROUP_INFO_KEY, Context.MODE_PRIVATE);
    }

    /**
     * Skips writes with an empty key. apply() updates the in-memory preferences at once and writes
     * to disk in the background, so a read right after sees the new value.
     */
    private void saveInfo(String key, String value) {
        if (!TextUtils.isEmpty(key)) {
            SharedPreferences.Editor ed = sp.edit();
            ed.putString(key, value);
            ed.apply();
        }
    }

    // Stored entries are keyed by the base key followed by the logged-in account
    private String getInfo(String key) {
        // Returns "" rather than null for an empty key or when no account is signed in, so callers
        // only need an isEmpty check.
        if (TextUtils.isEmpty(key)) return "";
        String account = Contsts.aceApplication.getPreference("user_name");
        if (TextUtils.isEmpty(account)) return "";
        // key + account must match the key that saveGroupInfo and saveDeviceInfo write under.
        return sp.getString(key + account, "");
    }

    /**
     * Stores nothing when the reply or the account is empty, so any older cached reply stays in
     * place.
     */
    private void saveGroupInfo(String value) {
        String account = Contsts.aceApplication.getPreference("user_name");
        if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(account)) {
            saveInfo(GROUP_INFO_KEY + account, value);
        }
    }

    private void saveDeviceInfo(String value) {
        String account = Contsts.aceApplication.getPreference("user_name");
        if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(account)) {
            saveInfo(DEVICE_INFO_KEY + account, value);
        }
    }

    /**
     * Returns an empty list when nothing is cached, the code is not 0, or parsing fails. If an
     * entry throws partway through the loop, the groups already added are still returned. Entries
     * for which CateItem.parse returns null are dropped.
     */
    public List<CateItem> getDeviceGroupListFromLocale() {
        String response = getInfo(GROUP_INFO_KEY);
        List<CateItem> data = new ArrayList<>();
        if (!TextUtils.isEmpty(response)) {
            JSONObject jobject;
            try {
                jobject = new JSONObject(response);
                // getInt throws JSONException when "code" is missing, and the catch below swallows
                // it.
                int responseCode = jobject.getInt("code");
                if (responseCode == 0) {
                    JSONArray array = jobject.getJSONArray("data");
                    for (int i = 0; i < array.length(); ++i) {
                        JSONObject json = array.getJSONObject(i);
                        CateItem group = CateItem.parse(json);
                        if (group != null) {
                            data.add(group);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * The result arrives through the callback. On success it is code 0 with the CateItem list
     * under "responseDatakey". It is 601 on a network error, an empty body, a non-zero code or a
     * parse failure.
     */
    public void getDeviceGroupList(final String action) {
        new HTTPClient(1, "http://www.server.example/vrp/deviceCate/getFenZuList", null, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtil.debugLog(TAG + "##getDeviceGroupList error exception = %s", e == null ? "null" : e.getMessage());
                Contsts.actionBroadcast(ctx, 601, action);
            }

            @Override
            public void onResponse(String response, int id) {
                if (TextUtils.isEmpty(response)) {
                    LogUtil.debugLog(TAG + "##getDeviceGroupList response = empty");
                    Contsts.actionBroadcast(ctx, 601, action);
                    return;
                }
                LogUtil.debugLog(TAG + "##getDeviceGroupList response = %s", response);
                JSONObject jobject;
                try {
                    jobject = new JSONObject(response);
                    int responseCode = jobject.getInt("code");
                    if (responseCode == 0) {
                        JSONArray array = jobject.getJSONArray("data");
                        List<CateItem> data = new ArrayList<>();
                        for (int i = 0; i < array.length(); ++i) {
                            JSONObject json = array.getJSONObject(i);
                            CateItem group = CateItem.parse(json);
                            if (group != null) {
                                data.add(group);
                            }
                        }
                        // The list is only broadcast once the whole array has parsed, so a failure
                        // partway through sends 601 and no partial list.
                        Bundle b = new Bundle();
                        b.putSerializable("responseDatakey", (Serializable) data);
                        Contsts.actionBroadcast(ctx, 0, action, b);
                        // Cached after the broadcast, so receivers get the data even when the save
                        // is skipped for lack of an account. Only a fully parsed reply is cached.
                        saveGroupInfo(response);
                        LogUtil.debugLog(TAG + "##getGroupList response parse ok");
                    }else {
                        Contsts.actionBroadcast(ctx, 601, action);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Contsts.actionBroadcast(ctx, 601, action);
                }
            }
        });
    }

    /**
     * Rebuilds the device map from the cached getDeviceList reply. Keys are the text form of each
     * device's cate_id; values are that group's devices sorted by status. Returns an empty map
     * when nothing is cached, the code is not 0, or parsing fails. A failure partway through the
     * loop returns a partly filled, unsorted map, because sorting only runs after the loop.
     */
    public Map<String, List<DeviceItem>> getDeviceInfoLocale() {
        String response = getInfo(DEVICE_INFO_KEY);
        Map<String, List<DeviceItem>> maps = new HashMap<>();
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject object = new JSONObject(response);
                int responseCode = object.getInt("code");
                if (responseCode == 0) {
                    JSONArray array = object.getJSONArray("data");
                    for (int i = 0 ; i < array.length(); ++i) {
                        JSONObject json = array.getJSONObject(i);
                        if(json != null) {
                            DeviceItem e = DeviceItem.parse(json);
                            if (e != null) {
                                // Groups devices by cate_id as text, so cate_id 7 becomes key "7".
                                // The first device seen for a group creates that group's list.
                                if (maps.containsKey(String.valueOf(e.getCate_id()))) {
                                    maps.get(String.valueOf(e.getCate_id())).add(e);
                                }else {
                                    List<DeviceItem> items = new ArrayList<>();
                                    items.add(e);
                                    maps.put(String.valueOf(e.getCate_id()), items);
                                }
                            }
                        }
                    }
                    for (Map.Entry<String, List<DeviceItem>> m : maps.entrySet()) {
                        Collections.sort(m.getValue(), new Comparator<DeviceItem>() {
                            @Override
                            public int compare(DeviceItem lhs, DeviceItem rhs) {
                                // Sorts by device_status from high to low, so statuses 0, 2, 1
                                // come out as 2, 1, 0. Collections.sort is stable, so devices with
                                // equal status keep their reply order.
                                return rhs.getDevice_status() - lhs.getDevice_status();
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return maps;
    }

    /**
     * Applies the same grouping and sorting as getDeviceInfoLocale to a fresh reply from url. The
     * map is broadcast only after it is fully built and sorted, so receivers never get a partial
     * result.
     */
    public void getDeviceList(String url, final String action) {
        new HTTPClient(1, url, null, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtil.debugLog(TAG + "##getDeviceList error = %s", e == null ? "null" : e.getMessage());
                Contsts.actionBroadcast(ctx, 601, action);
            }

            @Override
            public void onResponse(String response, int id) {
                if (TextUtils.isEmpty(response)) {
                    LogUtil.debugLog(TAG + "##getDeviceList response = empty");
                    Contsts.actionBroadcast(ctx, 601, action);
                    return;
                }
                LogUtil.debugLog(TAG + "##getDeviceList response = %s", response);
                try {
                    JSONObject object = new JSONObject(response);
                    int responseCode = object.getInt("code");
                    if (responseCode == 0) {
                        JSONArray array = object.getJSONArray("data");
                        Map<String, List<DeviceItem>> maps = new HashMap<>();
                        for (int i = 0 ; i < array.length(); ++i) {
                            JSONObject json = array.getJSONObject(i);
                            if (json != null) {
                                DeviceItem e = DeviceItem.parse(json);
                                if (e != null) {
                                    if (maps.containsKey(String.valueOf(e.getCate_id()))) {
                                        maps.get(String.valueOf(e.getCate_id())).add(e);
                                    }else {
                                        List<DeviceItem> items = new ArrayList<>();
                                        items.add(e);
                                        maps.put(String.valueOf(e.getCate_id()), items);
                                    }
                                }
                            }
                        }

                        for (Map.Entry<String, List<DeviceItem>> m : maps.entrySet()) {
                            Collections.sort(m.getValue(), new Comparator<DeviceItem>() {
                                @Override
                                public int compare(DeviceItem lhs, DeviceItem rhs) {
                                    return rhs.getDevice_status() - lhs.getDevice_status();
                                }
                            });
                        }

                        Bundle bd = new Bundle();
                        // HashMap and ArrayList are Serializable, so the map can go into the
                        // Bundle whole.
                        bd.putSerializable("responseDatakey", (Serializable) maps);
                        Contsts.actionBroadcast(ctx, 0, action, bd);
                        // Only a reply that parsed completely is cached, and getDeviceInfoLocale
                        // reads it back later.
                        saveDeviceInfo(response);
                        LogUtil.debugLog(TAG + "##getDeviceList response parse ok");
                    }else {
                        Contsts.actionBroadcast(ctx, 601, action);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Contsts.actionBroadcast(ctx, 601, action);
                }
            }
        });
    }

    /**
     * Only serial is checked; the other arguments go into params as given, null included. This
     * method reports only the empty-serial case itself. After the request, the outcome is left to
     * HTTPClient with the bind action string.
     */
    public void bindDevice(String serial, String deviceName, String deviceUserName, String devicePassword,
                           String cate_id, String verifyCode) {
        if (TextUtils.isEmpty(serial)) {
            Contsts.actionBroadcast(ctx, Contsts.actionEmptyError, "com.longse.acesmart.binddevice");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("device_id", serial);
        params.put("device_name", deviceName);
        params.put("local_user", deviceUserName);
        params.put("local_pwd", devicePassword);
        params.put("cate_id", cate_id);
        params.put("verify", verifyCode);
        new HTTPClient(ctx, "http://www.server.example/vrp/device/bindDevice", params, "com.longse.acesmart.binddevice");
    }

    /**
     * Unlike bindDevice, a null user or password is sent as an empty string. device_name is filled
     * with the device id.
     */
    public void bindShareDevice(String device_id, String local_user, String local_pwd) {
        if (TextUtils.isEmpty(device_id)) {
            Contsts.actionBroadcast(ctx, Contsts.actionEmptyError, "com.longse.acesmart.bindsharedevice");
            return;
        }
        if (local_user == null) local_user = "";
        if (local_pwd == null) local_pwd = "";
        Map<String, String> params = new HashMap<>();
        params.put("device_id", device_id);
        params.put("local_user", local_user);
        params.put("local_pwd", local_pwd);
        params.put("device_name", device_id);
        new HTTPClient(ctx, "http://www.server.example/vrp/device/BindSharedDevice", params, "com.longse.acesmart.bindsharedevice");
    }

    public void createNamePostAction(String name) {
        if (TextUtils.isEmpty(name)) {
            Contsts.actionBroadcast(ctx, Contsts.actionEmptyError, "com.longse.acesmart.creategroup");
            return;
        }
        Map<String, String> params = new HashMap<>();
        // The new group name is sent under the "param" field.
        params.put("param", name);
        new HTTPClient(ctx, "http://www.server.example/vrp/deviceCate/saveFenzu", params, "com.longse.acesmart.creategroup");
    }

    public void delDeviceGroup(String cateId) {
        if (TextUtils.isEmpty(cateId)) {
            Contsts.actionBroadcast(ctx, Contsts.actionEmptyError, "com.longse.acesmart.deldevicegroupac");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("cate_id", cateId);
        new HTTPClient(ctx, "http://www.server.example/vrp/deviceCate/deleteFenZu", params, "com.longse.acesmart.deldevicegroupac");
    }

    /**
     * Both the group id and the new name are required; if either is empty, actionEmptyError is
     * broadcast and no request is sent.
     */
    public void changeDeviceGroupName(String cateId, String cateName) {
        if (TextUtils.isEmpty(cateId) || TextUtils.isEmpty(cateName)) {
            Contsts.actionBroadcast(ctx, Contsts.actionEmptyError, "com.longse.acesmart.changeddevicegroupnameac");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("cate_id", cateId);
        params.put("cate_name", cateName);
        new HTTPClient(ctx, "http://www.server.example/vrp/deviceCate/updateFenZu", params, "com.longse.acesmart.changeddevicegroupnameac");
    }

    /**
     * Rejects an empty url or a null or empty id list before any request is made. The id list is
     * handed to HTTPClient as it is.
     */
    public void delDeviceBind(String url, List<String> device_ids, final String action) {
        if (TextUtils.isEmpty(url) || device_ids == null || device_ids.size() == 0) {
            Contsts.actionBroadcast(ctx, Contsts.actionEmptyError, action);
            return;
        }
        new HTTPClient(url, device_ids, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtil.debugLog(TAG + "##delDeviceBind error exception = %s", e == null ? "null" : e.getMessage());
                Contsts.actionBroadcast(ctx, 601, action);
            }

            @Override
            public void onResponse(String response, int id) {
                if (TextUtils.isEmpty(response)) {
                    Contsts.actionBroadcast(ctx, 601, action);
                    return;
                }
                LogUtil.debugLog(TAG + "##delDeviceBind response = %s", response);
                try {
                    JSONObject json = new JSONObject(response);
                    if (json != null) {
                        // optInt returns 0 when "code" is missing or not a number, so such a reply
                        // counts as success here.
                        int code = json.optInt("code");
                        if (code == 0) {
                            Contsts.actionBroadcast(ctx, 0, action);
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached on a non-zero code or malformed JSON, and both report 601.
                Contsts.actionBroadcast(ctx, 601, action);
            }
        }, 0);
    }

    /**
     * Only null is rejected; an empty string is still sent. With onlyVR true, only devices whose
     * model equals "IPC_5" are kept; otherwise every parsed device is kept.
     */
    public void getDevicesByCateId(String cateIds, final boolean onlyVR) {
        if (cateIds == null) {
            Contsts.actionBroadcast(ctx, Contsts.actionEmptyError, "com.longse.acesmart.getdevicesbycateidsac");
            return;
        }
        new HTTPClient("http://www.server.example/vrp/device/getDevicesByCateId", cateIds, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtil.debugLog(TAG + "##getDevicesByCateId error exception = %s", e == null ? "null" : e.getMessage());
                Contsts.actionBroadcast(ctx, 601, "com.longse.acesmart.getdevicesbycateidsac");
            }

            @Override
            public void onResponse(String response, int id) {
                if (TextUtils.isEmpty(response)) {
                    Contsts.actionBroadcast(ctx, 601, "com.longse.acesmart.getdevicesbycateidsac");
                    return;
                }
                LogUtil.debugLog(TAG + "##getDevicesByCateId response = %s", response);
                try {
                    JSONObject json = new JSONObject(response);
                    if (json != null) {
                        // As in delDeviceBind, a reply with no numeric "code" reads as 0 and takes
                        // the success path.
                        int code = json.optInt("code");
                        if (code == 0) {
                            ArrayList<DeviceItem> itemArrayList = new ArrayList<>();
                            JSONArray array = json.optJSONArray("data");
                            Bundle b = new Bundle();
                            // When "data" is missing or not an array, code 0 is still broadcast,
                            // but the Bundle has no responseDatakey entry, so receivers must
                            // handle its absence.
                            if (array != null) {
                                int length = array.length();
                                for (int i = 0; i < length; ++i) {
                                    // optJSONObject gives null for an entry that is not an object.
                                    // Any entry for which DeviceItem.parse returns null is
                                    // skipped.
                                    DeviceItem deviceItem = DeviceItem.parse(array.optJSONObject(i));
                                    if (deviceItem != null) {
                                        if (onlyVR) {
                                            if ("IPC_5".equals(deviceItem.getDevice_model())) {
                                                itemArrayList.add(deviceItem);
                                            }
                                        }else {
                                            itemArrayList.add(deviceItem);
                                        }
                                    }
                                }
                                b.putSerializable("responseDatakey", itemArrayList);
                            }
                            Contsts.actionBroadcast(ctx, 0, "com.longse.acesmart.getdevicesbycateidsac", b);
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached on a non-zero code or malformed JSON, and reports 601 under the same
                // fixed action.
                Contsts.actionBroadcast(ctx, 601, "com.longse.acesmart.getdevicesbycateidsac");
            }
        });
    }

    /**
     * No input check is made: a null device_id is put into params as is, and the int status is
     * sent as its decimal text, so 1 becomes "1".
     */
    public void switchJpush(String device_id, int status) {
        Map<String, String> params = new HashMap<>();
        params.put("device_id", device_id);
        params.put("status", String.valueOf(status));
        new HTTPClient(ctx, "http://www.server.example/common/device/setDeviceActiveCheck", params, "com.longse.acesmart.switch_jpush");
    }
}
