/*
 * Edits either a device's name or its password, chosen by the "info_type" extra: 0 for the name
 * and 1 for the password. The initial text, a DeviceNativeInfo and a LocalDevice are read from the
 * intent. The Finish button takes the trimmed text, rejects it if empty, shows progress and sends
 * it to DeviceControllerManager for a name or to DeviceNativeManager for a password. Results come
 * back through action(), keyed by broadcast action and result code. The password path has a second
 * step. A successful password action sends the same text, kept in contentEt, again as a device
 * setting.
 */
package com.vallenix.smartcam.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.base.AceContext;
import com.vallenix.smartcam.base.BaseActivity;
import com.vallenix.smartcam.bean.DeviceNativeInfo;
import com.vallenix.smartcam.bean.LocalDevice;
import com.vallenix.smartcam.managers.DeviceControllerManager;
import com.vallenix.smartcam.managers.DeviceNativeManager;
import com.vallenix.smartcam.utils.LogUtil;
import com.vallenix.smartcam.utils.ToastUtils;
import com.vallenix.smartcam.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceInfoActivity extends BaseActivity{
    private String content;
    private EditText edtView;
    /**
     * Stays -1 until it is read from the intent. It also indexes TITLE_CENTER_TEXT, so only 0 or 1
     * can be used. A value such as 2 would throw on the array lookup when the hint is built.
     */
    private int INFO_TYPE = -1;
    private final int BASE_TITLE_CENTER_TEXT = R.string.title_setting;
    /**
     * Index order follows the page tags below: the name label at 0 and the password label at 1.
     */
    private final int[] TITLE_CENTER_TEXT = new int[]
            {R.string.device_name,R.string.device_pwd};

    private TitleView titleView;
    public final static int DEVICE_NAME_SETTING_PAGE_TAG = 0;
    public final static int DEVICE_PWD_SETTING_PAGE_TAG = 1;
    /**
     * Trimmed text from the last Finish tap. action() reuses it for the follow-up password
     * setting.
     */
    private String contentEt;
    private Context context;
    private DeviceNativeInfo deviceNativeInfo;
    private LocalDevice deviceItem;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info);
        context = this;
        initView();
    }

    private void initView() {
        Intent intent = getIntent();
        INFO_TYPE = intent.getIntExtra("info_type", -1);
        content = intent.getStringExtra("device_info");
        // A "bundle" extra must be present, since both objects are read from it without a null
        // check.
        deviceNativeInfo = (DeviceNativeInfo) intent.getBundleExtra("bundle").getSerializable("deviceNativeInfo");
        deviceItem = (LocalDevice) intent.getBundleExtra("bundle").getParcelable("deviceItem");
        // The type check runs only after all extras are read, and it finishes the screen before
        // any view is touched.
        if (INFO_TYPE == -1) {
            finish();
            return;
        }
        titleView = (TitleView) findViewById(R.id.device_info_title);
        edtView = (EditText) findViewById(R.id.edt_view);
        // With INFO_TYPE 1, the hint is the input_user_setting_hint template filled with the
        // device_pwd label. The title below uses the same label.
        edtView.setHint(String.format(getString(R.string.input_user_setting_hint), getString(TITLE_CENTER_TEXT[INFO_TYPE])));
        titleView.setTitle(String.format(getString(R.string.title_setting), getString(TITLE_CENTER_TEXT[INFO_TYPE])));
        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        titleView.setTitleRightText(R.string.finish);
        titleView.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming means input made only of spaces counts as empty and gets the "null"
                // toast.
                contentEt = edtView.getText().toString().trim();
                switch (INFO_TYPE) {
                    case DEVICE_NAME_SETTING_PAGE_TAG://设备名称

                        if (!TextUtils.isEmpty(contentEt)) {
                            showProgressDialog();
                            //修改的前提：设备实体类不为空
                            if (deviceItem != null) {
                                //调用修改设备的名称
                                DeviceControllerManager.getInstance().setDeviceNameAction(deviceItem.getDeviceId(), contentEt);
                            }
                        } else {
                            ToastUtils.ToastMessage(context, getString(R.string.device_name_null));
                        }
                        break;

                    case DEVICE_PWD_SETTING_PAGE_TAG://设备密码
                        if (!TextUtils.isEmpty(contentEt)) {
                            // The password request is keyed by the device serial number, and it is
                            // only sent while deviceNativeInfo is present.
                            if (deviceNativeInfo != null) {
                                showProgressDialog();
                                DeviceNativeManager.getInstance().setDevicePassword(deviceNativeInfo.getSerialNum(), contentEt);
                            }
                        } else {
                            ToastUtils.ToastMessage(context, getString(R.string.device_psw_null));
                        }
                        break;
                }

            }
        });


        switch (INFO_TYPE) {
            case DEVICE_NAME_SETTING_PAGE_TAG:
                // The name field is filled in only when the caller passed a non-empty value.
                if (!TextUtils.isEmpty(content))
                    edtView.setText(content);
                break;

            case DEVICE_PWD_SETTING_PAGE_TAG:
                // The text class combined with the password variation masks the typed characters.
                edtView.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                if (!TextUtils.isEmpty(content)) {
                    edtView.setText(content);
                    // The cursor is placed after the prefilled password so that typing appends to
                    // it.
                    edtView.setSelection(content.length());
                }
                break;
        }
    }


    @Override
    public List<String> getActions() {
        // The three broadcast actions whose results action() handles on this screen.
        List<String> actions = new ArrayList<>();
        actions.add("com.longse.acesmart.setnadevpa");
        actions.add("com.longse.acesmart.setdevice");
        actions.add("com.longse.acesmart.setdevicepasswordaction");
        return actions;
    }

    @Override
    public void action(String action, Intent intent, BroadcastReceiver broadcastReceiver) {
        super.action(action, intent, broadcastReceiver);

        LogUtil.e("DeviceInfo==", action);
        // A missing result key gives -1, which matches no case, so nothing happens for that
        // broadcast.
        int result = intent.getIntExtra("com.longse.acesmartresultKey", -1);
        switch (result) {
            case 200://操作成功即200
                if (action.equals("com.longse.acesmart.setnadevpa")) {
                    dismissProgressDialog();
                    ToastUtils.ToastMessage(context, getString(R.string.successfully_set));
                    // Before closing, the shared AceContext.deviceInfoCanRefresh flag is raised.
                    AceContext.deviceInfoCanRefresh = true;
                    finish();
                } else if (action.equals("com.longse.acesmart.setdevice")) {
                    dismissProgressDialog();
                    LogUtil.e("deviceInfoActivity==contentEt", "successFully");
                    finish();
                }
                else if(action.equals("com.longse.acesmart.setdevicepasswordaction")){
                    // Follow-up step: the new password goes into a settings map under
                    // "devPassWord". It is sent with the serial number, user name and password
                    // currently held in deviceNativeInfo.
                    Map<String,Object> param=new HashMap<>();
                    param.put("devPassWord",contentEt);
                    DeviceNativeManager.getInstance().setDeviceSetting(deviceNativeInfo.getSerialNum(),deviceNativeInfo.getDevUserName(),deviceNativeInfo.getDevPassWord(),param);
                }
                break;

            case 404://服务器错误即404
                if (action.equals("com.longse.acesmart.setnadevpa")) {
                    dismissProgressDialog();
                    ToastUtils.ToastMessage(this, getResources().getString(R.string.network_server));
                } else if (action.equals("com.longse.acesmart.setdevice")) {
                    dismissProgressDialog();
                    ToastUtils.ToastMessage(this, getResources().getString(R.string.network_server));
                }
                else if (action.equals("com.longse.acesmart.setdevicepasswordaction")) {
                    dismissProgressDialog();
                    ToastUtils.ToastMessage(this, getResources().getString(R.string.network_server));
                }
                break;

            // A 601 result closes the progress dialog and shows the server toast for any of the
            // three actions.
            case 601://服务器网络不通即601
                dismissProgressDialog();
                ToastUtils.ToastMessage(this, getResources().getString(R.string.network_server));
                break;
            default:
                break;
        }
    }
}
