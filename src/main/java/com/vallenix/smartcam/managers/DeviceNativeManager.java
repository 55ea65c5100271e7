/*
 * Reads and writes camera parameters, and sends firmware update commands, through the native media
 * player bridge; each outcome is reported as a broadcast. Each of the three native request methods
 * builds a JSON command on one background thread, creates a NativeMediaPlayer bound to the shared
 * handler, and sends the command. The handler later receives a JniResponseBean, maps its type and
 * response code to result 0 or 404 on an action string, and drops the player reference. Password
 * changes go over HTTP instead, and RegisterToJni starts native registration behind a shared flag.
 * init must be called first so broadcasts have a Context.
 */
package com.vallenix.smartcam.managers;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.vallenix.smartcam.base.AceApplication;
import com.vallenix.smartcam.base.AceContext;
import com.vallenix.smartcam.base.Contsts;
import com.vallenix.smartcam.bean.DeviceNativeInfo;
import com.vallenix.smartcam.bean.JniResponseBean;
import com.vallenix.smartcam.utils.HTTPClient;
import com.vallenix.smartcam.utils.JniRequestUtils;
import com.vallenix.smartcam.utils.LogUtil;
import com.xc.p2pVideo.NativeMediaPlayer;
import com.zhy.http.okhttp.callback.StringCallback;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取设备信息
 */
public class DeviceNativeManager implements ImlManager {

    /**
     * Context used by every broadcast; it stays null until init is called.
     */
    private Context ctx;
    private static DeviceNativeManager instance;
    /**
     * A single thread runs the request tasks one at a time, in the order they were submitted, so
     * commands are built and sent sequentially while callers return at once.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * Created without a Looper argument, so it is tied to the looper of the thread that first
     * builds the singleton; native responses arrive here as messages.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only messages whose what is JNIRESPONSECODE and that carry a JniResponseBean are
            // handled; all others are ignored.
            if (msg.what == Contsts.JNIRESPONSECODE && msg.obj != null && msg.obj instanceof JniResponseBean) {
                JniResponseBean bean = (JniResponseBean) msg.obj;
                LogUtil.e("DeviceNativeManagerDeviceNativeManager");
                // A response without a type counts as a failure and is always reported on the
                // get-parameter action, whichever request was actually sent.
                if (bean.getType() == null) {
                    DeviceNativeManager.this.nativeMediaPlayer = null;
                    Contsts.actionBroadcast(ctx, 404, "com.longse.acesmart.getnadevpa", null);
                } else {
                    LogUtil.e("JNImsg======", String.valueOf(msg.obj));
                    switch (bean.getType()) {
                        case "get_param":
                            if (bean.getResponseCode() == 0) {
                                AceContext.getDeviceInfo = true;
                                // jsonData is read as a static field of JniResponseBean, so it
                                // holds the last payload stored there rather than a value owned by
                                // this message.
                                LogUtil.e("responseresponse==", JniResponseBean.jsonData);
                                DeviceNativeInfo deviceNativeInfo = bean.deviceInfo();
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("responseDatakey", deviceNativeInfo);
                                Contsts.actionBroadcast(ctx, 0, "com.longse.acesmart.getnadevpa", bundle);

                            } else {
                                // The shared flag is cleared so other code does not read a stale
                                // success from an earlier query.
                                AceContext.getDeviceInfo = false;
                                Contsts.actionBroadcast(ctx, 404, "com.longse.acesmart.getnadevpa", null);
                            }
                            break;
                        case "set_param":
                            if (bean.getResponseCode() == 0) {
                                // success without payload: no broadcast and the player is kept
                                if (TextUtils.isEmpty(JniResponseBean.jsonData)) {
                                    return;
                                }
                                try {
                                    // Success is taken from the payload's own responseCode: an
                                    // outer code of 0 with an inner code of 1 still gives 404. If
                                    // the payload cannot be parsed, the stack trace is printed and
                                    // nothing is broadcast.
                                    int code = new JSONObject(JniResponseBean.jsonData).getInt("responseCode");
                                    if (Integer.valueOf(code) != null && code == 0) {
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("responseDatakey", JniResponseBean.jsonData);
                                        Contsts.actionBroadcast(ctx, 0, "com.longse.acesmart.setnadevpa", bundle);
                                    } else {
                                        Contsts.actionBroadcast(ctx, 404, "com.longse.acesmart.setnadevpa", null);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Contsts.actionBroadcast(ctx, 404, "com.longse.acesmart.setnadevpa", null);
                            }
                            break;
                        case "session_status":
                            if (bean.getResponseCode() == 0) {
                                Contsts.actionBroadcast(ctx, 0, "com.longse.acesmart.getsessionsuccess", null);
                            } else {
                                // A failed session check is reported on the get-parameter action,
                                // not on the session action.
                                Contsts.actionBroadcast(ctx, 404, "com.longse.acesmart.getnadevpa", null);
                            }
                            break;

                    }

                    // Runs after every typed response, including unknown types, which broadcast
                    // nothing; this releases the player created for the request.
                    DeviceNativeManager.this.nativeMediaPlayer = null;
                }

            }
        }
    };
    private NativeMediaPlayer nativeMediaPlayer;

    /**
     * Private so that instances come only from getInstance.
     */
    private DeviceNativeManager() {
    }

    /**
     * Lazily creates the single instance while holding the class lock, so concurrent first calls
     * still produce only one object.
     */
    public static DeviceNativeManager getInstance() {
        synchronized (DeviceNativeManager.class) {
            if (instance == null) {
                instance = new DeviceNativeManager();
            }
            return instance;
        }
    }

    @Override
    public void init(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * The command name depends on isSet, and channel 0 is fixed. The caller's map is mutated in
     * place. A null argument gives "", which the callers report as a 404 failure; the password is
     * masked in the log.
     */
    private String createParams(Map<String, Object> params, String device_id, String dev_username, String dev_userpassword, boolean isSet) {
        String temp = "";
        if (params != null && device_id != null && dev_username != null && dev_userpassword != null) {
            params.put("cmd", isSet ? "cmd_set_param" : "cmd_get_param");
            params.put("device_id", device_id);
            params.put("dev_username", dev_username);
            params.put("dev_passwd", dev_userpassword);
            params.put("channel_id", 0);
            params.put("channel", 0);
            LogUtil.debugLog("dev_native##password = %s", "******");
            temp = JniRequestUtils.getRequestToJni(params);
        }
        return temp;
    }

    /**
     * Overload for the firmware update command; it writes the same keys as the set/get builder and
     * logs nothing.
     */
    private String createParams(Map<String, Object> params, String deviceId, String dev_username, String dev_userpassword) {
        String temp = "";
        if (params != null && deviceId != null && dev_username != null && dev_userpassword != null) {
            params.put("cmd", "cmd_dev_update");
            params.put("device_id", deviceId);
            params.put("dev_username", dev_username);
            params.put("dev_passwd", dev_userpassword);
            params.put("channel_id", 0);
            params.put("channel", 0);
            temp = JniRequestUtils.getRequestToJni(params);
        }
        return temp;
    }

    private String createGetParams(String device_id, String dev_username, String dev_userpassword) {
        // A get request always starts from a fresh empty map, so only the credential and channel
        // keys are sent.
        return device_id != null && dev_username != null && dev_userpassword != null ? createParams(new HashMap<String, Object>(), device_id, dev_username, dev_userpassword, false) : "";
    }

    private String createSetParams(String device_id, String dev_username, String dev_userpassword, Map<String, Object> params) {
        // The caller's setting map receives the command and credential keys, so the caller sees
        // them added afterwards.
        return device_id != null && dev_username != null && dev_userpassword != null ? createParams(params, device_id, dev_username, dev_userpassword, true) : "";
    }

    /**
     * 设备参数设置
     *
     * @param deviceId        deviceId
     * @param dev_username    dev_username
     * @param dev_userpassword dev_userpassword
     * @param param           param
     */
    public void setDeviceSetting(final String deviceId, final String dev_username, final String dev_userpassword, final Map<String, Object> param) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                LogUtil.e("setDeviceSettingsetDeviceSettingsetDeviceSetting");
                String params = createSetParams(deviceId, dev_username, dev_userpassword, param);
                LogUtil.e("setDeviceSettingsetDeviceSettingsetDeviceSetting");
                // An empty device id, or an empty command caused by a null argument, fails at once
                // with 404 and never reaches the native layer.
                if (!TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(params)) {
                    // A new player bound to the handler is created before the static send call;
                    // the handler sets the field back to null when the response arrives.
                    nativeMediaPlayer = new NativeMediaPlayer(handler);
                    NativeMediaPlayer.JniSendJsonReqToPlatformV2(deviceId, params);
                } else {
                    Contsts.actionBroadcast(ctx, 404, "com.longse.acesmart.setnadevpa", null);
                }
            }
        });

    }

    public void getDeviceSetting(final String deviceId, final String dev_username, final String dev_userpassword) {

        executorService.execute(new Runnable() {
            @Override
            public void run() {
                LogUtil.e("getDeviceSettinggetDeviceSetting");
                // The get action is recorded in shared state before the command is built.
                AceContext.setDeviceParamsTag = "com.longse.acesmart.getnadevpa";
                String params = createGetParams(deviceId, dev_username, dev_userpassword);
                if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(params)) {

                    AceContext.getDeviceInfo = false;
                    Contsts.actionBroadcast(ctx, 404, "com.longse.acesmart.getnadevpa", null);
                    return;
                }
                nativeMediaPlayer = new NativeMediaPlayer(handler);
                NativeMediaPlayer.JniSendJsonReqToPlatformV2(deviceId, params);
            }
        });
    }

    public void setDeviceVersion(final Map<String, Object> param, final String deviceId, final String dev_username, final String dev_userpassword) {

        executorService.execute(new Runnable() {
            @Override
            public void run() {
                LogUtil.e("setDeviceVersionsetDeviceVersion");
                // A null param map yields "" here and is reported as a 404 failure; update results
                // share the set-parameter action.
                String params = createParams(param, deviceId, dev_username, dev_userpassword);
                if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(params)) {
                    Contsts.actionBroadcast(ctx, 404, "com.longse.acesmart.setnadevpa", null);
                    return;
                }
                nativeMediaPlayer = new NativeMediaPlayer(handler);
                NativeMediaPlayer.JniSendJsonReqToPlatformV2(deviceId, params);
            }
        });
    }

    /**
     * Runs on the caller's thread. Results go to the password action: 0 on success, and 501 for a
     * transport error, an empty body, a non-zero code or JSON that cannot be parsed. An empty id
     * or password broadcasts actionEmptyError and sends no request.
     */
    public void setDevicePassword(String deviceId, String password) {
        if (!TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(password)) {
            Map<String, String> param = new HashMap<>();
            param.put("device_id", deviceId);
            param.put("password", password);
            new HTTPClient(1, "https://www.service.example/vrp/device/setDevicePassword",
                    param, new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int i) {
                    if (e != null) {
                        e.printStackTrace();
                    }
                    Contsts.actionBroadcast(ctx, 501, "com.longse.acesmart.setdevicepasswordaction");
                }

                @Override
                public void onResponse(String response, int i) {
                    if (TextUtils.isEmpty(response)) {
                        Contsts.actionBroadcast(ctx, 501, "com.longse.acesmart.setdevicepasswordaction");
                    } else {
                        LogUtil.e("DevcieNativeManager==setDevicePassword", response);
                        try {
                            JSONObject object = new JSONObject(response);
                            int code = object.getInt("code");
                            if (code == 0) {
                                // code is known to be 0 here, so this broadcasts success.
                                Contsts.actionBroadcast(ctx, code, "com.longse.acesmart.setdevicepasswordaction");
                            } else {
                                Contsts.actionBroadcast(ctx, 501, "com.longse.acesmart.setdevicepasswordaction");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Contsts.actionBroadcast(ctx, 501, "com.longse.acesmart.setdevicepasswordaction");
                        }

                    }
                }
            });

        } else {
            Contsts.actionBroadcast(ctx, Contsts.actionEmptyError, "com.longse.acesmart.setdevicepasswordaction");
        }
    }

    /**
     * 注册用户名到jni平台
     */
    public void RegisterToJni() {

        // The flag is set before the thread starts, so repeated calls do not start a second
        // registration while one is running. The failure paths reset it so a later call can try
        // again.
        if (!AceApplication.registerJni) {
            AceApplication.registerJni = true;
            // When the user is not logged in, the flag is reset and nothing is registered.
            if (Contsts.aceApplication.getBooleanPreference("islogin")) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String userName = Contsts.aceApplication.getPreference("user_name");
                        if (TextUtils.isEmpty(userName)) {
                            // Fallback name used when no user name is stored, so native init
                            // always receives a non-empty name.
                            userName = "vrloginjniinit";
                        }
                        try {
                            // DNS resolution blocks, which is why it runs on its own thread; the
                            // native init receives the resolved address string rather than the
                            // host name.
                            String mediaPlatform = InetAddress.getByName(AceContext.reginPlatform).getHostAddress();
                            int resukt = NativeMediaPlayer.JniAppInit(mediaPlatform, userName);
                            System.out.println("start register app to JNI............"+resukt);
                            // A negative native result means registration failed; clearing the
                            // flag lets the next call retry.
                            if (resukt < 0) {
                                AceApplication.registerJni = false;
                            } else {
                                AceApplication.registerJni = true;
                            }
                        } catch (UnknownHostException e) {
                            e.printStackTrace();
                            AceApplication.registerJni = false;
                            String reginPlatform = AceContext.reginPlatform;
                        }
                    }
                }).start();
            } else {
                AceApplication.registerJni = false;
            }
        }

    }
}
