/*
 * Runs the on-site search for a camera being set up. The Wi-Fi name, password and type from the
 * intent are pushed out through the NativeMediaPlayer link calls, while a background thread polls
 * the native list of local devices every 200 ms for the expected serial number. The isSearch flag
 * is shared by that thread, the handler and onDestroy, and clearing it stops the polling. A match
 * or a timeout is posted to MyHandler on the main thread. A match stops the link and asks the
 * server about the serial through checkDeviceCode, whose reply, again posted through the handler,
 * opens AddDeviceActivity.
 */
package com.vallenix.smartcam.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.base.BaseActivity;
import com.vallenix.smartcam.bean.LocalDevice;
import com.vallenix.smartcam.utils.HTTPClient;
import com.vallenix.smartcam.utils.LogUtil;
import com.vallenix.smartcam.utils.ToastUtils;
import com.vallenix.smartcam.view.TitleView;
import com.xc.p2pVideo.NativeMediaPlayer;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @function 搜索设备界面
 */

public class SearchDeviceActivity extends BaseActivity {

    /**
     * Starts the search screen with the extras that getIntentdata reads back under the keys
     * 'ssid', 'pwd', 'wifiType' and 'serial'.
     */
    public static void startSearchActivity(Context ctx, String ssid,
                                           String wifiPwd, String wifiType, String serialNumber) {

        Intent intent = new Intent(ctx, SearchDeviceActivity.class);
        intent.putExtra("ssid", ssid);
        intent.putExtra("pwd", wifiPwd);
        intent.putExtra("wifiType", wifiType);
        intent.putExtra("serial", serialNumber);
        ctx.startActivity(intent);
    }

    /**
     * These empty defaults are overwritten in getIntentdata and become null for any extra the
     * intent lacks.
     */
    private String ssid = "", wifiPwd = "", wifiType = "";
    private static final String TAG = "SearchDeviceActivity";
    /**
     * Message codes that MyHandler tells apart. Their values matter only in being different from
     * each other and from the CHECK_SERIAL codes.
     */
    private static final int SEARCHSUCCESS = 170619;
    private static final int SEARCHFAILURE = 170620;
    private MyHandler handler;
    private String serialNumber;
    /**
     * Loop flag read by the polling thread. It is cleared by that thread on success or timeout, by
     * the handler and in onDestroy.
     */
    private boolean isSearch = true;
    private ImageView whiteCircle;
    private AnimationSet searchAnimation;
    /**
     * Poll count. At 200 ms per poll, the 750-poll limit means the search gives up after at least
     * 150 seconds.
     */
    private int searchTimes = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras must be read before startSearchDevice, whose thread passes them to the native
        // link.
        getIntentdata();
        setContentView(R.layout.activity_search_device);
        TitleView titleView = (TitleView) findViewById(R.id.title);
        titleView.setTitle(R.string.device_setting_title);
        titleView.setStatusColor(getResources().getColor(R.color.dev_wifi_bg));
        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        whiteCircle = (ImageView) findViewById(R.id.white_circle);
        // Scales from 10% to full size about the view's centre while fading from opaque to clear,
        // both repeating endlessly, which gives a one-second pulse.
        ScaleAnimation myAnimation_scale = new ScaleAnimation(0.1f, 1.0f,
                0.1f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        myAnimation_scale.setInterpolator(new AccelerateInterpolator());
        myAnimation_scale.setRepeatCount(Animation.INFINITE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setDuration(1000);
        searchAnimation = new AnimationSet(true);
        searchAnimation.addAnimation(myAnimation_scale);
        searchAnimation.addAnimation(alphaAnimation);
        searchAnimation.setDuration(1000);
        whiteCircle.startAnimation(searchAnimation);
        searchAnimation.start();

        // Looper.myLooper() here is the main thread's looper, so handleMessage runs on the UI
        // thread, where toasts, dialogs and finish() belong. The handler must exist before the
        // thread starts, because that thread posts to it.
        handler = new MyHandler(Looper.myLooper());
        startSearchDevice();
    }

    private void getIntentdata() {
        Intent inten = getIntent();
        ssid = inten.getStringExtra("ssid");
        wifiPwd = inten.getStringExtra("pwd");
        wifiType = inten.getStringExtra("wifiType");
        serialNumber = inten.getStringExtra("serial");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        searchAnimation.cancel();
        // Clearing isSearch lets the polling thread leave its loop at its next check. The link is
        // then stopped and closed the same way the handler does on success or timeout.
        isSearch = false;
        NativeMediaPlayer.JniWifiLinkSendStop();
        NativeMediaPlayer.JniWifiLinkSendClose();
        searchTimes = 0;
    }

    private void startSearchDevice() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Clears any devices found earlier so a stale entry cannot count as a match, then
                // opens the link with the Wi-Fi details and starts sending.
                NativeMediaPlayer.JniDeleteAllLocalDevices();
                NativeMediaPlayer.JniWifiLinkSendOpen(ssid, wifiPwd, wifiType);
                NativeMediaPlayer.JniWifiLinkSendStart();
                while (isSearch) {
                    // An interrupt only cuts the current wait short; the loop carries on while
                    // isSearch stays true.
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    searchTimes++;
                    String searchResult = NativeMediaPlayer.JniGetLocalDevices();
                    LogUtil.d(TAG, "search result = " + searchResult);
                    List<LocalDevice> devices = searchDevices(searchResult);
                    if (devices != null && devices.size() > 0) {
                        for (LocalDevice localDevice : devices) {
                            LogUtil.d(TAG, "search result serial number = " + localDevice.getDeviceId());
                            // Only an exact serial match ends the search early. A null serial from
                            // the intent can never match, so such a search runs until the timeout
                            // or until the screen closes.
                            if (serialNumber != null && serialNumber.equals(localDevice.getDeviceId())) {
                                isSearch = false;
                                Message m = new Message();
                                m.what = SEARCHSUCCESS;
                                handler.sendMessage(m);
                                break;
                            }
                        }
                        // Runs only after a non-empty poll, so the next poll starts from a cleared
                        // native list.
                        NativeMediaPlayer.JniDeleteAllLocalDevices();
                    }
                    // 750 polls of 200 ms each is about 150 seconds. The failure message is sent
                    // once, because isSearch is cleared right after.
                    if (searchTimes >= 750) {
                        Message m = new Message();
                        m.what = SEARCHFAILURE;
                        handler.sendMessage(m);
                        isSearch = false;
                    } 
                }
            }
        }).start();

    }

    private static final int CHECK_SERIAL_FAIL_ERROR = 0x61;
    private static final int CHECK_SERIAL_SUCCESS = 0x15e;
    private static final int CHECK_SERIAL_FAIL_MSG = 0x10e;

    /**
     * Asks the server whether the serial is known. Every outcome is posted to the handler, so the
     * network callbacks themselves touch no views.
     */
    public void checkDeviceCode(String serial) {

        Map<String, String> params = new HashMap<>();
        params.put("device_id", serial);

        String bindUrl = "http://device-service.example/common/account/checkDevice";

        new HTTPClient(1, bindUrl, params,
                new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int arg1) {
                        LogUtil.debugLog("checkDevice onerror : "
                                + (e == null ? "" + arg1 : e.getMessage()));

                        handler.sendEmptyMessage(CHECK_SERIAL_FAIL_ERROR);
                    }

                    @Override
                    public void onResponse(String arg0, int arg1) {
                        LogUtil.debugLog("QRActivity##checkDeviceCode response = "
                                        + arg0);
                        JSONObject json;
                        try {
                            json = new JSONObject(arg0);
                            if (null != json) {
                                // optInt returns 0 when 'code' is absent and optBoolean returns
                                // false when 'data' is absent, so a reply without 'code' counts as
                                // success with arg1 = 0. For example, {"code":0,"data":true} sends
                                // CHECK_SERIAL_SUCCESS with arg1 = 1.
                                if (json.optInt("code") == 0) {
                                    boolean hasCode = json.optBoolean("data");
                                    Message m = Message.obtain();
                                    m.what = CHECK_SERIAL_SUCCESS;
                                    m.arg1 = hasCode ? 1 : 0;
                                    handler.sendMessage(m);
                                } else {
                                    // getString throws when 'msg' is missing, which lands in the
                                    // catch below as CHECK_SERIAL_FAIL_ERROR; an empty message
                                    // also falls back to that code. For example,
                                    // {"code":3,"msg":"x"} shows a toast reading x.
                                    String msg = json.getString("msg");
                                    if (!TextUtils.isEmpty(msg)) {
                                        Message m = Message.obtain();
                                        m.what = CHECK_SERIAL_FAIL_MSG;
                                        m.obj = msg;
                                        handler.sendMessage(m);
                                    } else {

                                        handler.sendEmptyMessage(CHECK_SERIAL_FAIL_ERROR);
                                    }
                                }
                            } else {

                                handler.sendEmptyMessage(CHECK_SERIAL_FAIL_ERROR);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(CHECK_SERIAL_FAIL_ERROR);
                        }
                    }
                });

    }

    // 解析
    private List<LocalDevice> searchDevices(String results) {
        // Returns null for empty input, otherwise a list built from the 'devices' array; for
        // example, {"devices":[{...},{...}]} gives two entries. A parse error stops at that
        // element and returns what was parsed so far, which can be an empty list.
        if (TextUtils.isEmpty(results)) {
            return null;
        }
        List<LocalDevice> search = new ArrayList<LocalDevice>();
        try {
            JSONObject jsonObject = new JSONObject(results);
            JSONArray array = jsonObject.getJSONArray("devices");
            for (int i = 0; i < array.length(); i++) {
                new LocalDevice();
                JSONObject jo = array.getJSONObject(i);
                search.add(LocalDevice.parse(jo));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return search;
    }

    class MyHandler extends Handler {
        private MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            // Stops and closes the native link before the server check, and shows the progress
            // dialog that every CHECK_SERIAL outcome below dismisses.
            case SEARCHSUCCESS:
                isSearch = false;
                NativeMediaPlayer.JniWifiLinkSendStop();
                NativeMediaPlayer.JniWifiLinkSendClose();
                showProgressDialog();
                checkDeviceCode(serialNumber);
                break;
            case SEARCHFAILURE:
                // On timeout, tells the user, resets the poll count, shuts the link and leaves the
                // screen. onDestroy then stops and closes the link once more.
                ToastUtils.showToast(SearchDeviceActivity.this,
                        SearchDeviceActivity.this.getResources().getString(
                                R.string.search_failure),
                        Toast.LENGTH_LONG);
                isSearch = false;
                searchTimes = 0;
                NativeMediaPlayer.JniWifiLinkSendStop();
                NativeMediaPlayer.JniWifiLinkSendClose();
                finish();
                break;

            // Covers a network error, a server reply that could not be read, and a failure code
            // that came with no message.
            case CHECK_SERIAL_FAIL_ERROR:
                dismissProgressDialog();
                Toast.makeText(SearchDeviceActivity.this,
                        R.string.network_server, Toast.LENGTH_SHORT).show();
                break;

            case CHECK_SERIAL_FAIL_MSG:
                dismissProgressDialog();
                if (msg.obj != null && msg.obj instanceof String) {
                    String m = (String) msg.obj;
                    Toast.makeText(SearchDeviceActivity.this, m,
                            Toast.LENGTH_SHORT).show();
                } else {
                    // 没有错误信息时按网络错误提示
                    dismissProgressDialog();
                    Toast.makeText(SearchDeviceActivity.this,
                            R.string.network_server, Toast.LENGTH_SHORT).show();
                }
                break;

            case CHECK_SERIAL_SUCCESS:
                dismissProgressDialog();
                // Opens the add-device screen with this serial and the server's answer, turned
                // back into a boolean from arg1, then closes this screen.
                AddDeviceActivity.startAddDeviceActivity(
                        SearchDeviceActivity.this,
                        SearchDeviceActivity.this.serialNumber,
                        2, "",
                        0, msg.arg1 == 1);
                finish();
                break;
            default:
                break;
            }
        }
    }

}
