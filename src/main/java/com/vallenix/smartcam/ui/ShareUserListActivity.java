/*
 * Lists the users a device is shared with and lets the user remove one. start() passes the member
 * list and the device id, and onCreate copies the list into datas, which the adapter reads.
 * Tapping a row opens a confirmation dialog whose confirm button asks DeviceControllerManager to
 * unbind that user. The share_unbind reply in action() then starts a new list fetch, and the
 * bind_by_share_user reply refills datas and redraws the adapter.
 */
package com.vallenix.smartcam.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.adapter.ShareUserAdapter;
import com.vallenix.smartcam.base.BaseActivity;
import com.vallenix.smartcam.bean.MemberBean;
import com.vallenix.smartcam.dialog.CatAlertDialog;
import com.vallenix.smartcam.dialog.DialogFactory;
import com.vallenix.smartcam.managers.DeviceControllerManager;
import com.vallenix.smartcam.view.TitleView;

import java.util.ArrayList;
import java.util.List;

public class ShareUserListActivity extends BaseActivity {
    private TitleView title;
    private ListView user_list;
    /**
     * The adapter is built on this list, and the code only clears and refills it in place, so the
     * adapter always sees the current contents.
     */
    private ArrayList<MemberBean> datas = new ArrayList<>();
    private ShareUserAdapter adapter;
    private String deviceId;
    /**
     * Holds only the latest confirmation dialog; a new tap dismisses one that is showing before
     * building the next.
     */
    private CatAlertDialog delDialog;

    public static void start(Context context, ArrayList<MemberBean> datas, String deviceId) {
        Intent intent = new Intent(context, ShareUserListActivity.class);
        intent.putExtra("datas", datas);
        intent.putExtra("deviceId", deviceId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_user_list);
        title = (TitleView) findViewById(R.id.title);
        user_list = (ListView) findViewById(R.id.user_list);
        // The empty view is shown whenever datas has no rows.
        user_list.setEmptyView(findViewById(R.id.empty));
        title.setTitle(R.string.share_str);
        title.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        user_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Checks the position against the list size, e.g. a tap at position 3 is ignored
                // when only 3 items are present.
                if (deviceId != null && datas != null && datas.size() > i) {
                    MemberBean bean = datas.get(i);
                    if (bean != null) {
                        if (delDialog != null && delDialog.isShowing())
                            delDialog.dismiss();
                        // getDelDialog returns null when the device id or the user id is empty,
                        // and then nothing is shown.
                        delDialog = getDelDialog(deviceId, bean.getUserId());
                        if (delDialog != null)
                            delDialog.show();
                    }
                }
            }
        });
        // The adapter is attached before the extras are read, so the notify call below redraws it
        // with the passed list.
        adapter = new ShareUserAdapter(this, datas);
        user_list.setAdapter(adapter);
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("deviceId"))
                deviceId = intent.getStringExtra("deviceId");
            if (intent.hasExtra("datas")) {
                ArrayList<MemberBean> d = (ArrayList<MemberBean>) intent.getSerializableExtra("datas");
                if (d != null) {
                    datas.clear();
                    datas.addAll(d);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Builds a new dialog for each tap and captures both ids as finals, so the confirm button
     * unbinds exactly the user who was tapped.
     */
    private CatAlertDialog getDelDialog(final String deviceId, final String shareId) {
        if (!TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(shareId)) {
            final CatAlertDialog dialog = (CatAlertDialog) DialogFactory.createDialog(this, 0);
            dialog.setActionNumber(2);
            dialog.setAlertContent(getString(R.string.are_you_sure));
            dialog.setCompleteActionOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showProgressDialog();
                    // Progress stays on screen until action() receives the share_unbind reply.
                    DeviceControllerManager.getInstance().shareUnbind(deviceId, shareId);
                    dialog.dismiss();
                }
            });
            return dialog;
        }
        return null;
    }

    @Override
    public List<String> getActions() {
        List<String> actions = new ArrayList<>();
        actions.add("com.longse.acesmart.share_unbind");
        actions.add("com.longse.acesmart.bind_by_share_user");
        return actions;
    }

    @Override
    public void action(String action, Intent intent, BroadcastReceiver receiver) {
        super.action(action, intent, receiver);
        dismissProgressDialog();
        int resultCode = intent.getIntExtra("com.longse.acesmartresultKey", -1);
        intent.getIntExtra(action, -1);
        if (resultCode == 200) {
            if ("com.longse.acesmart.share_unbind".equals(action)) {
                // A successful unbind shows progress again and asks for the list; the removed user
                // disappears only when the bind_by_share_user reply refills datas.
                showProgressDialog();
                DeviceControllerManager.getInstance().getShareUserList(deviceId);
            } else if ("com.longse.acesmart.bind_by_share_user".equals(action)) {
                Bundle bundle = intent.getBundleExtra("responseDatakey");
                if (bundle != null) {
                    ArrayList<MemberBean> sharedData = (ArrayList<MemberBean>) bundle.getSerializable("responseDatakey");
                    if (sharedData != null) {
                        datas.clear();
                        datas.addAll(sharedData);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        } else {
            // Only a failed unbind shows an error; a failed list fetch leaves the current rows as
            // they are.
            if ("com.longse.acesmart.share_unbind".equals(action)) {
                Toast.makeText(this, R.string.del_error, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
