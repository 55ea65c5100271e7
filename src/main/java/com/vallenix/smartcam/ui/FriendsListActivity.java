/*
 * Friend-list screen that shows friends grouped under FriendGroup keys in an expandable list and
 * keeps that map in step with broadcast replies from the chat manager. getData shows a progress
 * dialog and asks ChatManager for the group list; the reply arrives in action(), which refills the
 * shared datas map and refreshes the adapter that was built on it. A delete started through the
 * adapter calls delAction to show progress, and its success reply triggers a fresh fetch. The
 * remembered group index and a shared-preferences flag let onResume reopen the last expanded group
 * and refetch when asked.
 */
package com.vallenix.smartcam.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.adapter.FriendsAdapter;
import com.vallenix.smartcam.base.BaseActivity;
import com.vallenix.smartcam.bean.ChatUserInfo;
import com.vallenix.smartcam.bean.FriendGroup;
import com.vallenix.smartcam.managers.ChatManager;
import com.vallenix.smartcam.utils.LogUtil;
import com.vallenix.smartcam.view.TitleView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendsListActivity extends BaseActivity implements FriendsAdapter.DelListener {
    private ExpandableListView friendsListView;
    private TitleView titleView;
    private FriendsAdapter adapter;

    /**
     * Group-to-friends map handed to the adapter; it is cleared and refilled in place on each
     * successful fetch, so the adapter and the group manager dialog read the same instance.
     */
    private Map<FriendGroup, List<ChatUserInfo>> datas = new HashMap<>();
    private Dialog groupManagerDialog;
    /**
     * Position of the last group the user expanded, or -1 when none yet; onResume uses it to
     * reopen that group.
     */
    private int index = -1;
    private TextView addFriendTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friends_layout);
        init();
    }

    private void init() {
        titleView = (TitleView) findViewById(R.id.friends_titleview);
        titleView.setTitle(R.string.friends);
        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        addFriendTextView = (TextView) findViewById(R.id.add_friend);
        addFriendTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QRActivity.startQRActivity(FriendsListActivity.this, 2);
            }
        });

        friendsListView = (ExpandableListView) findViewById(R.id.friends);
        // Built once here and reused for every long-press, so its click handlers read the current
        // contents of datas when tapped.
        groupManagerDialog = getGroupManagerDialog();
        friendsListView
                .setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                    @Override
                    public void onGroupExpand(int groupPosition) {
                        // The listener only acts when the group really is expanded at callback
                        // time.
                        if (!friendsListView.isGroupExpanded(groupPosition))
                            return;
                        index = groupPosition;
                        // A group with no friends is collapsed again at once, but its position
                        // stays stored in index, so onResume will try to expand it again.
                        if (adapter.getChildrenCount(groupPosition) == 0) {
                            friendsListView.collapseGroup(groupPosition);
                        }
                    }
                });
        friendsListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                groupManagerDialog.show();
                return true;
            }
        });
        adapter = new FriendsAdapter(this, datas, this);
        friendsListView.setAdapter(adapter);
        getData();
    }

    private void getData() {
        showProgressDialog();
        ChatManager.getInstance().getFriendGroupList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A true "candevicelist" value in the "canupdate" preferences file triggers a refetch on
        // every resume; the value is only read here.
        boolean canupdate = getSharedPreferences("canupdate", MODE_PRIVATE)
                .getBoolean("candevicelist", false);
        if (canupdate) {
            getData();
        }
        if (index != -1) {
            // expandGroup fires the expand listener above, which stores the index again and
            // collapses the group if it has no children.
            if (!friendsListView.isGroupExpanded(index)) {
                friendsListView.expandGroup(index);
            }
        }
    }

    //群组管理对话框
    private Dialog getGroupManagerDialog() {
        View v = View.inflate(this, R.layout.group_manager_dialog_layout, null);
        TextView groupManagerView = (TextView) v
                .findViewById(R.id.group_manager);
        TextView groupCancel = (TextView) v.findViewById(R.id.group_cancel);
        View outside = (View) v.findViewById(R.id.outside);
        final Dialog dialog = new Dialog(this, R.style.dialog_notitle);
        dialog.setContentView(v);
        dialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        groupManagerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<FriendGroup> groupList = new ArrayList<FriendGroup>();
                // The keys come from a HashMap, so the order of groups passed to the next screen
                // is not defined.
                for (Map.Entry<FriendGroup, List<ChatUserInfo>> m : datas
                        .entrySet()) {
                    groupList.add(m.getKey());
                }
                Intent i = new Intent(FriendsListActivity.this, GroupManagerActivity.class);
                // The cast to Serializable holds because an ArrayList is serializable.
                i.putExtra("groupList", (Serializable) groupList);
                startActivity(i);
                dialog.dismiss();
            }
        });
        groupCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        outside.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    @Override
    public List<String> getActions() {
        List<String> actions = new ArrayList<String>();
        actions.add("com.longse.acesmart.getfriendgroupaction");
        actions.add("com.longse.acesmart.delfriendaction");
        return actions;
    }

    @Override
    public void action(String action, Intent intent,
                       BroadcastReceiver broadcastReceiver) {
        super.action(action, intent, broadcastReceiver);
        // Any reply for a registered action ends the progress dialog started by getData or
        // delAction.
        dismissProgressDialog();
        intent.getIntExtra(action, -1);
        int result = intent.getIntExtra("com.longse.acesmartresultKey", -1);
        LogUtil.debugLog("friendlist##action response result = %d", result);
        // 200 marks success; a reply without the result key reads as -1 and goes to the failure
        // branch.
        if (result == 200) {
            if ("com.longse.acesmart.getfriendgroupaction".equals(action)) {
                Bundle b = intent.getBundleExtra("responseDatakey");
                if (b != null) {
                    Map<FriendGroup, List<ChatUserInfo>> maps = (Map<FriendGroup, List<ChatUserInfo>>) b
                            .getSerializable("responseDatakey");
                    LogUtil.debugLog("friendlist##action response = %s",
                            String.valueOf(maps));
                    // A null map leaves the current list as it was instead of clearing it.
                    if (maps != null) {
                        datas.clear();

                        datas.putAll(maps);
                        adapter.notifyDataSetChanged();
                        adapter.update(datas);
                    }
                }
            } else {
                // Only the delete-friend action reaches this branch, since getActions registers
                // just two actions; the list is fetched again so it reflects the deletion.
                dismissProgressDialog();
                getData();
            }
        } else {
            if ("com.longse.acesmart.getfriendgroupaction".equals(action) || "com.longse.acesmart.delfriendaction".equals(action)) {
                Bundle b = intent.getBundleExtra("responseDatakey");
                // On failure the bundle carries a message string under the same key that holds the
                // map on success; an empty message shows nothing, while a missing bundle shows a
                // generic system error.
                if (b != null) {
                    String msg = b.getString("responseDatakey");
                    if (!TextUtils.isEmpty(msg)) {
                        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, R.string.system_error,
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void delAction() {
        showProgressDialog();
    }

}
