/*
 * Collects what is needed to add a device to the account. It then either binds the device to a
 * chosen group or, in mode 1, passes local credentials on to the Wi-Fi setup screen. Launch extras
 * choose the mode (0, 1, or the default 2), prefill the serial and decide whether a verify-code
 * field is shown. onCreate hides rows by mode and, outside mode 1, asks DeviceGroupManager for the
 * group list. Replies come back through action(), which fills the list, fetches it again after a
 * group is created, and after a successful bind sends the phone's time and zone to the device
 * before closing.
 */
package com.vallenix.smartcam.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.adapter.AddDeviceGroupAdapter;
import com.vallenix.smartcam.base.BaseActivity;
import com.vallenix.smartcam.bean.CateItem;
import com.vallenix.smartcam.managers.DeviceGroupManager;
import com.vallenix.smartcam.managers.DeviceNativeManager;
import com.vallenix.smartcam.utils.LogUtil;
import com.vallenix.smartcam.view.TitleView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Screen state lives in fields: the inputs are read and trimmed on each confirm, and the values
 * they yield are kept so that replies arriving later can reuse them.
 */
public class AddDeviceActivity extends BaseActivity implements OnClickListener {

    private EditText input_serial;
    private EditText input_device_name;
    private EditText input_device_account;
    private EditText input_device_password;
    private TextView device_group_name;
    private ListView group_listview;
    private Context context;
    /**
     * The adapter is given this same list object, so action() must clear and refill it in place
     * rather than assign a new list.
     */
    private List<CateItem> datas = new ArrayList<CateItem>();
    private AddDeviceGroupAdapter adapter;
    private String deviceName;
    private String serialNumber;
    private String deviceAccount;
    private String devicePassword;
    private String newGroupName;
    /**
     * Set to an empty string when no verify field is shown, so bindDevice gets a non-null code in
     * both cases.
     */
    private String verifyCode;
    private Intent intent;
    /**
     * 2 is the value when no mode extra is sent. On confirm, 1 forwards to Wi-Fi setup, 0 binds
     * with serial and credentials from extras, and any other value binds from the typed fields.
     */
    private int startMode = 2;
    private String localIp = "";
    private int localPort = 0;
    /**
     * Serial used for the bind, kept because the bind and session replies send the time setting to
     * this same device.
     */
    private String serialStr;
    private Dialog createGroupDialog;
    private EditText editTextDeviceVerify;
    private boolean hasCode = false;
    private View input_device_verify_layout;
    private View line;
    /**
     * Created along with the activity, so runnables posted to it run on the UI thread, where the
     * toast and finish() are called.
     */
    private Handler handler = new Handler();

    /**
     * No startMode extra is put, so the screen opens in mode 2. A null ctx makes this call do
     * nothing.
     */
    public static void startAddDeviceActivity(Context ctx, String serialNumber, boolean hasCode) {
        if (ctx != null) {
            Intent intent = new Intent(ctx, AddDeviceActivity.class);
            intent.putExtra("defText", serialNumber);
            intent.putExtra("hasCode", hasCode);
            ctx.startActivity(intent);
        }
    }

    /**
     * A null defText becomes an empty string, so onCreate skips the serial length checks and shows
     * no length toast.
     */
    public static void startAddDeviceActivity(Context ctx, String defText, int startMode, String localIp, int devicePort, boolean hasCode) {
        if (defText == null) {
            defText = "";
        }
        Intent i = new Intent(ctx, AddDeviceActivity.class);
        i.putExtra("defText", defText);
        i.putExtra("startMode", startMode);
        i.putExtra("localIp", localIp);
        i.putExtra("devicePort", devicePort);
        i.putExtra("hasCode", hasCode);
        ctx.startActivity(i);

    }

    /**
     * Same as the overload above but without hasCode, so onCreate reads it as false and hides the
     * verify field.
     */
    public static void startAddDeviceActivity(Context ctx, String defText, int startMode, String localIp, int devicePort) {
        if (defText == null) {
            defText = "";
        }
        Intent i = new Intent(ctx, AddDeviceActivity.class);
        i.putExtra("defText", defText);
        i.putExtra("startMode", startMode);
        i.putExtra("localIp", localIp);
        i.putExtra("devicePort", devicePort);
        ctx.startActivity(i);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device);
        context = this;
        TitleView titleView = (TitleView) findViewById(R.id.title);
        titleView.setTitle(R.string.add_device);
        titleView.setTitleRightText(R.string.ok_str);
        titleView.setLeftButtonOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setRightTextOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The verify code is checked before anything else; its field is only visible when
                // hasCode is true.
                if (hasCode) {
                    verifyCode = editTextDeviceVerify.getText().toString().trim();
                    if (TextUtils.isEmpty(verifyCode)) {
                        Toast.makeText(AddDeviceActivity.this, R.string.input_hint_dev_verify, Toast.LENGTH_SHORT).show();
                        editTextDeviceVerify.requestFocus();
                        return;
                    }
                } else {
                    verifyCode = "";
                }


                // Mode 1 does not bind here. It only checks account and password, hands them to
                // the Wi-Fi setup screen with the local address and serial, then closes this
                // screen.
                if (startMode == 1) {
                    deviceAccount = input_device_account.getText().toString().trim();
                    if (TextUtils.isEmpty(deviceAccount)) {
                        Toast.makeText(AddDeviceActivity.this, R.string.please_input_device_account, Toast.LENGTH_SHORT).show();
                        input_device_account.requestFocus();
                        return;
                    }
                    devicePassword = input_device_password
                            .getText().toString().trim();
                    if (TextUtils.isEmpty(devicePassword)) {
                        Toast.makeText(AddDeviceActivity.this,
                                R.string.please_input_device_password,
                                Toast.LENGTH_SHORT).show();
                        input_device_password.requestFocus();
                        return;
                    }
                    Intent inte = new Intent(
                            context,
                            DeviceSettingWifiActivity.class);
                    // The port arrives under the devicePort extra but is passed on under the
                    // localPort key.
                    inte.putExtra("localIp", localIp);
                    inte.putExtra("localPort", localPort);
                    inte.putExtra("deviceId", serialNumber);
                    inte.putExtra("device_username", deviceAccount);
                    inte.putExtra("device_password", devicePassword);
                    startActivity(inte);
                    finish();
                } else {
                    // Every other mode validates and binds through bindAction().
                    bindAction();
                }
            }
        });
        input_device_verify_layout = findViewById(R.id.input_device_verify_layout);
        line = findViewById(R.id.line);

        editTextDeviceVerify = (EditText) findViewById(R.id.input_device_verify);
        input_serial = (EditText) findViewById(R.id.input_serial);
        input_device_name = (EditText) findViewById(R.id.input_device_name);
        input_device_account = (EditText) findViewById(R.id.input_device_account);
        input_device_password = (EditText) findViewById(R.id.input_device_password);
        findViewById(R.id.choose_group).setOnClickListener(this);
        device_group_name = (TextView) findViewById(R.id.device_group_name);
        group_listview = (ListView) findViewById(R.id.group_listview);
        // Built once up front; addGroup() builds it again only if this field is null.
        createGroupDialog = getDialog();
        intent = getIntent();
        if (intent != null && intent.hasExtra("defText")) {
            serialNumber = intent.getStringExtra("defText");
        }

        // Mode 1 only hands the account on; the verify code is asked where the bind happens (mode 0).
        hasCode = intent.getBooleanExtra("hasCode", false) && intent.getIntExtra("startMode", 2) != 1;

        // The divider and the verify row both follow hasCode, so they show only when a code is
        // required and the mode is not 1.
        line.setVisibility(hasCode ? View.VISIBLE : View.GONE);
        input_device_verify_layout.setVisibility(hasCode ? View.VISIBLE : View.GONE);

        // Read after hasCode, but that expression reads the mode extra itself, so this order does
        // not change its result.
        startMode = intent.getIntExtra("startMode", 2);
        localIp = intent.getStringExtra("localIp");
        localPort = intent.getIntExtra("devicePort", 0);
        if (intent != null && intent.hasExtra("defText")) {
            String defText = intent.getStringExtra("defText");
            if (!TextUtils.isEmpty(defText)) {
                // Worked example: a 13-character text is kept as it is. A 20-character text keeps
                // its last 14 characters (substring 6 to 20). Text of 1 to 12 characters shows a
                // length error and leaves the serial field unfilled.
                if ((defText != null && defText.length() > 12)) {
                    if (defText.length() == 13) {
                        serialNumber = defText;
                    } else {
                        serialNumber = defText.substring(defText.length() - 14, defText.length());
                    }
                    if (!TextUtils.isEmpty(serialNumber)) {
                        input_serial.setText(serialNumber);
                        input_serial.setSelection(serialNumber.length());
                        input_serial.requestFocus();
                    }
                } else if (defText != null && defText.length() < 13) {
                    Toast.makeText(this, R.string.lengthError, Toast.LENGTH_SHORT).show();
                }
            }
        }
        // Mode 0 hides the serial, account and password rows, since bindAction takes those from
        // extras. Mode 1 and any value other than 0 or 2 hide the name and group rows and the
        // list.
        if (startMode == 2) {
            titleView.setTitle(R.string.add_device);
        } else if (startMode == 0) {
            titleView.setTitle(R.string.add_device);
            ((View) input_serial.getParent()).setVisibility(View.GONE);
            ((View) input_device_account.getParent())
                    .setVisibility(View.GONE);
            ((View) input_device_password.getParent())
                    .setVisibility(View.GONE);
        } else {
            titleView.setTitle(R.string.device_info_title);
            ((View) input_device_name.getParent()).setVisibility(View.GONE);
            ((View) device_group_name.getParent()).setVisibility(View.GONE);
            group_listview.setVisibility(View.INVISIBLE);

        }
        // choose() only updates the label; the selected index itself is read back from the adapter
        // in bindAction().
        adapter = new AddDeviceGroupAdapter(this, datas, new AddDeviceGroupAdapter.ChooseListener() {
            @Override
            public void choose(int position) {
                // Positions outside the current datas are ignored, so the label never reads past
                // the list.
                if (position >= 0 && position < datas.size()) {
                    device_group_name.setText(datas.get(position)
                            .getCateName());
                }
            }

            @Override
            public void addGroup() {
                if (createGroupDialog == null) {
                    createGroupDialog = getDialog();
                }
                createGroupDialog.show();
            }
        });
        group_listview.setAdapter(adapter);
        // Mode 1 never binds, so it skips the group fetch. The progress shown here is dismissed by
        // the list reply, whether it succeeds or fails.
        if (startMode != 1) {
            showProgressDialog();
            // This action string is the one action() matches the reply against.
            DeviceGroupManager.getInstance().getDeviceGroupList("com.longse.acesmart.getdevicegrouplistadddevpage");
        }
    }

    /**
     * Builds the create-group dialog. Its yes button rejects empty names and names already in
     * datas before asking the server to create the group.
     */
    private Dialog getDialog() {
        View v = View.inflate(AddDeviceActivity.this,
                R.layout.add_group_dialog_layout, null);
        final EditText newGroupNameEdt = (EditText) v
                .findViewById(R.id.dialog_edt);
        TextView cancelButton = (TextView) v.findViewById(R.id.cancel_button);
        TextView yesButton = (TextView) v.findViewById(R.id.yes_button);
        TextView dialogTop = (TextView) v.findViewById(R.id.dialog_top);
        dialogTop.setText(R.string.add_group_dialog);
        final Dialog dialog = new Dialog(AddDeviceActivity.this,
                R.style.dialog_notitle);
        dialog.setContentView(v);
        dialog.setCanceledOnTouchOutside(false);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        yesButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                newGroupName = newGroupNameEdt.getText()
                        .toString().trim();
                if (!TextUtils.isEmpty(newGroupName)) {
                    if (datas != null) {
                        // The match is exact and case-sensitive, so a name that differs only in
                        // case is still sent. A server reply with code 2002 then shows the same
                        // has_group message.
                        for (CateItem c : datas) {
                            if (newGroupName.equals(c
                                    .getCateName())) {
                                Toast.makeText(
                                        AddDeviceActivity.this,
                                        R.string.has_group,
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                    }
                    showProgressDialog();
                    DeviceGroupManager.getInstance().createNamePostAction(newGroupName);
                    // Cleared before dismissing because the same dialog instance is shown again
                    // for the next group.
                    newGroupNameEdt.setText("");
                    dialog.dismiss();
                } else {
                    Toast.makeText(
                            AddDeviceActivity.this,
                            getResources().getString(
                                    R.string.please_input_group_name),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        return dialog;
    }

    /**
     * Checks fields in screen order and stops at the first empty one with a toast and focus on it.
     * It then requires a group selection before binding.
     */
    private void bindAction() {
        if (startMode == 0) {
            // In mode 0 the serial and credentials are not typed but taken from the launching
            // intent's extras; only the name is checked.
            serialStr = intent.getStringExtra("deviceid");
            deviceAccount = intent.getStringExtra("device_username");
            devicePassword = intent.getStringExtra("device_password");
            deviceName = input_device_name.getText().toString().trim();
            if (TextUtils.isEmpty(deviceName)) {
                Toast.makeText(this, R.string.please_input_device_name,
                        Toast.LENGTH_SHORT).show();
                input_device_name.requestFocus();
                return;
            }

        } else {
            // Outside mode 0 every value is typed: serial, name, account and password must all be
            // non-empty after trimming.
            serialStr = input_serial.getText().toString().trim();
            if (TextUtils.isEmpty(serialStr)) {
                Toast.makeText(this, R.string.please_input_serial,
                        Toast.LENGTH_SHORT).show();
                input_serial.requestFocus();
                return;
            }

            deviceName = input_device_name.getText().toString().trim();
            if (TextUtils.isEmpty(deviceName)) {
                Toast.makeText(this, R.string.please_input_device_name,
                        Toast.LENGTH_SHORT).show();
                input_device_name.requestFocus();
                return;
            }
            deviceAccount = input_device_account.getText().toString().trim();
            if (TextUtils.isEmpty(deviceAccount)) {
                Toast.makeText(this, R.string.please_input_device_account,
                        Toast.LENGTH_SHORT).show();
                input_device_account.requestFocus();
                return;
            }
            devicePassword = input_device_password.getText().toString().trim();
            if (TextUtils.isEmpty(devicePassword)) {
                Toast.makeText(this, R.string.please_input_device_password,
                        Toast.LENGTH_SHORT).show();
                input_device_password.requestFocus();
                return;
            }
        }

        // An index outside the current list, including any negative value, leads to a toast and
        // reopens the list instead of binding.
        int p = adapter.getChoosePosition();
        if (p >= 0 && p < datas.size()) {
            showProgressDialog();
            // The progress stays up until the bind reply. On success it is dismissed 200 ms after
            // the time setting is sent; on failure it is dismissed right away.
            DeviceGroupManager.getInstance().bindDevice(serialStr, deviceName, deviceAccount, devicePassword, datas.get(p).getCateId(), verifyCode);
        } else {
            Toast.makeText(this, R.string.please_choose_device_group,
                    Toast.LENGTH_SHORT).show();
            group_listview.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each string here has a matching branch in action(); the group-list string is also the tag
     * passed to getDeviceGroupList.
     */
    @Override
    public List<String> getActions() {
        List<String> actions = new ArrayList<String>();
        actions.add("com.longse.acesmart.getdevicegrouplistadddevpage");
        actions.add("com.longse.acesmart.binddevice");
        actions.add("com.longse.acesmart.creategroup");
        actions.add("com.longse.acesmart.getsessionsuccess");
        actions.add("com.longse.acesmart.setnadevpa");
        return actions;
    }

    @Override
    public void action(String action, final Intent it, BroadcastReceiver broadcastReceiver) {
        super.action(action, it, broadcastReceiver);
        // The error code comes in an extra keyed by the action string itself, while 200 under the
        // result key marks success. Both default to -1 when missing.
        int code = it.getIntExtra(action, -1);
        int result = it.getIntExtra("com.longse.acesmartresultKey", -1);
        LogUtil.debugLog("adddevice##action = %s", action);
        if (result == 200) {
            //获取分组
            if ("com.longse.acesmart.getdevicegrouplistadddevpage".equals(action)) {
                dismissProgressDialog();
                Bundle b = it
                        .getBundleExtra("responseDatakey");
                if (b != null) {
                    List<CateItem> list = (List<CateItem>) b
                            .getSerializable("responseDatakey");
                    if (list != null) {
                        datas.clear();
                        //移除第一个ID为"1"的分组
                        for (Iterator<CateItem> it2 = list.iterator(); it2 != null && it2.hasNext(); ) {
                            CateItem temp = it2.next();
                            if ("1".equals(temp.getCateId())) {
                                it2.remove();
                                break;
                            }
                        }
                        datas.addAll(list);
                        adapter.notifyDataSetChanged();
                    }
                }
                //绑定设备
            } else if ("com.longse.acesmart.binddevice".equals(action)) {
                /**
                 * 设置时区
                 */
                long time = System.currentTimeMillis();
                // ZONE_OFFSET is the raw offset in milliseconds, without daylight saving, and
                // dividing by 1000 sends seconds. For example UTC+8 gives 28800000 / 1000 = 28800,
                // and UTC-5 gives -18000.
                int zoneOffset = new GregorianCalendar().get(Calendar.ZONE_OFFSET);
                LogUtil.e("Setting==timeStamp==", String.valueOf(time));
                Map<String, Object> setDeviceParam = new HashMap<String, Object>();
                setDeviceParam.put("timeStamp", time);
                setDeviceParam.put("timeZone", zoneOffset / 1000);
                // Uses the serial and credentials that bindAction() stored for this bind.
                DeviceNativeManager.getInstance().setDeviceSetting(serialStr, deviceAccount, devicePassword, setDeviceParam);
                // Closing waits 200 ms after the time setting is sent; then the progress is
                // dismissed, success is shown and the screen finishes.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        Toast.makeText(AddDeviceActivity.this, R.string.bind_ok,
                                Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }, 200);
                //创建分组
            } else if ("com.longse.acesmart.creategroup".equals(action)) {
                Toast.makeText(AddDeviceActivity.this, R.string.add_group_ok,
                        Toast.LENGTH_SHORT).show();
                // Fetching again makes the new group appear. No dismiss is needed here, because
                // the list reply dismisses the progress.
                showProgressDialog();
                DeviceGroupManager.getInstance().getDeviceGroupList("com.longse.acesmart.getdevicegrouplistadddevpage");
            } else if ("com.longse.acesmart.getsessionsuccess".equals(action)) {
                /**
                 * 设置时区: the session is up now, so the time set is sent again (its own
                 * set_param reply, setnadevpa, needs nothing more)
                 */
                long time = System.currentTimeMillis();
                int zoneOffset = new GregorianCalendar().get(Calendar.ZONE_OFFSET);
                LogUtil.e("Setting==timeStamp==", String.valueOf(time));
                Map<String, Object> setDeviceParam = new HashMap<String, Object>();
                setDeviceParam.put("timeStamp", time);
                setDeviceParam.put("timeZone", zoneOffset / 1000);
                // Uses the fields filled by bindAction(); if no bind has been tried yet, they are
                // still null.
                DeviceNativeManager.getInstance().setDeviceSetting(serialStr, deviceAccount, devicePassword, setDeviceParam);
            }
        } else {
            if ("com.longse.acesmart.binddevice".equals(action)) {
                dismissProgressDialog();
                Bundle b = it
                        .getBundleExtra("responseDatakey");
                if (b != null) {
                    // A server message takes priority over the code mapping below and is shown for
                    // longer.
                    String msg = b.getString("errorMsg");
                    if (!TextUtils.isEmpty(msg)) {
                        Toast.makeText(AddDeviceActivity.this, msg,
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                int error = -1;
                // Codes 1001 and 2001 to 2005 map to specific messages. Any other code, including
                // the -1 default, shows the generic bind error.
                switch (code) {
                    case 1001:
                        error = R.string.no_device_error;
                        break;
                    case 2001:
                        error = R.string.device_bind_error;
                        break;
                    case 2002:
                        error = R.string.device_isbind_error;
                        break;
                    case 2003:
                        error = R.string.device_offline_error;
                        break;
                    case 2004:
                        error = R.string.device_user_error;
                        break;
                    case 2005:
                        error = R.string.device_group_error;
                        break;
                    default:
                        error = R.string.bind_error;
                }
                if (error <= 0) {
                    Toast.makeText(AddDeviceActivity.this, R.string.bind_error,
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(AddDeviceActivity.this, error,
                            Toast.LENGTH_SHORT).show();
                }
            } else if ("com.longse.acesmart.creategroup".equals(action)) {
                dismissProgressDialog();
                // Code 2002 shows the same has_group message as the dialog's local duplicate
                // check; any other failure shows the generic group error.
                if (code == 2002) {
                    Toast.makeText(AddDeviceActivity.this,
                            R.string.has_group, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Toast.makeText(AddDeviceActivity.this,
                            R.string.add_group_error_s, Toast.LENGTH_SHORT)
                            .show();
                }
            } else if ("com.longse.acesmart.getdevicegrouplistadddevpage".equals(action)) {
                // Even a failed list fetch must dismiss the progress shown in onCreate or after a
                // group is created.
                dismissProgressDialog();
            } else if ("com.longse.acesmart.getsessionsuccess".equals(action)) {
            } else if ("com.longse.acesmart.setnadevpa".equals(action)) {
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the group row uses this listener. Its click toggles the list, and because INVISIBLE
        // counts as not visible, the first click from that state shows the list.
        switch (v.getId()) {
            case R.id.choose_group:
                int isShow = group_listview.getVisibility();
                if (isShow == View.VISIBLE) {
                    group_listview.setVisibility(View.GONE);
                } else {
                    group_listview.setVisibility(View.VISIBLE);
                }
                break;
        }
    }
}
