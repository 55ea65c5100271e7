/*
 * Lets the user pick one device to share from devices grouped by category in an expandable list.
 * init wires the title and list, then getData requests the category list and the per-category
 * device map at the same time. Each answer arrives as a broadcast to action(), which stores the
 * categories in datas and the devices in groupDevice. The second successful answer, in either
 * order, joins the two into datasAndGroup and updates the adapter. Confirming returns the chosen
 * DeviceItem to the caller as an activity result.
 */
package com.vallenix.smartcam.ui;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.adapter.ChooseShareDeviceAdapter;
import com.vallenix.smartcam.base.BaseActivity;
import com.vallenix.smartcam.bean.CateItem;
import com.vallenix.smartcam.bean.DeviceItem;
import com.vallenix.smartcam.managers.DeviceGroupManager;
import com.vallenix.smartcam.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseDevice2ShareActivity extends BaseActivity {

    private TitleView titleView;
    private ExpandableListView friendsListView;

    private ChooseShareDeviceAdapter adapter;

    /**
     * Category to device list; the same map instance is given to the adapter's constructor and to
     * update().
     */
    private Map<CateItem, List<DeviceItem>> datasAndGroup = new HashMap<CateItem, List<DeviceItem>>();

    private List<CateItem> keys = new ArrayList<CateItem>();
    private List<CateItem> datas = new ArrayList<CateItem>();

    /**
     * True until the first pair of successful replies has been joined. Later replies still refresh
     * datas or groupDevice but don't rebuild the list.
     */
    private boolean getGroupAndDev = true;
    /**
     * Counts successful replies while getGroupAndDev is true; reaching 2 triggers the join and
     * resets the count to 0.
     */
    private int getNum = 0;

    /**
     * Device lists keyed by a category id string, matched against CateItem.getCateId() during the
     * join.
     */
    private Map<String, List<DeviceItem>> groupDevice = new HashMap<String, List<DeviceItem>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_device2_share);
        init();
    }

    private void init() {
        titleView = (TitleView) findViewById(R.id.friends_titleview);
        titleView.setTitle(R.string.choose_dev);
        titleView.setTitleRightText(R.string.jmui_confirm);
        titleView.setRightTextOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    DeviceItem info = adapter.getChoose();
                    if (info != null) {
                        Intent i = new Intent();
                        i.putExtra("responseDatakey", info);
                        // The caller gets result code 2316 with the chosen DeviceItem under
                        // "responseDatakey"; with no choice a toast is shown and the screen stays
                        // open.
                        ChooseDevice2ShareActivity.this.setResult(2316, i);
                        ChooseDevice2ShareActivity.this.finish();
                    } else {
                        Toast.makeText(ChooseDevice2ShareActivity.this, R.string.please_choose_share_dev, Toast.LENGTH_SHORT).show();
                    }

                }
            }

        });
        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ChooseDevice2ShareActivity.this.finish();

            }
        });
        friendsListView = (ExpandableListView) findViewById(R.id.friends);
        friendsListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                // Expanding a category with no devices collapses it at once, so empty categories
                // never stay open.
                if (friendsListView.isGroupExpanded(groupPosition) && adapter.getChildrenCount(groupPosition) == 0) {
                    friendsListView.collapseGroup(groupPosition);
                }
            }
        });
        adapter = new ChooseShareDeviceAdapter(this, datasAndGroup);
        friendsListView.setAdapter(adapter);

        getData();
    }

    private void getData() {
        // Dismissed either when both replies have been joined or when either request returns a
        // non-200 result.
        this.showProgressDialog();
        // Both requests go out together and their replies may come in either order, which is why
        // action() counts replies instead of waiting on a fixed one.
        DeviceGroupManager.getInstance().getDeviceGroupList("com.longse.acesmart.getdevicegroupsharelistaction");
        DeviceGroupManager.getInstance().getDeviceList("http://www.camservice.example/vrp/device/getVRDevices", "com.longse.acesmart.getdevicesharelistaction");
    }

    @Override
    public List<String> getActions() {
        List<String> actions = new ArrayList<String>();
        actions.add("com.longse.acesmart.getdevicegroupsharelistaction");
        actions.add("com.longse.acesmart.getdevicesharelistaction");

        return actions;
    }

    @Override
    public void action(String action, Intent intent, BroadcastReceiver broadcastReceiver) {
        super.action(action, intent, broadcastReceiver);
        intent.getIntExtra(action, -1);
        int result = intent.getIntExtra("com.longse.acesmartresultKey", -1);
        // Only 200 stores data; any other result for these actions falls to the default branch.
        switch (result) {
            case 200:
                if ("com.longse.acesmart.getdevicegroupsharelistaction".equals(action)) {
                    Bundle b = intent.getBundleExtra("responseDatakey");
                    if (b != null) {
                        List<CateItem> list = (List<CateItem>) b.getSerializable("responseDatakey");

                        // A missing list leaves the previous categories in place, but the reply
                        // still counts toward getNum below.
                        if (list != null) {
                            datas.clear();
                            datas.addAll(list);
                        }
                    }
                    // 标识已经获取到数据，或者，获取到了结果
                    if (getGroupAndDev) {
                        getNum++;
                        if (getNum == 2) {
                            this.dismissProgressDialog();
                            getGroupAndDev = false;
                            getNum = 0;
                            // With no categories the join is skipped and the adapter is not
                            // updated, even if devices arrived.
                            if (datas != null && datas.size() > 0) {
                                // Example: groupDevice {"7": [camA], "8": [camB]} with datas [cate
                                // 7, cate 9] gives {cate 7: [camA]}. Devices under a key that
                                // matches no category are dropped.
                                for (Map.Entry<String, List<DeviceItem>> m : groupDevice.entrySet()) {
                                    for (CateItem s : datas) {
                                        if (m.getKey().equals(s.getCateId())) {
                                            datasAndGroup.put(s, m.getValue());
                                        }
                                    }
                                }

                                // Gives every category without devices an empty list, so the
                                // earlier example ends as {cate 7: [camA], cate 9: []} and every
                                // category shows as a group.
                                for (CateItem s : datas) {
                                    if (datasAndGroup.containsKey(s) == false) {
                                        datasAndGroup.put(s, new ArrayList<DeviceItem>());
                                    }

                                }

                                adapter.update(datasAndGroup);
                            }
                        }
                    }

                } else if ("com.longse.acesmart.getdevicesharelistaction".equals(action)) {
                    Bundle b = intent.getBundleExtra("responseDatakey");
                    if (b != null) {
                        Map<String, List<DeviceItem>> maps = (Map<String, List<DeviceItem>>) b.getSerializable("responseDatakey");
                        if (maps != null) {
                            // Devices under the key "1" are removed before storing, so they never
                            // join any category.
                            maps.remove("1");
                            groupDevice.clear();
                            groupDevice.putAll(maps);
                        }
                    }
                    // 标识已经获取到数据，或者，获取到了结果
                    if (getGroupAndDev) {
                        // Same join as in the category branch, since whichever successful reply
                        // arrives second must do it.
                        getNum++;
                        if (getNum == 2) {
                            this.dismissProgressDialog();
                            getGroupAndDev = false;
                            getNum = 0;
                            if (datas != null && datas.size() > 0) {
                                for (Map.Entry<String, List<DeviceItem>> m : groupDevice.entrySet()) {
                                    for (CateItem s : datas) {
                                        if (m.getKey().equals(s.getCateId())) {
                                            datasAndGroup.put(s, m.getValue());
                                        }
                                    }
                                }

                                for (CateItem s : datas) {
                                    if (datasAndGroup.containsKey(s) == false) {
                                        datasAndGroup.put(s, new ArrayList<DeviceItem>());
                                    }

                                }

                                adapter.update(datasAndGroup);
                            }
                        }

                    }

                }

                break;
            default:
                // A failed reply shows a toast and closes the progress dialog without advancing
                // getNum, so no join happens until two successful replies arrive.
                if ("com.longse.acesmart.getdevicegroupsharelistaction".equals(action) || "com.longse.acesmart.getdevicesharelistaction".equals(action)) {
                    Toast.makeText(this, R.string.get_fenzu_error, Toast.LENGTH_SHORT).show();
                    this.dismissProgressDialog();
                }
                break;
        }
    }

}
