/*
 * Screen for one device group: it lists the group's devices, lets the user rename or delete the
 * group, and opens a device's share details on tap. The group arrives as a serialized CateItem
 * under the "groupId" extra, from which groupId and groupName are copied. Each request shows a
 * progress dialog and goes through DeviceGroupManager, and the reply comes back through action(),
 * which refills the list, updates the title or closes the screen. Groups with id "0" or "1" are
 * treated as defaults: the rename icon and delete area are hidden and both actions are refused
 * with a toast.
 */
package com.vallenix.smartcam.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.base.BaseActivity;
import com.vallenix.smartcam.base.GroupDevicesAdapter;
import com.vallenix.smartcam.bean.CateItem;
import com.vallenix.smartcam.bean.DeviceItem;
import com.vallenix.smartcam.dialog.CatAlertDialog;
import com.vallenix.smartcam.dialog.DialogFactory;
import com.vallenix.smartcam.managers.DeviceGroupManager;
import com.vallenix.smartcam.view.TitleView;

import java.util.ArrayList;
import java.util.List;

public class GroupDeviceListActivity extends BaseActivity {

    private TitleView titleView;

    private ListView group_devices;
    private List<DeviceItem> datas = new ArrayList<DeviceItem>();
    private GroupDevicesAdapter adapter;

    private Dialog changeGroupDialog;
    private CatAlertDialog delGroupDialog;

    private String groupId = "";
    private String groupName = "";
    private String pendingGroupName = "";
    private CateItem cateItem;

    /**
     * Puts the whole CateItem under the "groupId" key; onCreate reads it back with the same key.
     */
    public static void start(Context context, CateItem group) {
        Intent starter = new Intent(context, GroupDeviceListActivity.class);
        starter.putExtra("groupId", group);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_device_list);

        Intent i = getIntent();
        if (i != null && i.hasExtra("groupId")) {
            cateItem = (CateItem) i.getSerializableExtra("groupId");
            // Without a usable extra, groupId and groupName stay empty strings, so onResume skips
            // the device fetch.
            if (cateItem != null) {
                groupId = cateItem.getCateId();
                groupName = cateItem.getCateName();
            }
        }

        titleView = (TitleView) findViewById(R.id.title);
        titleView.setTitle(cateItem.getCateName());
        titleView.setRightImg(R.drawable.icon_shebei_editname_3x);
        titleView.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rename dialog is built on the first tap and reused afterwards, so its field
                // keeps whatever text was last typed.
                if (changeGroupDialog == null)
                    changeGroupDialog = getDialog();
                if (!changeGroupDialog.isShowing()) {
                    changeGroupDialog.show();
                }
            }
        });
        // Hides the edit and delete controls for default groups; the click handlers below check
        // the same ids as well.
        if ("0".equals(groupId) || "1".equals(groupId)) {
            findViewById(R.id.del_layout).setVisibility(View.GONE);
            titleView.setRightImgVisibility(View.GONE);
        }
        group_devices = (ListView) findViewById(R.id.group_devices);
        // The ListView shows the "emtry" view whenever the adapter reports no rows.
        group_devices.setEmptyView(findViewById(R.id.emtry));
        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        group_devices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // position indexes datas directly because the adapter is built on the same list.
                ShareDetailedActivity.start(GroupDeviceListActivity.this, datas.get(position));
            }
        });

        findViewById(R.id.del_group).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ("0".equals(groupId) || "1".equals(groupId)) {
                            Toast.makeText(GroupDeviceListActivity.this, R.string.default_no_del, Toast.LENGTH_SHORT).show();
                        } else if (delGroupDialog != null && !delGroupDialog.isShowing()) {
                            delGroupDialog.show();
                        }
                    }
                });
        initDelDialog();


        adapter = new GroupDevicesAdapter(this, datas);
        group_devices.setAdapter(adapter);
    }

    private Dialog getDialog() {
        View v = View.inflate(this, R.layout.add_group_dialog_layout, null);
        final EditText newGroupNameEdt = (EditText) v.findViewById(R.id.dialog_edt);
        TextView cancelButton = (TextView) v.findViewById(R.id.cancel_button);
        TextView yesButton = (TextView) v.findViewById(R.id.yes_button);
        TextView dialog_top = (TextView) v.findViewById(R.id.dialog_top);
        dialog_top.setText(R.string.group_name_edt);


        final Dialog dialog = new Dialog(this, R.style.dialog_notitle);
        dialog.setContentView(v);
        // Outside touches don't close the rename dialog; only the cancel and yes buttons do.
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
                // The typed name is kept in pendingGroupName until the server accepts it; the
                // success handler then stores it in groupName and sets the title from it.
                pendingGroupName = newGroupNameEdt.getText().toString().trim();
                if (!TextUtils.isEmpty(pendingGroupName)) {
                    // A name equal to the current one closes without a request; for example, with
                    // groupName "Home", typing "  Home " trims to "Home" and just closes.
                    if (pendingGroupName.equals(groupName)) {
                        dialog.dismiss();
                        return;
                    }
                    if (("0".equals(groupId) || "1".equals(groupId))) {
                        Toast.makeText(GroupDeviceListActivity.this, R.string.default_no_edit, Toast.LENGTH_SHORT).show();
                        // For a default group the dialog stays open after the toast, because this
                        // returns before the dismiss below.
                        return;
                    } else {
                        showProgressDialog();
                        DeviceGroupManager.getInstance().changeDeviceGroupName(cateItem.getCateId(), pendingGroupName);
                    }
                }
                // An empty name also ends up here and simply closes the dialog without a request.
                dialog.dismiss();
            }
        });
        return dialog;
    }

    private void initDelDialog() {
        delGroupDialog = (CatAlertDialog) DialogFactory
                .createDialog(this, 0);
        delGroupDialog
                .setActionNumber(2);
        delGroupDialog.setAlertContent(getString(R.string.del_group_tips));
        delGroupDialog.setCompleteActionOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressDialog();
                // Deletion sends groupId while rename sends cateItem's id; both were taken from
                // the same CateItem in onCreate.
                DeviceGroupManager.getInstance().delDeviceGroup(groupId);
                delGroupDialog.dismiss();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The device list is requested on every resume, including returns from the share-details
        // screen.
        if (!TextUtils.isEmpty(groupId)) {
            showProgressDialog();
            DeviceGroupManager.getInstance().getDevicesByCateId(groupId, true);
        }
    }

    @Override
    public List<String> getActions() {
        List<String> actions = new ArrayList<String>();
        actions.add("com.longse.acesmart.getdevicesbycateidsac");
        actions.add("com.longse.acesmart.deldevicegroupac");
        actions.add("com.longse.acesmart.changeddevicegroupnameac");
        return actions;
    }

    @Override
    public void action(String action, Intent intent,
                       BroadcastReceiver broadcastReceiver) {
        super.action(action, intent, broadcastReceiver);
        dismissProgressDialog();
        intent.getIntExtra(action, -1);
        int result = intent.getIntExtra("com.longse.acesmartresultKey", -1);
        if (result == 200) {// 请求成功
            if ("com.longse.acesmart.changeddevicegroupnameac".equals(action)) {
                groupName = pendingGroupName;
                titleView.setTitle(groupName);
                // After a rename the device list is fetched again, so a new progress dialog stays
                // up until that reply arrives.
                showProgressDialog();
                DeviceGroupManager.getInstance().getDevicesByCateId(groupId, true);
            } else if ("com.longse.acesmart.getdevicesbycateidsac".equals(action)) {
                Bundle b = intent.getBundleExtra("responseDatakey");
                if (b != null) {
                    List<DeviceItem> data = (List<DeviceItem>) b
                            .getSerializable("responseDatakey");
                    // A non-empty list replaces datas in place; the second notify is posted to the
                    // list view's queue, so the rows are refreshed once more after the work
                    // already queued there has run.
                    if (data != null && data.size() > 0) {
                        datas.clear();
                        datas.addAll(data);
                        adapter.notifyDataSetChanged();
                        group_devices.post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });
                        // Returning here skips the clear below; a missing bundle, a null list or
                        // an empty list all fall through and empty the list.
                        return;
                    }
                }
                datas.clear();
                adapter.notifyDataSetChanged();
            } else if ("com.longse.acesmart.deldevicegroupac".equals(action)) {
                Toast.makeText(this, R.string.del_ok, Toast.LENGTH_SHORT).show();
                // A deleted group has nothing left to show, so the screen closes.
                finish();
            }
        } else {
            // Only fetch and delete failures show a toast; a failed rename leaves the title and
            // groupName as they were, since groupName only changes on success.
            if ("com.longse.acesmart.getdevicesbycateidsac".equals(action)) {
                Toast.makeText(this, R.string.connect_error, Toast.LENGTH_SHORT).show();
            } else if ("com.longse.acesmart.deldevicegroupac".equals(action)) {
                Toast.makeText(this, R.string.del_error, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
