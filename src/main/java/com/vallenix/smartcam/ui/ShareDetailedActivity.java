/*
 * Shows one device's sharing details (name, id, online state, a cached snapshot, and who it is
 * shared with or owned by) and lets the user rename it, unbind it or share it. onCreate reads the
 * DeviceItem passed by start() and fills the views once. onResume asks DeviceControllerManager for
 * share data each time the page comes back, and that reply, like the rename and unbind replies,
 * arrives through action() under the broadcast names listed in getActions(). A cate_id of "1"
 * hides the share entry points, shows owner info instead of a share count and uses a different
 * unbind endpoint. deviceName and sharedData carry state from a request to its reply and on to the
 * click handlers.
 */
package com.vallenix.smartcam.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.base.AceApplication;
import com.vallenix.smartcam.base.BaseActivity;
import com.vallenix.smartcam.bean.DeviceItem;
import com.vallenix.smartcam.bean.MemberBean;
import com.vallenix.smartcam.dialog.CatAlertDialog;
import com.vallenix.smartcam.dialog.DialogFactory;
import com.vallenix.smartcam.managers.DeviceControllerManager;
import com.vallenix.smartcam.managers.DeviceGroupManager;
import com.vallenix.smartcam.managers.LocaleFileManager;
import com.vallenix.smartcam.view.TitleView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 共享设备详情页
 */

public class ShareDetailedActivity extends BaseActivity implements View.OnClickListener {
    private TitleView titleView;
    private TextView device_name, user_own, own_title;
    private ImageView device_img, online_status;
    private TextView online_status_str, serial_number;

    /**
     * Set only from the start() extra; while it is null every click handler below ignores device
     * actions and onCreate shows the placeholder state.
     */
    private DeviceItem device;
    /**
     * Member list from the last successful list reply; it starts empty, so the owner row opens
     * nothing until data arrives, and it can become null if the reply bundle holds no list.
     */
    private List<MemberBean> sharedData = new ArrayList<>();
    /**
     * Name typed in the rename dialog, kept until the setdevice reply so it is shown only after
     * the server accepts it.
     */
    private String deviceName = "";

    /**
     * Puts the device in a serializable extra under the same key that onCreate reads back; the two
     * keys must match.
     */
    public static void start(Context context, DeviceItem device) {
        Intent intent = new Intent(context, ShareDetailedActivity.class);
        intent.putExtra("deviceItem", device);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_detailed);
        titleView = (TitleView) findViewById(R.id.title);
        device_name = (TextView) findViewById(R.id.device_name);
        user_own = (TextView) findViewById(R.id.user_own);
        own_title = (TextView) findViewById(R.id.own_title);
        device_img = (ImageView) findViewById(R.id.device_img);
        online_status = (ImageView) findViewById(R.id.online_status);
        online_status_str = (TextView) findViewById(R.id.online_status_str);
        serial_number = (TextView) findViewById(R.id.serial_number);

        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.device_name_layout).setOnClickListener(this);
        findViewById(R.id.device_own_layout).setOnClickListener(this);
        findViewById(R.id.share_by_code).setOnClickListener(this);
        findViewById(R.id.del_bind).setOnClickListener(this);

        // A missing extra leaves device null, which sends onCreate to the placeholder branch at
        // the end.
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("deviceItem"))
            device = (DeviceItem) intent.getSerializableExtra("deviceItem");
        if (device != null) {
            String title = device.getDevice_name();
            // Falls back to the id for the title, e.g. an empty name with id "A1" shows "A1".
            if (TextUtils.isEmpty(title))
                title = device.getDevice_id();
            titleView.setTitle(title);
            // Only devices whose cate_id is not "1" get the share button in the title bar; for "1"
            // the else branch hides that button and the share-by-code row.
            if (!"1".equals(String.valueOf(device.getCate_id()))) {
                titleView.setRightImg(R.drawable.icon_shebei_editname_3x);
                titleView.setRightOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The click does nothing unless AceApplication.jpushIsLogin is true.
                        if (AceApplication.jpushIsLogin) {
                            if ("1".equals(String.valueOf(device.getCate_id())))
                                Toast.makeText(getApplicationContext(), R.string.group_no_share, Toast.LENGTH_SHORT).show();
                            else {
                                ArrayList<DeviceItem> list = new ArrayList<>();
                                list.add(device);
                                // Wraps the device in a one-item list so the friend picker shares
                                // just this device.
                                ChooseFriendActivity.start(ShareDetailedActivity.this, list, 73);
                            }
                        }
                    }
                });
            } else {
                titleView.setRightImgVisibility(View.GONE);
                findViewById(R.id.share_by_code).setVisibility(View.GONE);
            }

            // A status of 0 shows offline; any other value shows online.
            if (device.getDevice_status() == 0) {
                online_status_str.setText(R.string.un_online);
                online_status.setImageResource(R.drawable.icon_shebei_off_3x);
            } else {
                online_status_str.setText(R.string.online);
                online_status.setImageResource(R.drawable.icon_shebei_on_3x);
            }
            if (!TextUtils.isEmpty(device.getDevice_id())) {
                serial_number.setText(device.getDevice_id());
            }
            // Uses a saved snapshot named after the device id in SD_CARD_DEVICE_PIC_CACHE, if
            // present.
            String path = LocaleFileManager.getInstance().getPath(LocaleFileManager.SD_CARD_DEVICE_PIC_CACHE);
            File file = new File(path, device.getDevice_id() + ".jpeg");
            if (file != null && file.exists()) {
                // With a snapshot, the top placeholder view is hidden and the background is
                // cleared so only the loaded image shows.
                findViewById(R.id.top_img).setVisibility(View.GONE);
                device_img.setBackgroundResource(0x0);
                // ImageLoader takes a URI string, so the file is turned into a file URI first.
                String uri = Uri.fromFile(file).toString();
                ImageLoader.getInstance().displayImage(uri, device_img);
            } else {
                device_img.setImageResource(R.drawable.device_bg_3x);
            }
            // An empty name leaves device_name as it is.
            if (!TextUtils.isEmpty(device.getDevice_name()))
                device_name.setText(device.getDevice_name());

        } else {
            // Without a device the page shows the default picture and the offline state.
            device_img.setImageResource(R.drawable.device_bg_3x);
            online_status_str.setText(R.string.un_online);
            online_status.setImageResource(R.drawable.icon_shebei_off_3x);
        }
    }

    @Override
    protected void onResume() {
        // Runs on every return to the page, so the share data is fetched again after, for example,
        // a user is removed in ShareUserListActivity.
        super.onResume();
        if (device != null) {
            // The progress dialog is dismissed in action() when the reply broadcast arrives,
            // whether it succeeds or fails.
            showProgressDialog();
            // cate_id "1" fetches single user info, which the get_share_user_info branch shows as
            // text; otherwise the member list is fetched, and the bind_by_share_user branch shows
            // its size.
            if ("1".equals(String.valueOf(device.getCate_id()))) {
                own_title.setText(R.string.device_owner);
                DeviceControllerManager.getInstance().getShareUserInfo(device.getDevice_id());
            } else {
                own_title.setText(R.string.device_share_num);
                DeviceControllerManager.getInstance().getShareUserList(device.getDevice_id());
            }
        }
    }

    /**
     * 设备改名dialog
     */
    private Dialog changeDeviceNameDialog;

    /**
     * 设备改名
     */
    private Dialog getDialog() {
        // Reuses the add-group dialog layout, with its title and hint switched to the device-name
        // string.
        View view = View.inflate(this, R.layout.add_group_dialog_layout, null);
        final EditText newGroupNameEdt = (EditText) view.findViewById(R.id.dialog_edt);
        TextView cancelButton = (TextView) view.findViewById(R.id.cancel_button);
        TextView yesButton = (TextView) view.findViewById(R.id.yes_button);
        final TextView title = (TextView) view.findViewById(R.id.dialog_top);
        title.setText(R.string.device_name);
        newGroupNameEdt.setHint(R.string.device_name);
        final Dialog dialog = new Dialog(this, R.style.dialog_notitle);
        dialog.setContentView(view);
        // Taps outside do not close it, so only the two buttons can.
        dialog.setCanceledOnTouchOutside(false);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceName = newGroupNameEdt.getText().toString().trim();
                // Empty input only closes the dialog. A name equal to the shown one (e.g. "Cam"
                // typed while device_name shows "Cam") also closes it without sending a request.
                if (!TextUtils.isEmpty(deviceName)) {
                    if (deviceName.equals(device_name.getText().toString())) {
                        dialog.dismiss();
                        return;
                    }
                    showProgressDialog();
                    // The shown name is not changed here; the setdevice branch of action() applies
                    // deviceName only when the reply carries code 200.
                    DeviceControllerManager.getInstance().setDeviceNameAction(device.getDevice_id(), deviceName);
                }
                dialog.dismiss();
            }
        });
        return dialog;
    }

    private CatAlertDialog delDialog;

    private void initDelDialog() {
        // Built on the first unbind click and reused for later clicks.
        delDialog = (CatAlertDialog) DialogFactory.createDialog(this, 0);
        delDialog.setActionNumber(2);
        delDialog.setAlertContent(getString(R.string.are_you_sure));
        delDialog.setCompleteActionOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picks the unbind endpoint by cate_id: "1" uses the share-unbind path and other
                // values use the device-unbind path. Both replies come back under the
                // deldevicesbindac name.
                String action = "http://www.service.example/vrp/device/breakDevice";
                if ("1".equals(String.valueOf(device.getCate_id())))
                    action = "http://www.service.example/vrp/device/breakShareDevice";
                showProgressDialog();
                List<String> ids = new ArrayList<String>();
                ids.add(device.getDevice_id());
                DeviceGroupManager.getInstance().delDeviceBind(action, ids, "com.longse.acesmart.deldevicesbindac");
                delDialog.dismiss();
            }
        });
    }


    @Override
    public List<String> getActions() {
        // Lists the four reply names that action() branches on.
        List<String> actions = new ArrayList<>();
        actions.add("com.longse.acesmart.bind_by_share_user");
        actions.add("com.longse.acesmart.deldevicesbindac");
        actions.add("com.longse.acesmart.setdevice");
        actions.add("com.longse.acesmart.get_share_user_info");
        return actions;
    }

    @Override
    public void action(String action, Intent intent, BroadcastReceiver receiver) {
        // Every reply, success or failure, dismisses the progress dialog first.
        super.action(action, intent, receiver);
        dismissProgressDialog();
        // Only 200 counts as success; a missing key gives -1 and falls into the failure branch.
        int resultCode = intent.getIntExtra("com.longse.acesmartresultKey", -1);
        intent.getIntExtra(action, -1);
        if (resultCode == 200) {
            if ("com.longse.acesmart.bind_by_share_user".equals(action)) {
                Bundle bundle = intent.getBundleExtra("responseDatakey");
                if (bundle != null)
                    sharedData = (List<MemberBean>) bundle.getSerializable("responseDatakey");
                if (sharedData != null) {
                    // Shows the member count, e.g. three members format device_share_number with
                    // 3.
                    user_own.setText(getString(R.string.device_share_number, sharedData.size()));
                }
            } else if ("com.longse.acesmart.deldevicesbindac".equals(action)) {
                Toast.makeText(this, R.string.del_succ, Toast.LENGTH_SHORT).show();
                // A successful unbind shows a toast and closes the page.
                finish();
            } else if ("com.longse.acesmart.setdevice".equals(action)) {
                // Applies the name kept from the rename dialog to both the name row and the title.
                device_name.setText(deviceName);
                titleView.setTitle(deviceName);
            } else if ("com.longse.acesmart.get_share_user_info".equals(action)) {
                Bundle bundle = intent.getBundleExtra("responseDatakey");
                if (bundle != null) {
                    String name = bundle.getString("responseDatakey");
                    if (name != null)
                        user_own.setText(name);
                }
            }
        } else {
            if ("com.longse.acesmart.deldevicesbindac".equals(action)) {
                Toast.makeText(this, R.string.del_error, Toast.LENGTH_SHORT).show();
            } else if ("com.longse.acesmart.bind_by_share_user".equals(action)) {
                // A failed list fetch shows a count of 0.
                user_own.setText(getString(R.string.device_share_number, 0));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.del_bind:
                // Each action here needs a device; without one the click is ignored.
                if (device == null)
                    break;
                if (delDialog == null)
                    initDelDialog();
                // The isShowing check keeps a quick second tap from showing the dialog again.
                if (!delDialog.isShowing())
                    delDialog.show();
                break;
            case R.id.device_name_layout:
                if (device == null)
                    break;
                if (changeDeviceNameDialog == null)
                    changeDeviceNameDialog = getDialog();
                if (!changeDeviceNameDialog.isShowing())
                    changeDeviceNameDialog.show();
                break;
            case R.id.device_own_layout:
                // Opens the member list only for devices whose cate_id is not "1" and that have at
                // least one member; a null or empty list makes the row do nothing.
                if (device != null && !"1".equals(String.valueOf(device.getCate_id())) && sharedData != null && sharedData.size() > 0)
                    ShareUserListActivity.start(this, (ArrayList<MemberBean>) sharedData, device.getDevice_id());
                break;
            case R.id.share_by_code:
                // QR sharing is offered only for devices whose cate_id is not "1", matching the
                // row hidden in onCreate.
                if (device != null && !"1".equals(String.valueOf(device.getCate_id())))
                    QrShareDeviceActivity.start(this, device);
                break;
        }
    }
}
