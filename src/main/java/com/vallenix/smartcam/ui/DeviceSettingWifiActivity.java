/*
 * Walks the user through picking a Wi‑Fi network for a device and then confirming that device with
 * a server. A list tap stores the chosen SSID and security type. Next sends them, with the device
 * address and credentials from the launching intent, to the native layer as a cmd_set_param
 * request on a background thread. MyHandler takes the replies on the main thread: a successful
 * set_param asks WiFiHelper to join the same network, and a later broadcast with result 200 starts
 * the server check that opens AddDeviceActivity. Scan results and Wi‑Fi state arrive through the
 * broadcasts listed in getActions and are handled in action.
 */
package com.vallenix.smartcam.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.adapter.WifiChooseAdapter;
import com.vallenix.smartcam.base.BaseActivity;
import com.vallenix.smartcam.base.Contsts;
import com.vallenix.smartcam.bean.JniResponseBean;
import com.vallenix.smartcam.managers.WiFiHelper;
import com.vallenix.smartcam.utils.HTTPClient;
import com.vallenix.smartcam.utils.JniRequestUtils;
import com.vallenix.smartcam.utils.LogUtil;
import com.vallenix.smartcam.utils.ToastUtils;
import com.vallenix.smartcam.view.DynamicListView;
import com.vallenix.smartcam.view.TitleView;
import com.xc.p2pVideo.NativeMediaPlayer;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceSettingWifiActivity extends BaseActivity implements
        DynamicListView.DynamicListViewListener {

    private Context context;
    public static final int DEVICEWIFI = 0;
    private WifiManager mWifiManager;
    /**
     * Backing list shared with the adapter; it is cleared and refilled in place so the adapter
     * keeps seeing the same list object.
     */
    private List<ScanResult> data = new ArrayList<>();
    private DynamicListView wifiList;
    private WifiChooseAdapter adapter;
    /**
     * True only while a scan started by this screen is pending, so the next scan-results broadcast
     * closes the progress dialog that scan opened.
     */
    private boolean isScanSelf = false;
    private EditText selectPwd;
    private EditText selectWifi;
    /**
     * Set together by a list tap and read by checkInputOrSelect, sentLocalInfoToDevice and the
     * set_param reply; an empty SSID means nothing has been picked yet.
     */
    private String selectSSID = "";
    private String selectWifiType = "";
    /**
     * Filled once by getIntentData before the layout is set and then reused for every request to
     * the device.
     */
    private String device_local_ip = "";
    private String deviceId = "";
    private int device_local_port = 0;
    private String accountStr = "";
    private String passwordStr = "";
    private LinearLayout selecdpwdLin;
    private WiFiHelper wiFiHelper;
    /**
     * Created on the looper of the thread running onCreate, so its messages are handled on the
     * main thread even when sent from worker threads or HTTP callbacks.
     */
    private MyHandler handler;
    /**
     * Private message codes for the outcome of checkDeviceCode, handled in MyHandler.
     */
    private static final int CHECK_SERIAL_FAIL_ERROR = 0x61;
    private static final int CHECK_SERIAL_FAIL_MSG = 0x10e;
    private static final int CHECK_SERIAL_SUCCESS = 0x15e;
    /**
     * Constructed with the same handler that processes the JNIRESPONSECODE messages.
     */
    private NativeMediaPlayer nativeMediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the extras before any view exists; nothing here touches the layout.
        getIntentData();
        setContentView(R.layout.activity_device_setting_wifi);
        context = this;

        initWedget();

        // The adapter wraps the data list directly, so notifyDataSetChanged after editing data is
        // enough to refresh the rows.
        adapter = new WifiChooseAdapter(this, data, 2);
        wifiList.setAdapter(adapter);
        wifiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list's positions are shifted by one against data: with three networks,
                // positions 1 to 3 map to indices 0 to 2.
                if (position < 1 || position > data.size()) {
                    return; // the list's header row
                }
                selectSSID = data.get(position - 1).SSID;
                selectWifiType = securityType(data.get(position - 1).capabilities);
                selectWifi.setText(selectSSID);
                // Open networks hide the password row, and checkInputOrSelect then lets an empty
                // password through.
                if (selectWifiType.equals("OPEN")) {
                    selecdpwdLin.setVisibility(View.GONE);
                } else {
                    selecdpwdLin.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Runs on a worker thread, both from the Next button and again whenever a session_status reply
     * arrives with code 0.
     */
    private void sentLocalInfoToDevice(String deviceid, String local_ip, int local_port) {
        // Reads the password at send time, so edits made after the list tap still count.
        String inputpwd = selectPwd.getText().toString().trim();
        Map<String, Object> staWifi = new HashMap<>();
        staWifi.put("ssid", selectSSID);
        staWifi.put("password", inputpwd);
        staWifi.put("encodeType", selectWifiType);
        Map<String, Object> parma = new HashMap<>();
        parma.put("cmd", "cmd_set_param");
        // The station settings are encoded on their own and sent as a nested value under
        // staWifiInfo.
        parma.put("staWifiInfo", JniRequestUtils.getPostJSONParma(staWifi));
        parma.put("dev_local_ip", local_ip);
        parma.put("dev_local_port", local_port);
        parma.put("device_id", deviceid);
        parma.put("dev_username", accountStr);
        parma.put("dev_passwd", passwordStr);
        parma.put("channel_id", 0);
        parma.put("channel", 0);
        LogUtil.e("DeviceSettingWifiActivity=deviceId=JniRequestUtils=", deviceid);

        // Only the request is sent here; its result comes back later as a set_param message to
        // MyHandler.
        NativeMediaPlayer.JniSendLocalJsonReqToPlatformV2(deviceid, JniRequestUtils.getRequestToJni(parma));
        System.out.println(".... deviceid = " + deviceid);
    }

    private void getIntentData() {
        Intent intent = getIntent();
        // A missing localIp or deviceId stays null; a missing port becomes 0.
        device_local_ip = intent.getStringExtra("localIp");
        deviceId = intent.getStringExtra("deviceId");
        device_local_port =  intent.getIntExtra("localPort", 0);
        accountStr = intent.getStringExtra("device_username");
        // Empty or missing credentials fall back to "admin", and these values are later passed on
        // to AddDeviceActivity.
        if(TextUtils.isEmpty(accountStr)) {
            accountStr = "admin";
        }
        passwordStr = intent.getStringExtra("device_password");
        if(TextUtils.isEmpty(passwordStr)) {
            passwordStr = "admin";
        }
    }

    //注册设备时查询二维码接口
    public void checkDeviceCode(String id){
        // Sends the device id to the checkDevice endpoint and turns each outcome into one handler
        // message, so all UI work happens in MyHandler.
        Map<String, String> params = new HashMap<>();
        params.put("device_id",id);
        new HTTPClient(1,
                "http://server.example/common/account/checkDevice", params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // With no exception only the request id is logged.
                LogUtil.debugLog("checkDevice onerror : " + (e == null ? "" + id : e.getMessage()));
                handler.sendEmptyMessage(CHECK_SERIAL_FAIL_ERROR);
            }
            @Override
            public void onResponse(String response, int id) {
                LogUtil.debugLog("QRActivity##checkDeviceCode response = "+response);

                try {
                    JSONObject json = new JSONObject(response);
                    if (json != null){
                        // optInt returns 0 when "code" is absent, so such a response also takes
                        // this branch.
                        if (json.optInt("code") ==0 ){
                            // optBoolean gives false when "data" is missing; the flag travels as
                            // arg1, 1 for true and 0 for false.
                            boolean hasCode = json.optBoolean("data");
                            Message m = Message.obtain();
                            m.what = CHECK_SERIAL_SUCCESS;
                            m.arg1 = hasCode?1:0;
                            handler.sendMessage(m);
                        } else {
                            // getString throws when "msg" is absent, which lands in the catch
                            // below and sends CHECK_SERIAL_FAIL_ERROR.
                            String msg = json.getString("msg");
                            if (!TextUtils.isEmpty(msg)){
                                Message m = Message.obtain();
                                m.what = CHECK_SERIAL_FAIL_MSG;
                                m.obj = msg;
                                handler.sendMessage(m);
                            }else {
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

    /**
     * Maps a scan capabilities string to the encodeType sent to the device, e.g.
     * "[WPA2-PSK-CCMP][ESS]" gives "WPA2-PSK", "[WPA-PSK-TKIP][ESS]" gives "WPA-PSK", and "[ESS]"
     * gives "OPEN".
     */
    private String securityType(String capabilities) {
        String _lock = "";
        // WPA2 is tested first because any string containing "WPA2" also contains "WPA".
        if (capabilities.contains("WPA2")) {
            _lock = "WPA2-PSK";
        } else if (capabilities.contains("WPA")) {
            _lock = "WPA-PSK";
        } else if (capabilities.contains("WEP")) {
            _lock = "WEP";
        } else {
            _lock = "OPEN";
        }

        return _lock;
    }

    private void initWedget() {
        TitleView titleView = (TitleView) findViewById(R.id.title);
        titleView.setTitle(R.string.wifi_select);
        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setRightTextVisibility(View.VISIBLE);
        titleView.setTitleRightText(R.string.next);
        titleView.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On failed validation a toast is shown and no request is sent.
                if (checkInputOrSelect()) {
                    showProgressDialog();
                    // The native send runs off the main thread; the progress dialog stays open
                    // until MyHandler gets a reply.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            sentLocalInfoToDevice(deviceId,device_local_ip,device_local_port);
                        }
                    }).start();
                }
            }
        });
        wifiList = (DynamicListView) findViewById(R.id.wifirooterlist);
        // The application context is used to fetch the Wi‑Fi service.
        mWifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        wifiList.setOnRefreshListener(this);
        selectWifi = (EditText) findViewById(R.id.rooterwifiSelect);
        selectPwd = (EditText) findViewById(R.id.rooterpwdinput);
        // The SSID field is display only; it is filled from the list tap.
        selectWifi.setEnabled(false);
        selecdpwdLin = (LinearLayout) findViewById(R.id.selecdpwdLin);
        wiFiHelper = new WiFiHelper(this);
        // Must exist before the NativeMediaPlayer below and before any worker thread or HTTP
        // callback posts to it.
        handler = new MyHandler(Looper.myLooper());
        nativeMediaPlayer = new NativeMediaPlayer(handler);
    }

    /**
     * Returns true only with an SSID chosen and, for non-open networks, a password that is not
     * blank after trimming.
     */
    private boolean checkInputOrSelect() {

        boolean is_ok = false;
        if (selectSSID.equals("")) {
            ToastUtils.showToast(this, getString(R.string.please_select), Toast.LENGTH_SHORT);
        } else if (!selectWifiType.equals("OPEN") && selectPwd.getText().toString().trim().equals("")) {
            ToastUtils.showToast(this, getString(R.string.input_wifi_pwd), Toast.LENGTH_SHORT);
        } else {
            is_ok = true;
        }
        return is_ok;
    }


    /**
     * Routes native replies, the delayed check trigger and the server check results; every branch
     * except a successful reply ends the progress dialog.
     */
    class MyHandler extends Handler {
        private MyHandler(Looper loop) {
            super(loop);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogUtil.e("DeviceSettingWifiActivity==msg.what", String.valueOf(msg.what));
            switch (msg.what) {
                case Contsts.JNIRESPONSECODE:
                    JniResponseBean response = (JniResponseBean) msg.obj;
                    // A session_status code of 0 repeats the set_param request; codes 6 and 402
                    // show device_user_error, and any other code shows device_conn_failure.
                    if (response.getType().equals("session_status")) {
                        if (response.getResponseCode() == 0) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    sentLocalInfoToDevice(deviceId,device_local_ip,device_local_port);
                                }
                            }).start();
                        } else if(response.getResponseCode() == 6 || response.getResponseCode() == 402){
                            dismissProgressDialog();
                            Toast.makeText(context, getString(R.string.device_user_error), Toast.LENGTH_SHORT).show();
                        }else {
                            dismissProgressDialog();
                            LogUtil.debugLog("DeviceSettingWifiActivity==msg.what = %d , code = %d , type = %s"
                                    , msg.what, response.getResponseCode(), response.getType());
                            Toast.makeText(context, getString(R.string.device_conn_failure), Toast.LENGTH_SHORT).show();
                        }

                    } else if ("set_param".equals(response.getType())) {
                        if (response.getResponseCode() == 0) {
                            LogUtil.debugLog(".... deviceid = 0111111===" + response);
                            String inputpwd = selectPwd.getText().toString().trim();
                            // The dialog stays open here; the try-connect broadcast handled in
                            // action decides what follows.
                            wiFiHelper.conn(selectSSID, inputpwd);
                        } else if(response.getResponseCode() == 6 || response.getResponseCode() == 402){
                            dismissProgressDialog();
                            Toast.makeText(context, getString(R.string.device_user_error), Toast.LENGTH_SHORT).show();
                        } else {
                            dismissProgressDialog();
                            LogUtil.debugLog("DeviceSettingWifiActivity==msg.what = %d , code = %d , type = %s"
                                    , msg.what, response.getResponseCode(), response.getType());
                            Toast.makeText(context, getString(R.string.device_conn_failure), Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                // Posted by action one second after a try-connect broadcast with result 200.
                case 1777:
                    showProgressDialog();
                    checkDeviceCode(deviceId);
                    break;
                case CHECK_SERIAL_FAIL_MSG:
                    dismissProgressDialog();
                    // The break sits inside the if so that only a string message skips the generic
                    // error below.
                    if (null != msg.obj && msg.obj instanceof String){
                        String m = (String)msg.obj;
                        Toast.makeText(context, m, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // no usable message text: fall through to the generic server error
                case CHECK_SERIAL_FAIL_ERROR:
                    dismissProgressDialog();
                    Toast.makeText(context, R.string.network_server, Toast.LENGTH_SHORT).show();
                    break;
                case CHECK_SERIAL_SUCCESS:
                    dismissProgressDialog();
                    // Passes the device id, credentials and the server's hasCode flag on, then
                    // finishes so this screen leaves the back stack.
                    Intent i = new Intent(context,AddDeviceActivity.class);
                    i.putExtra("startMode", 0);
                    i.putExtra("deviceid", deviceId);
                    i.putExtra("device_username", accountStr);
                    i.putExtra("device_password", passwordStr);
                    i.putExtra("hasCode",msg.arg1==1?true:false);
                    startActivity(i);
                    finish();
                    break;
            }
        }

    }

    /**
     * Only a pull-to-refresh starts a scan; load-more does nothing, and the method returns true
     * either way.
     */
    @Override
    public boolean onRefreshOrMore(DynamicListView listView, boolean isRefresh) {
        if (isRefresh) {
            showProgressDialog();
            mWifiManager.startScan();
            isScanSelf = true;
            // The list is emptied at once, and the rows return when the scan-results broadcast
            // arrives.
            data.clear();
            adapter.notifyDataSetChanged();
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // With Wi‑Fi not enabled the list is emptied and only a toast is shown; the
        // WIFI_STATE_CHANGED broadcast starts a scan once it is enabled.
        if (mWifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
            if (data != null) {
                data.clear();
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            Toast.makeText(this, R.string.wifi_closed, Toast.LENGTH_SHORT).show();
        } else {
            if (data != null) {
                // An empty list starts a fresh scan; otherwise the cached scan results are copied
                // in as they are, without the prefix filter used in action.
                if (data.size() == 0) {
                    showProgressDialog();
                    mWifiManager.startScan();
                    isScanSelf = true;
                } else {
                    data.clear();
                    data.addAll(mWifiManager.getScanResults());
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }


    /**
     * Lists the broadcast actions whose intents are passed to action.
     */
    @Override
    public List<String> getActions() {
        List<String> arrayList = new ArrayList<>();
        arrayList.add(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        arrayList.add(WifiManager.WIFI_STATE_CHANGED_ACTION);
        arrayList.add("com.longse.acesmart.trywificonn");
        return arrayList;
    }

    @Override
    public void action(String action, Intent intent, BroadcastReceiver broadcastReceiver) {
        LogUtil.debugLog("WifiChooseActivity##action = %s", action);
        if (intent == null) {
            return;
        }
        // Read for every action, but used only by the try-connect branch, where 200 counts as
        // success.
        int result = intent.getIntExtra("com.longse.acesmartresultKey", -1);
        // The error code is stored under an extra named after the action itself.
        int code = intent.getIntExtra(action, -1);
        if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
            LogUtil.debugLog("WifiChooseActivity##action =1111111111111 %s", action);
            // The dialog is closed only for scans this screen started.
            if (isScanSelf) {
                dismissProgressDialog();
                isScanSelf = false;
            }
            List<ScanResult> results = mWifiManager.getScanResults();

            // An empty or null result set leaves the current list unchanged.
            if (results != null && results.size() > 0) {
                data.clear();
                for (int i = 0; i < results.size(); i++) {
                    // Networks whose SSID starts with either prefix are left out of the selectable
                    // list.
                    if (!results.get(i).SSID.startsWith("HSIPC") && !results.get(i).SSID.startsWith("HSNVR")) {
                        data.add(results.get(i));
                    }
                }
                adapter.notifyDataSetChanged();
            }
        } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            // Every state change closes the dialog first; reaching the enabled state then reopens
            // it for a new scan.
            dismissProgressDialog();
            LogUtil.debugLog("WifiChooseActivity##action =22222222222 %s", action);
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
            // Any state other than enabled, including the default 0 when the extra is missing,
            // empties the list.
            if (WifiManager.WIFI_STATE_ENABLED == wifiState) {
                showProgressDialog();
                mWifiManager.startScan();
                isScanSelf = true;
            } else {
                data.clear();
                adapter.notifyDataSetChanged();
            }
        } else if ("com.longse.acesmart.trywificonn".equals(action)) {

            if (result == 200) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The one-second wait runs on its own thread so the main thread is not
                            // blocked before the check starts.
                            Thread.sleep(1*1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Message m = new Message();
                        m.what = 1777;
                        handler.sendMessage(m);
                    }
                }).start();
            } else {
                dismissProgressDialog();
                LogUtil.debugLog("WifiChooseActivity##action =3333333333 %s", action);
                // Codes other than the three listed close the dialog without any toast.
                switch (code) {
                    case Contsts.wifiConnectFaild:
                        Toast.makeText(this, R.string.connect_error, Toast.LENGTH_SHORT).show();
                        break;
                    case Contsts.wifiEnableFalseERROR:
                        Toast.makeText(this, R.string.wifi_closed, Toast.LENGTH_SHORT).show();
                        break;
                    case Contsts.wifiNoDeviceWiFi:
                        Toast.makeText(this, R.string.no_wifi, Toast.LENGTH_SHORT).show();
                        break;
                }
            }


        }
    }

}
