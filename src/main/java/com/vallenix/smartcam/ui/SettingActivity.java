/*
 * Shows and edits one camera's settings. The device is passed in through the launching Intent, and
 * its current settings are fetched from DeviceNativeManager whenever the screen is created,
 * resumed after the refresh flag was set, or pulled to refresh. Row clicks either send a change
 * through setDeviceSetting or switchJpush, or open a chooser or detail screen whose result comes
 * back in onActivityResult. Replies arrive as broadcasts in action(), keyed by action name and a
 * result code, and they update deviceData and redraw the rows through loadingDevicedata. Most
 * ImageView toggles hold their on/off state as drawable level 1 or 0.
 */
package com.vallenix.smartcam.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.base.AceContext;
import com.vallenix.smartcam.base.BaseActivity;
import com.vallenix.smartcam.base.Contsts;
import com.vallenix.smartcam.bean.DeviceNativeInfo;
import com.vallenix.smartcam.bean.LocalDevice;
import com.vallenix.smartcam.dialog.CatAlertDialog;
import com.vallenix.smartcam.managers.DeviceGroupManager;
import com.vallenix.smartcam.managers.DeviceNativeManager;
import com.vallenix.smartcam.utils.LogUtil;
import com.vallenix.smartcam.utils.ToastUtils;
import com.vallenix.smartcam.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Most rows share the onClick below; the title back button, the swipe refresh and the device name
 * row have their own listeners.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private DeviceNativeManager deviceNativeManager;
    /**
     * Last settings snapshot received from the device; null until the first successful getnadevpa
     * reply and replaced on each later getnadevpa or setnadevpa success.
     */
    private DeviceNativeInfo deviceData;
    private TitleView titleView;
    private ImageView alarm_switch;

    private TextView deviceName;
    private TextView deviceId;
    private TextView deviceDNameStr;
    private TextView deviceVersion;
    private TextView deviceType;
    private TextView language;
    private TextView mode;
    private TextView qingxidu;
    private TextView scheduleRecordTv;
    private TextView tfCardStatus;
    private TextView ableCapacity;
    private TextView devicePwd;
    private ImageView versionImg;
    private ImageView soundTipsCheck;
    private ImageView alertCheck;
    private ImageView moverecordCheck;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Device passed in as the "deviceitem" extra; its id, account and password are used for every
     * settings fetch.
     */
    private LocalDevice deviceItem;
    private String model;
    private String devicename;
    /**
     * Request code for every ListChooseActivity launch. onActivityResult then tells the choosers
     * apart by result code (the ListChooseActivity.DEVICE_*_TAG values), not by this value.
     */
    private final int request = 0x02CE;
    private View alarm_switch_layout;
    private View sensitivity_layout;
    private View sensitivity_layout_top_line;
    private View sensitivity_layout_top_bottom;
    /**
     * Reused for the parameters of onClick changes and of the TF format confirmation; onClick
     * clears it on entry, so each request carries only the keys put after that.
     */
    private Map<String, Object> setDeviceParam = new HashMap<>();
    private CatAlertDialog dialog;
    /**
     * True from a confirmed TF format until the next 200 reply or a setnadevpa 404, so the
     * setnadevpa success reply can show the card as empty.
     */
    private boolean FormatTFCard = false;
    private Context context;
    /**
     * Cleared by the format countdown timer and restored when it finishes; blocks reopening the
     * format dialog meanwhile.
     */
    private boolean isCanClick = true;
    /**
     * Set only when a switchJpush request succeeds, so backJpush returns a result only after a
     * real change.
     */
    private boolean isChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before setDeviceData, which writes into the TextViews that initView
        // looks up.
        setContentView(R.layout.activity_setting);
        deviceNativeManager = DeviceNativeManager.getInstance();
        context = this;
        initView();
        setDeviceData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Static flag shared across screens; this screen sets it when leaving, so the next
        // settings screen to resume fetches once and then clears it, and later resumes (returning
        // from choosers) don't refetch.
        if (AceContext.deviceInfoCanRefresh) {
            showProgressDialog();
            requestDeviceInfo();
            AceContext.deviceInfoCanRefresh = false;
        }
    }

    /**
     * Hands the alarm push switch state back to the caller as "jpush_status" (drawable level 1 on,
     * 0 off); without a successful toggle no result is set and the caller gets Android's default
     * cancelled result.
     */
    private void backJpush() {
        if (isChanged && alarm_switch != null) {
            Intent back = new Intent();
            back.putExtra("jpush_status", alarm_switch.getDrawable().getLevel());
            setResult(RESULT_OK, back);
        }
    }

    private void initView() {
        Intent intent = getIntent();
        // The screen needs this extra: deviceItem is dereferenced in the log call just below and
        // in every settings request.
        deviceItem = intent.getParcelableExtra("deviceitem");
        model = intent.getStringExtra("model");
        devicename = intent.getStringExtra("devicename");
        LogUtil.e("deviceItem====", deviceItem.toString());
        titleView = findViewById(R.id.setting_title);
        titleView.setTitle(R.string.setting);
        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Leaving by the title button sets the refresh flag, as onBackPressed does.
                AceContext.deviceInfoCanRefresh = true;
                backJpush();
                finish();
            }
        });
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.grid_swipe_refresh);
        // Moves the refresh spinner's end position 24dp down, converted to pixels for the screen;
        // at a density of 2.0 that is 48 pixels.
        swipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A pull only sends the request; the spinner is stopped in action() when the
                // getnadevpa reply arrives with code 200 or 404.
                requestDeviceInfo();
            }
        });
        deviceName = findViewById(R.id.device_name_str);
        deviceId = findViewById(R.id.device_id_str);
        deviceType = findViewById(R.id.device_type_str);
        deviceVersion = findViewById(R.id.device_version_str);
        language = findViewById(R.id.language_str);
        mode = findViewById(R.id.mode_str);
        qingxidu = findViewById(R.id.clarity_str);
        scheduleRecordTv = findViewById(R.id.schedule_record_str);
        tfCardStatus = findViewById(R.id.tf_card_status_str);
        ableCapacity = findViewById(R.id.able_capacity_str);
        devicePwd = findViewById(R.id.device_pwd_str);
        deviceDNameStr = findViewById(R.id.device_d_name_str);
        versionImg = findViewById(R.id.new_device_version_img);
        soundTipsCheck = findViewById(R.id.sound_tips_check);
        alertCheck = findViewById(R.id.alert_check);
        moverecordCheck = findViewById(R.id.moverecord_check);

        // The format confirmation dialog is built once here and only shown later from onClick.
        getCatDialog();

        soundTipsCheck.setOnClickListener(this);
        alertCheck.setOnClickListener(this);
        moverecordCheck.setOnClickListener(this);
        alarm_switch_layout = findViewById(R.id.alarm_switch_layout);
        sensitivity_layout = findViewById(R.id.sensitivity_layout);
        sensitivity_layout_top_line = findViewById(R.id.sensitivity_layout_top_line);
        sensitivity_layout_top_bottom = findViewById(R.id.sensitivity_layout_top_bottom);
        alarm_switch = findViewById(R.id.alarm_switch);

        // Starting state of the alarm push switch comes from the passed-in device, not from the
        // fetched settings: 1 means on, any other value off.
        if(deviceItem.getActive_check()==1){
            alarm_switch.setImageLevel(1);
        }else{
            alarm_switch.setImageLevel(0);
        }

        findViewById(R.id.device_version).setOnClickListener(this);
        findViewById(R.id.intent_setting).setOnClickListener(this);
        findViewById(R.id.choose_language).setOnClickListener(this);
        findViewById(R.id.choose_mode).setOnClickListener(this);
        findViewById(R.id.choose_clarity).setOnClickListener(this);
        findViewById(R.id.time_syn_img).setOnClickListener(this);
        findViewById(R.id.schedule_alert).setOnClickListener(this);
        findViewById(R.id.device_pwd).setOnClickListener(this);
        findViewById(R.id.tf_card_format_img).setOnClickListener(this);
        findViewById(R.id.schedule_record).setOnClickListener(this);
        findViewById(R.id.tf_card_status_lly).setOnClickListener(this);
        findViewById(R.id.able_capacity_lly).setOnClickListener(this);
        findViewById(R.id.sensitivity_layout).setOnClickListener(this);
        findViewById(R.id.alarm_switch).setOnClickListener(this);
        findViewById(R.id.device_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mode 0 passes the shown name and the device item; the password row uses mode 1
                // with deviceData instead.
                Contsts.startDeviceInfoActivity(context, 0, deviceName.getText().toString(), null, deviceItem);
            }
        });
    }

    /**
     * Shows the alarm switch row, the sensitivity row and its two divider lines only while motion
     * detection is on; loadingDevicedata calls this with the fetched motDetOn value.
     */
    private void motionSwitch(boolean open) {
        alarm_switch_layout.setVisibility(open ? View.VISIBLE : View.GONE);
        sensitivity_layout.setVisibility(open ? View.VISIBLE : View.GONE);
        sensitivity_layout_top_line.setVisibility(open ? View.VISIBLE : View.GONE);
        sensitivity_layout_top_bottom.setVisibility(!open ? View.GONE : View.VISIBLE);
    }

    // 格式化后30秒内不允许再次格式化
    private CountDownTimer timer = new CountDownTimer(30000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            isCanClick = false;
        }

        @Override
        public void onFinish() {
            isCanClick = true;
        }
    };

    /**
     * Two-button dialog: cancel only dismisses, and confirm starts the lockout timer and sends the
     * format request.
     */
    private void getCatDialog() {
        dialog = new CatAlertDialog(this);
        dialog.setActionNumber(2);
        dialog.setAlertContent(getResources().getString(R.string.are_you_sure_to_foramt_TFcard));
        dialog.setCompleteActionText(getResources().getString(R.string.ok));
        dialog.setCancelActionOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCompleteActionOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The lockout starts on confirm, before any reply, so a failed format still blocks
                // a retry for the countdown.
                timer.start();
                showProgressDialog();
                FormatTFCard = true;
                // The map was cleared by the onClick that opened the dialog, so this request
                // normally carries just the format key; deviceData is non-null here because that
                // onClick required it.
                setDeviceParam.put("tfCardFormat", true);
                DeviceNativeManager.getInstance().setDeviceSetting(deviceData.getSerialNum(), deviceData.getDevUserName(), deviceData.getDevPassWord(), setDeviceParam);
                Toast.makeText(SettingActivity.this, R.string.tf_tips, Toast.LENGTH_LONG).show();
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Every control routed here stays disabled until this screen's device info has loaded:
        // the static flag may be left true by another device, so deviceData is checked too.
        if (!AceContext.getDeviceInfo || deviceData == null) {
            ToastUtils.ToastMessage(this, getResources().getString(R.string.get_deviceinfo_failure));
            return;
        } else {
            setDeviceParam.clear();
        }
        switch (v.getId()) {
            //设备版本显示
            case R.id.device_version:
                Contsts.startDeviceVersionActivity(this, deviceData);

                return;
            //设置wifi
            case R.id.intent_setting:
                if (deviceItem != null) {
                    // Mode 3 with the device id; WiFi setup is handed to the add-device flow.
                    AddDeviceByNetActivity.startConnActivity(this, 3, deviceItem.getDeviceId());
                }
                break;
            //设置语言
            case R.id.choose_language:
                // Only "zh" and "eng" open the chooser, at rows 0 and 1; any other language value
                // does nothing.
                switch (deviceData.getPromptLang()) {
                    case "zh":
                        startChooseActivity(ListChooseActivity.DEVICE_LANGUAGE_TAG, 0);
                        break;
                    case "eng":
                        startChooseActivity(ListChooseActivity.DEVICE_LANGUAGE_TAG, 1);
                        break;
                }
                break;
            // 设置门模式
            case R.id.choose_mode:
                // Device scene mode to list position: 0 maps to 1, 1 to 2, and 2 to 0. The
                // DEVICE_MODE_TAG branch of onActivityResult reverses this mapping, and
                // loadingDevicedata uses the same one.
                switch (deviceData.getSceneMode()) {
                    case 0:
                        startChooseActivity(ListChooseActivity.DEVICE_MODE_TAG, 1);
                        break;
                    case 1:
                        startChooseActivity(ListChooseActivity.DEVICE_MODE_TAG, 2);
                        break;
                    case 2:
                        startChooseActivity(ListChooseActivity.DEVICE_MODE_TAG, 0);
                        break;
                }
                break;
            // 设置清晰度
            case R.id.choose_clarity:
                LogUtil.e("choose_clarity", String.valueOf(deviceData.getStreamMode()));
                // Stream mode to list row is reversed: 0 opens row 2, 1 row 1, 2 row 0.
                // onActivityResult and loadingDevicedata use the same reversal.
                switch (deviceData.getStreamMode()) {
                    case 0:
                        startChooseActivity(ListChooseActivity.DEVICE_CLARITY_TAG, 2);
                        break;
                    case 1:
                        startChooseActivity(ListChooseActivity.DEVICE_CLARITY_TAG, 1);
                        break;
                    case 2:
                        startChooseActivity(ListChooseActivity.DEVICE_CLARITY_TAG, 0);
                        break;
                }
                break;
            // 时间同步
            case R.id.time_syn_img:
                // deviceData was already checked at the top of onClick, so this return never fires
                // from here.
                if (deviceData == null) {
                    return;
                }
                showProgressDialog();
                long time = System.currentTimeMillis();
                // Raw offset leaves out daylight saving, so the device gets the standard offset of
                // the phone's zone.
                int zoneoffset = TimeZone.getDefault().getRawOffset();
                LogUtil.e("Setting==timeStamp==", String.valueOf(time) + "zoneoffset = " + zoneoffset);
                setDeviceParam.put("timeStamp", time);
                // Offset goes out in seconds: a zone at UTC+8 has a raw offset of 28800000 ms and
                // sends 28800; the timestamp stays in milliseconds.
                setDeviceParam.put("timeZone", (zoneoffset / 1000));
                DeviceNativeManager.getInstance().setDeviceSetting(deviceData.getSerialNum(), deviceData.getDevUserName(), deviceData.getDevPassWord(), setDeviceParam);
                break;
            // 报警计划
            case R.id.schedule_alert:
                if (deviceData != null) {
                    // The same screen serves both schedules: type 0 with the alarm schedule here,
                    // type 1 with the record schedule below.
                    Contsts.startScheduleAlertActivity(this, 0, deviceData.getScheduleAlarm(), deviceData);
                }
                break;
            // 录像计划
            case R.id.schedule_record:
                if (deviceData != null) {
                    Contsts.startScheduleAlertActivity(this, 1, deviceData.getScheduleRecord(), deviceData);
                }
                break;
            // 设备密码
            case R.id.device_pwd:
                Contsts.startDeviceInfoActivity(this, 1, devicePwd.getText().toString(), deviceData, null);
                break;
            // 提示音报警
            case R.id.sound_tips_check:
                showProgressDialog();
                // Sends the opposite of what the icon shows (level 1 sends false). The icon is not
                // flipped here; it is redrawn from the device's reply in action().
                if (soundTipsCheck.getDrawable().getLevel() == 1) {
                    setDeviceParam.put("configSound", false);
                    DeviceNativeManager.getInstance().setDeviceSetting(deviceData.getSerialNum(), deviceData.getDevUserName(), deviceData.getDevPassWord(), setDeviceParam);
                } else {
                    setDeviceParam.put("configSound", true);
                    DeviceNativeManager.getInstance().setDeviceSetting(deviceData.getSerialNum(), deviceData.getDevUserName(), deviceData.getDevPassWord(), setDeviceParam);
                }
                break;
            // 走动报警
            case R.id.alert_check:
                showProgressDialog();
                // Same pattern for motion detection; a successful reply that mentions motDetOn
                // triggers a full refetch, which also redraws the motion rows through
                // motionSwitch.
                if (alertCheck.getDrawable().getLevel() == 1) {
                    setDeviceParam.put("motDetOn", false);
                    DeviceNativeManager.getInstance().setDeviceSetting(deviceData.getSerialNum(), deviceData.getDevUserName(), deviceData.getDevPassWord(), setDeviceParam);
                } else {
                    setDeviceParam.put("motDetOn", true);
                    DeviceNativeManager.getInstance().setDeviceSetting(deviceData.getSerialNum(), deviceData.getDevUserName(), deviceData.getDevPassWord(), setDeviceParam);
                }
                break;
            //移动侦测灵敏度
            case R.id.sensitivity_layout:
                // Buckets the 0..10 sensitivity into three rows: 0-3 row 0, 4-7 row 1, 8-10 row 2,
                // anything else row 0. onActivityResult writes back 2, 5 or 8, one value inside
                // each bucket, so reopening marks the same row; for example choosing row 1 sends
                // 5, which falls in 4-7 and reopens as row 1.
                switch (deviceData.getMotDetSens()) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        startChooseActivity(ListChooseActivity.DEVICE_SENSITIVITY_TAG, 0);
                        break;
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        startChooseActivity(ListChooseActivity.DEVICE_SENSITIVITY_TAG, 1);
                        break;
                    case 8:
                    case 9:
                    case 10:
                        startChooseActivity(ListChooseActivity.DEVICE_SENSITIVITY_TAG, 2);
                        break;
                    default:
                        startChooseActivity(ListChooseActivity.DEVICE_SENSITIVITY_TAG, 0);
                        break;
                }
                break;
            // 变动录像
            case R.id.moverecord_check:
                showProgressDialog();
                // Same inverted send as the other toggles; a successful reply with motDetRecord
                // also causes a full refetch.
                if (moverecordCheck.getDrawable().getLevel() == 1) {
                    setDeviceParam.put("motDetRecord", false);
                    DeviceNativeManager.getInstance().setDeviceSetting(deviceData.getSerialNum(), deviceData.getDevUserName(), deviceData.getDevPassWord(), setDeviceParam);
                } else {
                    setDeviceParam.put("motDetRecord", true);
                    DeviceNativeManager.getInstance().setDeviceSetting(deviceData.getSerialNum(), deviceData.getDevUserName(), deviceData.getDevPassWord(), setDeviceParam);
                }
                break;

            //格式化TF卡
            case R.id.tf_card_format_img:
                // isCanClick is false while the format countdown runs; the dialog is not shown
                // twice if already open.
                if (isCanClick) {
                    if (dialog != null && !dialog.isShowing()) {
                        dialog.show();
                    }
                } else {
                    ToastUtils.ToastMessage(context, getString(R.string.not_repeat_format));
                }
                break;
            case R.id.alarm_switch:
                // The tag works as an in-flight guard: null or "0" means no request pending, "1"
                // blocks further taps until action() sets it back to "0" on a 200 or 404
                // switch_jpush reply.
                if (alarm_switch.getTag() == null || "0".equals(alarm_switch.getTag())) {
                    alarm_switch.setTag("1");
                    showProgressDialog();
                    // Unlike the other toggles, this icon is flipped at once, before the reply; a
                    // 404 reply flips it back.
                    if (alarm_switch.getDrawable().getLevel() == 1) {
                        alarm_switch.setImageLevel(0);
                        // 关闭
                        DeviceGroupManager.getInstance().switchJpush(deviceData.getSerialNum(), 0);
                    } else {
                        alarm_switch.setImageLevel(1);
                        // 开启
                        DeviceGroupManager.getInstance().switchJpush(deviceData.getSerialNum(), 1);
                    }
                    break;
                }
                break;
        }
    }

    /**
     * The tag goes out as the "type" extra; per the request field's comment, it comes back as the
     * result code that selects the branch in onActivityResult. The position marks the row to
     * preselect.
     */
    private void startChooseActivity(int resultCode, int defalutChoosePosition) {
        Intent i = new Intent(this, ListChooseActivity.class);
        i.putExtra("type", resultCode);
        i.putExtra("defaultChoosePosition", defalutChoosePosition);
        startActivityForResult(i, request);
    }

    private void setDeviceData() {
        // Fills the static rows from the launch extras: name from "devicename", type from "model",
        // id and account from deviceItem.
        if (deviceItem != null || model == null) {
            deviceName.setText(devicename);
            deviceId.setText(deviceItem.getDeviceId());
            deviceType.setText(model);
            deviceDNameStr.setText(deviceItem.getDeviceAccount());
        }
    }

    private void requestDeviceInfo() {
        // The reply comes back asynchronously as the getnadevpa broadcast; a session broadcast
        // (getsessionsuccess) also calls this again.
        deviceNativeManager.getDeviceSetting(deviceItem.getDeviceId(), deviceItem.getDeviceAccount(), deviceItem.getDevicePwd());
    }

    /**
     * Redraws every fetched row from one settings snapshot; a null snapshot leaves the screen
     * unchanged. Switch values with no case keep the row's previous text.
     */
    private void loadingDevicedata(DeviceNativeInfo info) {
        if (info == null) {
            return;
        } else {
            LogUtil.e("deviceInfo==", info.toString());
            //设备版本
            String firmVer = info.getFirmVer();
            if (firmVer.length() > 7) {
                String substring = firmVer.substring(0, 7) + "...";
                deviceVersion.setText(substring);
            } else {
                deviceVersion.setText(firmVer);
            }
            //获取语言参数
            switch (info.getPromptLang()) {
                case "zh":
                    language.setText(getResources().getStringArray(R.array.language_array)[0]);
                    break;
                case "eng":
                    language.setText(getResources().getStringArray(R.array.language_array)[1]);
                    break;
            }
            if (info.isConfigSound()) {
                soundTipsCheck.setImageLevel(1);
            } else {
                soundTipsCheck.setImageLevel(0);
            }
            // 模式
            switch (info.getSceneMode()) {
                case 0:
                    mode.setText(getResources().getStringArray(R.array.mode_array)[1]);
                    break;
                case 1:
                    mode.setText(getResources().getStringArray(R.array.mode_array)[2]);
                    break;
                case 2:
                    mode.setText(getResources().getStringArray(R.array.mode_array)[0]);
                    break;
            }
            // 清晰度
            switch (info.getStreamMode()) {
                case 0:
                    qingxidu.setText(getResources().getStringArray(R.array.clarity_array)[2]);
                    break;
                case 1:
                    qingxidu.setText(getResources().getStringArray(R.array.clarity_array)[1]);
                    break;
                case 2:
                    qingxidu.setText(getResources().getStringArray(R.array.clarity_array)[0]);
                    break;
            }
            // 走动报警
            if (info.isMotDetOn()) {
                alertCheck.setImageLevel(1);
                motionSwitch(true);
            } else {
                alertCheck.setImageLevel(0);
                motionSwitch(false);
            }
            // 变动录像
            if (info.isMotDetRecord()) {
                moverecordCheck.setImageLevel(1);
            } else {
                moverecordCheck.setImageLevel(0);
            }

            // TF卡状态
            switch (info.getTfCardStat()) {
                case 0:
                    tfCardStatus.setText(getString(R.string.tf_normal));
                    break;
                case 1:
                    tfCardStatus.setText(getString(R.string.tf_abnormal));
                    break;
                case 2:
                    tfCardStatus.setText(getString(R.string.tf_no_card));
                    break;
            }
            // TF卡可用容量
            String tfTotal = info.getTfCardTotalCap();
            String tfAvl = info.getTfCardAvlCap();
            LogUtil.e("tfTotaltfTotal==", tfTotal + "==" + tfAvl);
            // Capacities are shown as the strings received, for example available "12" and total
            // "32" give "12GB/32GB"; after a format action() copies the total into the available
            // value first.
            ableCapacity.setText(tfAvl + "GB" + "/" + tfTotal + "GB");
            // 设备密码
            devicePwd.setText(info.getDevPassWord());
        }
    }

    /**
     * 改变imageview显示
     */
    private void changedImgLevel(ImageView imageview) {
        // Flips a two-state icon: level 0 becomes 1 and 1 becomes 0.
        if (imageview != null) {
            int level = imageview.getDrawable().getLevel();
            imageview.setImageLevel(1 - level);
        }
    }

    @Override
    public List<String> getActions() {
        // Each of these actions is handled by name in action(); a broadcast for any other action
        // would not match a branch there.
        List<String> actions = new ArrayList<String>();
        actions.add("com.longse.acesmart.getnadevpa");
        actions.add("com.longse.acesmart.setnadevpa");
        actions.add("com.longse.acesmart.getsessionsuccess");
        actions.add("com.longse.acesmart.setdevice");
        actions.add("com.longse.acesmart.switch_jpush");
        return actions;
    }

    @Override
    public void action(String action, Intent intent, BroadcastReceiver broadcastReceiver) {
        super.action(action, intent, broadcastReceiver);
        LogUtil.e("Settingaction==", action);
        LogUtil.e(String.valueOf(intent.getIntExtra("com.longse.acesmartresultKey", -1)));
        // The result code comes from the Intent extra; a missing one reads as -1 and matches no
        // case, so the broadcast is ignored.
        switch (intent.getIntExtra("com.longse.acesmartresultKey", -1)) {
            // 返回成功
            case 200:
                if (action.equals("com.longse.acesmart.getnadevpa")) {
                    dismissProgressDialog();
                    swipeRefreshLayout.setRefreshing(false);
                    Bundle bundle = intent.getBundleExtra("responseDatakey");
                    if (bundle != null) {
                        // deviceData stays null until the first successful getnadevpa reply;
                        // onClick lets no row through before then.
                        deviceData = (DeviceNativeInfo) bundle.getSerializable("responseDatakey");
                        loadingDevicedata(deviceData);
                    }
                } else if (action.equals("com.longse.acesmart.getsessionsuccess")) {
                    // Once a session is reported, the settings are fetched again.
                    requestDeviceInfo();
                } else if (action.equals("com.longse.acesmart.setdevice")) {
                    LogUtil.e("successDeviceNamesuccessDeviceName==", "successDeviceName");
                    Bundle bundle = intent.getBundleExtra("responseDatakey");
                    if (bundle != null) {
                        String successDeviceName = bundle.getString("responseDatakey");
                        LogUtil.e("successDeviceNamesuccessDeviceName==", successDeviceName);
                        // An empty name leaves the current name in place; break leaves the switch,
                        // so the FormatTFCard reset below is skipped for this reply.
                        if (TextUtils.isEmpty(successDeviceName)) {
                            break;
                        }
                        deviceName.setText(successDeviceName);
                    }
                } else if (action.equals("com.longse.acesmart.setnadevpa")) {
                    LogUtil.e("设置设备成功");
                    Bundle bundle = intent.getBundleExtra("responseDatakey");
                    if (bundle != null) {
                        String deviceSetJson = bundle.getString("responseDatakey");
                        if (deviceSetJson == null) {
                            dismissProgressDialog();
                            return;
                        }
                        // parseParam builds the new snapshot from the reply's JSON, called on the
                        // current deviceData, which onClick guarantees is set before any change
                        // can be sent.
                        deviceData = deviceData.parseParam(deviceSetJson);
                        // Motion changes get a full refetch, and the progress dialog stays up
                        // until that getnadevpa reply dismisses it; other changes dismiss it here.
                        if (deviceSetJson.contains("motDetOn") || deviceSetJson.contains("motDetRecord")) {
                            requestDeviceInfo();
                        } else {
                            dismissProgressDialog();
                        }
                        // After a format the card is shown as empty by making available capacity
                        // equal to the total, without waiting for a refetch.
                        if (FormatTFCard) {
                            deviceData.setTfCardAvlCap(deviceData.getTfCardTotalCap());
                        }
                        loadingDevicedata(deviceData);
                    } else {
                        dismissProgressDialog();
                    }
                } else if ("com.longse.acesmart.switch_jpush".equals(action)) {
                    dismissProgressDialog();
                    // Only a successful toggle marks the switch as changed for backJpush; the
                    // image already shows the new state from onClick.
                    isChanged = true;
                    alarm_switch.setTag("0");
                }

                // Any 200 reply ends the format state, whatever its action.
                if (FormatTFCard) {
                    FormatTFCard = false;
                }
                break;

            case 404:
                dismissProgressDialog();
                if (action.equals("com.longse.acesmart.getnadevpa")) {
                    swipeRefreshLayout.setRefreshing(false);
                    // A failed fetch clears the shared flag that onClick checks, so every change
                    // row shows the failure toast until a later fetch sets it again.
                    AceContext.getDeviceInfo = false;
                    ToastUtils.ToastMessage(this, getResources().getString(R.string.network_server));
                } else if (action.equals("com.longse.acesmart.setnadevpa")) {
                    // A failed change request also ends the format state; the countdown from the
                    // dialog keeps running regardless.
                    if (FormatTFCard) {
                        FormatTFCard = false;
                    }
                    ToastUtils.ToastMessage(this, getResources().getString(R.string.network_server));
                } else if (action.equals("com.longse.acesmart.getsessionsuccess")) {
                    ToastUtils.ToastMessage(this, getResources().getString(R.string.network_server));
                } else if ("com.longse.acesmart.switch_jpush".equals(action)) {
                    // Reverses the immediate flip made in onClick and frees the guard tag, so the
                    // switch shows the old state and can be tapped again.
                    int level = alarm_switch.getDrawable().getLevel();
                    alarm_switch.setImageLevel(1 - level);
                    alarm_switch.setTag("0");
                }
                break;
            case 601:
                // Code 601 only shows the network toast; it does not dismiss the progress dialog
                // or stop the refresh spinner.
                ToastUtils.ToastMessage(this, getResources().getString(R.string.network_server));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.e("Setting==requestCode==", requestCode + ";" + resultCode + ";");
        // Every chooser uses this request code, so the chooser type is told apart by resultCode
        // below.
        if (requestCode == request) {
            // Missing position reads as -1; the mode and language branches then send nothing.
            int choosePosition = data.getIntExtra("choosePosition", -1);
            switch (resultCode) {
                //模式
                case ListChooseActivity.DEVICE_MODE_TAG:
                    // Each chooser result is sent in its own new map, not setDeviceParam, so
                    // earlier onClick keys are not resent.
                    Map<String, Object> param = new HashMap<>();
                    // Reverses the onClick mode mapping: row 0 sends scene mode 2, row 1 sends 0,
                    // row 2 sends 1.
                    if (choosePosition == 0) {
                        choosePosition = 2;
                    } else if (choosePosition == 1) {
                        choosePosition = 0;
                    } else if (choosePosition == 2) {
                        choosePosition = 1;
                    } else {
                        break;
                    }
                    showProgressDialog();
                    param.put("sceneMode", choosePosition);
                    DeviceNativeManager.getInstance().setDeviceSetting(deviceData.getSerialNum(), deviceData.getDevUserName(), deviceData.getDevPassWord(), param);
                    break;
                //语言
                case ListChooseActivity.DEVICE_LANGUAGE_TAG:
                    Map<String, Object> languageParam = new HashMap<>();
                    String language = "";
                    // Rows 0 and 1 map to the "zh" and "eng" codes that loadingDevicedata and
                    // onClick recognise.
                    if (choosePosition == 0) {
                        language = "zh";
                    } else if (choosePosition == 1) {
                        language = "eng";
                    } else {
                        break;
                    }
                    showProgressDialog();
                    languageParam.put("promptLang", language);
                    DeviceNativeManager.getInstance().setDeviceSetting(deviceData.getSerialNum(), deviceData.getDevUserName(), deviceData.getDevPassWord(), languageParam);
                    break;
                // 码流模式
                case ListChooseActivity.DEVICE_CLARITY_TAG:
                    Map<String, Object> stareamParam = new HashMap<>();
                    //高清
                    if (choosePosition == 0) {
                        choosePosition = 2;
                        //标清
                    } else if (choosePosition == 1) {
                        choosePosition = 1;
                        //流畅
                    } else if (choosePosition == 2) {
                        choosePosition = 0;
                    }
                    showProgressDialog();
                    stareamParam.put("streamMode", choosePosition);
                    DeviceNativeManager.getInstance().setDeviceSetting(deviceData.getSerialNum(), deviceData.getDevUserName(), deviceData.getDevPassWord(), stareamParam);
                    break;
                //移动侦测灵敏度
                case ListChooseActivity.DEVICE_SENSITIVITY_TAG:
                    Map<String, Object> stareamParams = new HashMap<>();
                    //低
                    if (choosePosition == 0) {
                        choosePosition = 2;
                        //中
                    } else if (choosePosition == 1) {
                        choosePosition = 5;
                        //高
                    } else if (choosePosition == 2) {
                        choosePosition = 8;
                    }
                    showProgressDialog();
                    stareamParams.put("motDetSens", choosePosition);
                    DeviceNativeManager.getInstance().setDeviceSetting(deviceData.getSerialNum(), deviceData.getDevUserName(), deviceData.getDevPassWord(), stareamParams);
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same result and refresh-flag steps as the title button.
        backJpush();
        AceContext.deviceInfoCanRefresh = true;
        finish();
    }
}
