/*
 * Collects the Wi-Fi password for the SSID passed in the launch intent, asks WiFiHelper to
 * connect, and reacts to the connection-result broadcast in action(). For APMODE and
 * SHAKE_SEARCH_MODE, a background thread then polls the native player library for LAN devices
 * until one matches serialNumber, the poll limit is reached, or the screen is destroyed. The
 * polling thread and the HTTP callbacks never touch views. They post codes to MyHandler on the
 * main looper, which dismisses the progress dialog and moves to the next step. The searchs list,
 * the volatile isSearch flag and searchTimes are shared between the polling thread and the
 * handler.
 */
package com.vallenix.smartcam.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.base.BaseActivity;
import com.vallenix.smartcam.base.Contsts;
import com.vallenix.smartcam.bean.LocalDevice;
import com.vallenix.smartcam.managers.WiFiHelper;
import com.vallenix.smartcam.utils.HTTPClient;
import com.vallenix.smartcam.utils.JniRequestUtils;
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
 * 输入wifi密码并连接。APMODE和SHAKE_SEARCH_MODE连接成功后搜索局域网设备：
 * SHAKE_SEARCH_MODE输入设备账号后预览，APMODE校验序列号后跳转AddDeviceActivity；
 * 其他模式跳转TipsActivity。
 */
public class InputWifiPwdActivity extends BaseActivity {
    /**
     * Any startMode other than APMODE or SHAKE_SEARCH_MODE, KEYMODE included, skips the LAN search
     * and goes to TipsActivity after connecting.
     */
    public static final int APMODE = 1;
    public static final int KEYMODE = 2;
    public static final int SHAKE_SEARCH_MODE = 3;
    /**
     * Result codes that checkDeviceCode posts to MyHandler.
     */
    private static final int CHECK_SERIAL_FAIL_MSG = 0x010e;
    private static final int CHECK_SERIAL_FAIL_ERROR = 0x0061;
    private static final int CHECK_SERIAL_SUCCESS = 0x015e;//查询成功.
    /**
     * Outcome codes that the polling thread posts to MyHandler.
     */
    public static final int SEARCHSUCCESS = 10000;
    public static final int SEARCHFAILURE = 10001;
    private TextView showSSID;
    private EditText inputPwd;
    private String ssid = "";
    private String wifiType = "";
    private String serialNumber;//设备序列号
    /**
     * Stays APMODE when the launching intent carries no "startMode" extra.
     */
    private int startMode = APMODE;
    private WiFiHelper wiFiHelper;
    /**
     * Replaced wholesale by the polling thread whenever a poll returns data; after a match, the
     * handler and the account popup read the matched device at index 0.
     */
    private List<LocalDevice> searchs = new ArrayList<>();
    /**
     * Volatile because the polling thread reads it while the main thread clears it in onDestroy.
     */
    private volatile boolean isSearch = true;
    private TextView locaPreview;
    private TextView canclePreview;
    private TextView accountTitle;
    private EditText deviceAccount;
    private EditText devicePwd;
    /**
     * Incremented once per poll by the polling thread; the handler resets it to 0 on both outcomes
     * so a later search gets the full poll budget.
     */
    private int searchTimes = 0;
    private MyHandler handler;

    /**
     * The extra keys written here must match those read back in getIntentData.
     */
    public static void startInputWifiAvtivity(Context ctx, String ssid, String wifiType, int startMode, String serialNumber){
        Intent intent = new Intent(ctx, InputWifiPwdActivity.class);
        intent.putExtra("ssid", ssid);
        intent.putExtra("wifiType", wifiType);
        intent.putExtra("startMode",startMode);
        intent.putExtra("serial",serialNumber);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        setContentView(R.layout.activity_input_wifi_pwd);
        TitleView titleView = (TitleView) findViewById(R.id.title);
        titleView.setTitle(R.string.password_required);
        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleView.setRightTextVisibility(View.VISIBLE);
        titleView.setTitleRightText(R.string.add);
        titleView.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The password is trimmed, so whitespace-only input is rejected as empty; the
                // progress dialog stays up until action() or MyHandler dismisses it.
                String password = inputPwd.getText().toString().trim();
                if(checkInputPwd(password)) {
                    showProgressDialog();
                    wiFiHelper.conn(ssid, password);
                }
            }
        });
        initWdget();
    }

    /**
     * Returns true only for a non-empty string and shows the password hint toast otherwise.
     */
    private boolean checkInputPwd(String inputPwd) {
        boolean checkFlag = false;
        if(inputPwd.equals("")) {
            ToastUtils.showToast(this, getResources().getString(R.string.password_hint), Toast.LENGTH_SHORT);
        } else {
            checkFlag = true;
        }
        return checkFlag;
    }

    /**
     * Posts exactly one handler message per request. Code 0 gives CHECK_SERIAL_SUCCESS with arg1
     * set from the boolean "data", so {"code":0,"data":true} gives arg1=1. A non-zero code with a
     * non-empty "msg" gives CHECK_SERIAL_FAIL_MSG carrying that text. Network errors, bad JSON or
     * an empty msg give CHECK_SERIAL_FAIL_ERROR.
     */
    public void checkDeviceCode(String serial){
        Map<String,String> params = new HashMap<>();
        params.put("device_id",serial);
        new HTTPClient(1, "http://www.camserver.example/common/account/checkDevice", params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtil.debugLog("checkDevice onerror : "+(e==null?id+"":e.getMessage()));
                handler.sendEmptyMessage(CHECK_SERIAL_FAIL_ERROR);
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtil.debugLog("QRActivity##checkDeviceCode response = "+response);
                try {
                    JSONObject json = new JSONObject(response);
                    if (json != null) {
                        final int code = json.optInt("code");
                        if (code == 0) {
                            boolean hasCode = json.optBoolean("data");
                            Message m = Message.obtain();
                            m.what = CHECK_SERIAL_SUCCESS;
                            m.arg1 = hasCode ? 1:0;
                            handler.sendMessage(m);
                        } else {
                            // getString throws when "msg" is absent; the catch below turns that
                            // into CHECK_SERIAL_FAIL_ERROR.
                            String msg = json.getString("msg");
                            if(!TextUtils.isEmpty(msg)) {
                                Message m = Message.obtain();
                                m.what = CHECK_SERIAL_FAIL_MSG;
                                m.obj = msg;
                                handler.sendMessage(m);
                            }else{
                                handler.sendEmptyMessage(CHECK_SERIAL_FAIL_ERROR);
                            }
                        }
                    }else{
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
     * Builds a new full-screen popup on every call and rebinds the popup view fields to it; it is
     * focusable so the account and password fields can take keyboard input.
     */
    private PopupWindow getAccountPop() {
        View view = LayoutInflater.from(this).inflate(R.layout.previewinput_dialog, null);
        final PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        locaPreview = (TextView) view.findViewById(R.id.localPreview);
        canclePreview = (TextView) view.findViewById(R.id.localpre_cancle);
        accountTitle = (TextView) view.findViewById(R.id.accountTitle);
        deviceAccount = (EditText) view.findViewById(R.id.localaccount);
        devicePwd = (EditText) view.findViewById(R.id.localpwd);
        // Gives the password field the same font as the account field.
        devicePwd.setTypeface(deviceAccount.getTypeface());
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(false);
        pop.setFocusable(true);
        locaPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pop != null && pop.isShowing()) {
                    pop.dismiss();
                }
                // Nothing happens without a found device. Otherwise both fields must be non-empty,
                // and the credentials are stored on the device at index 0 (the serial match)
                // before preview starts and this screen closes. The popup is already dismissed at
                // this point, so an empty field only shows a toast.
                if(searchs.size() > 0){
                    String deviceAcc = deviceAccount.getText().toString().trim();
                    String devicePassword = devicePwd.getText().toString().trim();
                    if (!deviceAcc.equals("") && !devicePassword.equals("")) {
                        searchs.get(0).setDeviceAccount(deviceAcc);
                        searchs.get(0).setDevicePwd(devicePassword);
                        CommonPlayerActivity.starter(InputWifiPwdActivity.this, searchs.get(0), null);
                        InputWifiPwdActivity.this.finish();
                    } else {
                        ToastUtils.showToast(InputWifiPwdActivity.this, getResources().getString(R.string.device_account), Toast.LENGTH_SHORT);
                    }
                }
            }
        });
        canclePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pop != null && pop.isShowing())
                    pop.dismiss();
            }
        });
        return pop;
    }
    /**
     * Sends the SSID, password and encode type as a cmd_set_param request through the native
     * library, addressed by the device's id and including its local IP and port.
     */
    private void sentLocalInfoToDevice(LocalDevice device, String pwd) {
        Map<String, Object> params = new HashMap<>();
        params.put("cmd", "cmd_set_param");
        params.put("ssid", ssid);
        params.put("password", pwd);
        params.put("encodeType", wifiType);
        params.put("dev_local_ip", device.getDeviceIp());
        params.put("dev_local_port", device.getDevicePort());
        params.put("device_id", device.getDeviceId());
        NativeMediaPlayer.JniSendLocalJsonReqToPlatformV2(device.getDeviceId(), JniRequestUtils.getRequestToJni(params));
        System.out.println(".... deviceid = " + device.getDeviceId());
    }
    /**
     * Must run before initWdget, which puts ssid into the prompt text.
     */
    private void getIntentData() {
        Intent inte = getIntent();
        ssid = inte.getStringExtra("ssid");
        wifiType = inte.getStringExtra("wifiType");
        startMode = inte.getIntExtra("startMode", APMODE);
        serialNumber = inte.getStringExtra("serial");
    }

    private void initWdget() {
        showSSID = (TextView) findViewById(R.id.showssid);
        inputPwd = (EditText) findViewById(R.id.inputpwd);
        // The prompt is input_first + quoted SSID + input_sec, e.g. for SSID Home the middle part
        // reads "Home" with its quotes.
        String ssidtip = getResources().getString(R.string.input_first) + "\"" + ssid + "\"" + getResources().getString(R.string.input_sec);
        showSSID.setText(ssidtip);
        wiFiHelper = new WiFiHelper(this);
        // Created on the onCreate thread's looper, so messages from the polling thread and the
        // HTTP callbacks are handled on the UI thread.
        handler = new MyHandler(Looper.myLooper());
    }

    /**
     * action() only reacts to this one action string.
     */
    @Override
    public List<String> getActions() {
        List<String> actions = new ArrayList<>();
        actions.add("com.longse.acesmart.trywificonn");
        return actions;
    }

    @Override
    protected void onDestroy() {
        // Stops the polling thread at its next flag check. Pending messages are also dropped, so
        // no popup or activity launch happens after destruction.
        isSearch = false;
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void searchLocalDevices() {
        // Cleared here because the polling thread only reassigns the list when a poll returns
        // data.
        searchs.clear();
        System.out.println("777777777777777777777777777");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Empties the native device list before the first poll so earlier entries are not
                // reported.
                NativeMediaPlayer.JniDeleteAllLocalDevices();
                // The loop ends only when isSearch turns false, which happens on a serial match, at
                // the poll limit or when the screen is destroyed.
                while (isSearch) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Checked again after the sleep so that destruction during the sleep ends the
                    // loop before another native call.
                    if (!isSearch) {
                        break;
                    }
                    String deviceDetail = NativeMediaPlayer.JniGetLocalDevices();
                    if(!TextUtils.isEmpty(deviceDetail)) {
                        System.out.println("6666666666deviceDetail is "+deviceDetail);
                        // asyncDevice returns an empty list for malformed data, so such a poll
                        // clears searchs.
                        searchs = asyncDevice(deviceDetail);
                    }
                    searchTimes++;
                    if (searchs.size() > 0) {
                        // The loop breaks right after reordering, so iteration never continues
                        // over the modified list.
                        for(LocalDevice localDevice:searchs){
                            if(serialNumber!=null && serialNumber.equals(localDevice.getDeviceId())){
                                // the matched device goes first: the handler reads searchs.get(0)
                                searchs.remove(localDevice);
                                searchs.add(0, localDevice);
                                isSearch = false;
                                Message m = new Message();
                                m.what = SEARCHSUCCESS;
                                handler.sendMessage(m);
                                break;
                            }
                        }
                        // Runs whenever searchs holds entries, match or not.
                        NativeMediaPlayer.JniDeleteAllLocalDevices();
                    }
                    // The loop sleeps 200 ms per poll, so 750 polls means at least 750 × 200 ms =
                    // 150 s before failure is reported. Equality works because searchTimes grows
                    // by exactly one per iteration.
                    if(searchTimes==750){
                        isSearch = false;
                        Message m = new Message();
                        m.what = SEARCHFAILURE;
                        handler.sendMessage(m);
                        break;
                    }
                }
            }
        }).start();
    }

    /**
     * Expects {"devices":[{"device_id","dev_local_ip","dev_local_port"}...]}. Missing fields
     * become "" or 0. A missing array or malformed JSON is caught and yields the entries parsed
     * before the failure, possibly none.
     */
    protected List<LocalDevice> asyncDevice(String deviceDetail) {
        List<LocalDevice>search = new ArrayList<>();
        try{
            JSONObject json = new JSONObject(deviceDetail);
            JSONArray array = json.getJSONArray("devices");
            for(int i = 0; i < array.length(); i++){
                LocalDevice device = new LocalDevice();
                JSONObject jo = array.getJSONObject(i);
                device.setDeviceId(jo.optString("device_id"));
                device.setDeviceIp(jo.optString("dev_local_ip"));
                device.setDevicePort(jo.optInt("dev_local_port"));
                search.add(device);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return search;
    }

    @Override
    public void action(String action, Intent intent, BroadcastReceiver broadcastReceiver) {
        super.action(action, intent, broadcastReceiver);
        LogUtil.debugLog("DeviceSettingWifiActivity##action = %s", action);
        if (intent == null)
            return;
        // A result of 200 means the connection succeeded; on failure, the reason code is read from
        // an extra keyed by the action name itself.
        int result = intent.getIntExtra("com.longse.acesmartresultKey", -1);
        int code = intent.getIntExtra(action, -1);
        if ("com.longse.acesmart.trywificonn".equals(action)) {
            if (result == 200) {
                // The progress dialog stays open through the search and is dismissed by MyHandler.
                if(startMode == APMODE || startMode == SHAKE_SEARCH_MODE) {
                    isSearch = true;
                    searchLocalDevices();
                }else{
                    dismissProgressDialog();
                    TipsActivity.startTipsActivity(this, ssid, inputPwd.getText().toString().trim(), wifiType,serialNumber);
                    this.finish();
                }
            } else {
                dismissProgressDialog();
                // Codes not listed just close the dialog without a toast.
                switch (code){
                    case Contsts.wifiNoDeviceWiFi:
                        Toast.makeText(this, R.string.no_wifi, Toast.LENGTH_SHORT).show();
                        break;
                    case Contsts.wifiEnableFalseERROR:
                        Toast.makeText(this, R.string.wifi_closed, Toast.LENGTH_SHORT).show();
                        break;
                    case Contsts.wifiConnectFaild:
                        Toast.makeText(this, R.string.connect_error, Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }
    }

    /**
     * Runs each step on the main thread and dismisses the progress dialog before acting on the
     * message.
     */
    class MyHandler extends Handler{

        private MyHandler(Looper looper){
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case SEARCHSUCCESS:
                    dismissProgressDialog();
                    searchTimes = 0;
                    // SHAKE_SEARCH_MODE asks for the device account locally; other modes check the
                    // serial number with the server first.
                    if (startMode == SHAKE_SEARCH_MODE) {
                        getAccountPop().showAtLocation(showSSID, Gravity.CENTER, 0, 0);
                    } else {
                        showProgressDialog();
                        checkDeviceCode(serialNumber);
                    }
                    break;
                case SEARCHFAILURE:
                    dismissProgressDialog();
                    ToastUtils.showToast(InputWifiPwdActivity.this, InputWifiPwdActivity.this.getString(R.string.select_no_device), Toast.LENGTH_SHORT);
                    searchTimes = 0;
                    break;
                case CHECK_SERIAL_SUCCESS:
                    dismissProgressDialog();
                    // searchs.get(0) is the device the polling thread moved to the front on a
                    // serial match; arg1 carries the server's boolean as 1 or 0.
                    AddDeviceActivity.startAddDeviceActivity(InputWifiPwdActivity.this, serialNumber,1,searchs.get(0).getDeviceIp(),searchs.get(0).getDevicePort(),msg.arg1==1?true:false);
                    finish();
                    break;
                case CHECK_SERIAL_FAIL_MSG:
                    dismissProgressDialog();
                    if(msg.obj!=null && msg.obj instanceof String){
                        String m = (String)msg.obj;
                        Toast.makeText(InputWifiPwdActivity.this, m, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // 没有消息内容时按网络错误处理
                case CHECK_SERIAL_FAIL_ERROR:
                    dismissProgressDialog();
                    Toast.makeText(InputWifiPwdActivity.this, R.string.network_server, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    }
}
