/*
 * Lets the user pick one friend from an expandable, grouped friend list, either to return that
 * friend to the calling screen or to send it the devices passed in the intent. init builds the
 * title bar, list and adapter, then getData asks ChatManager for the groups and shows a progress
 * dialog. The reply arrives later through action(), which refills the shared datas map and updates
 * the adapter. The title bar's right text reads adapter.getChoose() and, depending on type, either
 * sets a result or sends one JMessage text message per device from a background thread.
 */
package com.vallenix.smartcam.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.adapter.ChooseFriendAdapter;
import com.vallenix.smartcam.base.AceApplication;
import com.vallenix.smartcam.base.BaseActivity;
import com.vallenix.smartcam.base.Contsts;
import com.vallenix.smartcam.bean.ChatUserInfo;
import com.vallenix.smartcam.bean.DeviceItem;
import com.vallenix.smartcam.bean.FriendGroup;
import com.vallenix.smartcam.managers.ChatManager;
import com.vallenix.smartcam.utils.LogUtil;
import com.vallenix.smartcam.view.TitleView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择发送共享设备的好友
 */
public class ChooseFriendActivity extends BaseActivity {
    /**
     * Values for the "type" extra; any value other than SHARE_FRIEND_MODE is handled as device
     * sharing.
     */
    public static final int SHARE_DEVICE_MODE = 73;
    public static final int SHARE_FRIEND_MODE = 386;
    private ExpandableListView friendsListView;
    private ChooseFriendAdapter adapter;
    private Dialog groupManagerDialog;
    /**
     * Groups mapped to their members; the same map is given to the adapter, and action() clears
     * and refills it in place rather than replacing it.
     */
    private Map<FriendGroup, List<ChatUserInfo>> datas = new HashMap<>();
    /**
     * Position of the last group expanded, or -1 when none has been; onResume uses it to reopen
     * that group.
     */
    private int index = -1;
    private TitleView titleView;
    private List<DeviceItem> shareDevices;
    /**
     * Stays SHARE_FRIEND_MODE when the intent has no "type" extra.
     */
    private int type = SHARE_FRIEND_MODE;

    /**
     * The list goes in as a Serializable extra, which ArrayList is, and onCreate reads it back
     * under the same "shareDevices" key.
     */
    public static void start(Context context, ArrayList<DeviceItem> shareDevices, int type) {
        Intent intent = new Intent(context, ChooseFriendActivity.class);
        intent.putExtra("shareDevices", shareDevices);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_friend);
        Intent i = getIntent();
        if (i != null) {
            if (i.hasExtra("type")) {
                type = i.getIntExtra("type", SHARE_FRIEND_MODE);
            }
            if (i.hasExtra("shareDevices")) {
                // If this extra is absent, shareDevices stays null and the share step sends
                // nothing.
                shareDevices = (List<DeviceItem>) i.getSerializableExtra("shareDevices");
            }
        }
        init();
    }

    private void init() {
        titleView = (TitleView) findViewById(R.id.friends_titleview);
        // Title and right-hand label follow the mode, so any non-friend type, SHARE_DEVICE_MODE
        // included, gets the share labels.
        if (type == SHARE_FRIEND_MODE) {
            titleView.setTitle(R.string.friends);
            titleView.setTitleRightText(R.string.jmui_confirm);
        } else {
            titleView.setTitle(R.string.choose_friend);
            titleView.setTitleRightText(R.string.share_action);
        }

        titleView.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapter != null) {
                    final ChatUserInfo info = adapter.getChoose();
                    // With no friend chosen the tap does nothing.
                    if (info != null) {
                        if (type == SHARE_FRIEND_MODE) {
                            Intent i = new Intent();
                            i.putExtra("responseDatakey", info);
                            // Friend mode hands the chosen ChatUserInfo back under
                            // "responseDatakey" with result code 2317 and closes.
                            setResult(2317, i);
                            finish();
                        } else {
                            // Without a JPush login, nothing is sent and the screen simply closes.
                            if (!AceApplication.jpushIsLogin) {
                                finish();
                            } else {
                                // The conversation lookup and sends run off the UI thread; each
                                // toast is posted back with runOnUiThread because toasts must be
                                // shown from the UI thread.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Conversation mConv = Conversation.createSingleConversation(info.getUserName(), Contsts.JPUSH_APP_KEY);
                                        if (mConv != null) {
                                            // Messages go out only when the conversation's target
                                            // is a UserInfo whose user name equals the chosen
                                            // friend's; any other target falls through to finish()
                                            // with nothing sent.
                                            if (mConv.getTargetInfo() != null && mConv.getTargetInfo() instanceof UserInfo) {
                                                UserInfo userinfo = (UserInfo) mConv.getTargetInfo();
                                                if (userinfo != null && userinfo.getUserName() != null && userinfo.getUserName().equals(info.getUserName())) {
                                                    if (shareDevices != null) {
                                                        boolean shareok = false;
                                                        // One text message per device, each with a
                                                        // "devshare" marker plus the device's name, id,
                                                        // model, local user and local password in its
                                                        // extras.
                                                        for (DeviceItem deviceItem : shareDevices) {
                                                            TextContent content = new TextContent(getString(R.string.share_dev_str));
                                                            Map<String, String> params = new HashMap<>();
                                                            params.put("custom_msg_key", "devshare");
                                                            params.put("device_name", deviceItem.getDevice_name());
                                                            params.put("device_id", deviceItem.getDevice_id());
                                                            params.put("local_user", deviceItem.getLocal_user());
                                                            params.put("local_pwd", deviceItem.getLocal_pwd());
                                                            params.put("device_model", deviceItem.getDevice_model());
                                                            content.setExtras(params);
                                                            Message msg = mConv.createSendMessage(content);
                                                            JMessageClient.sendMessage(msg);
                                                            // Set after handing a message to sendMessage, whose
                                                            // outcome is not checked here; an empty device list
                                                            // therefore ends with no toast.
                                                            shareok = true;
                                                        }
                                                        if (shareok) {
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    Toast.makeText(ChooseFriendActivity.this, R.string.share_ok, Toast.LENGTH_SHORT).show();
                                                                }
                                                            });
                                                        }
                                                    }
                                                }
                                            }
                                            // Reached whenever a conversation exists, whether or
                                            // not any message was sent.
                                            finish();
                                        } else {
                                            // A null conversation keeps the screen open and only
                                            // shows a toast.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(ChooseFriendActivity.this, R.string.no_friend_share, Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                    }
                                }).start();
                            }
                        }
                    }
                }
            }
        });

        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        friendsListView = (ExpandableListView) findViewById(R.id.friends);
        groupManagerDialog = getGroupManagerDialog();
        friendsListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Records the expanded group, then collapses it again if it has no children, so
                // tapping an empty group leaves it closed.
                if (friendsListView.isGroupExpanded(groupPosition)) {
                    index = groupPosition;
                    int groupCount = adapter.getChildrenCount(groupPosition);
                    if (groupCount == 0) {
                        friendsListView.collapseGroup(groupPosition);
                    }
                }
            }
        });
        // The adapter is created over datas before getData so that the later refill in action()
        // has a list to update.
        adapter = new ChooseFriendAdapter(this, datas);
        friendsListView.setAdapter(adapter);
        getData();
    }

    /**
     * Only starts the request; the progress dialog is dismissed in action() when either handled
     * broadcast arrives.
     */
    private void getData() {
        showProgressDialog();
        ChatManager.getInstance().getFriendGroupList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A true "candevicelist" flag in the "canupdate" preferences reloads the list on every
        // resume, since nothing here resets it.
        SharedPreferences sp = getSharedPreferences("canupdate", Context.MODE_PRIVATE);
        if (sp.getBoolean("candevicelist", false)) {
            getData();
        }

        // Reopens the last expanded group when returning, e.g. index 2 collapsed while away is
        // expanded again.
        if (index != -1 && !friendsListView.isGroupExpanded(index)) {
            friendsListView.expandGroup(index);
        }
    }

    /**
     * Builds a full-screen dialog with no title; the cancel text, the outside view and touches
     * outside the window all dismiss it.
     */
    private Dialog getGroupManagerDialog() {
        View v = View.inflate(this, R.layout.group_manager_dialog_layout, null);
        TextView groupManagerView = (TextView) v.findViewById(R.id.group_manager);
        TextView groupCancel = (TextView) v.findViewById(R.id.group_cancel);
        View outside = (View) v.findViewById(R.id.outside);
        final Dialog dialog = new Dialog(this, R.style.dialog_notitle);
        dialog.setContentView(v);
        dialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        groupManagerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Group order comes from HashMap iteration, so it is not tied to the order shown
                // in the list.
                List<FriendGroup> groupList = new ArrayList<>();
                for (Map.Entry<FriendGroup, List<ChatUserInfo>> m : datas.entrySet()) {
                    groupList.add(m.getKey());
                }
                Intent i = new Intent(ChooseFriendActivity.this, GroupManagerActivity.class);
                // The ArrayList is cast so the Serializable overload of putExtra is chosen.
                i.putExtra("groupList", (Serializable) groupList);
                startActivity(i);
                dialog.dismiss();
            }
        });

        groupCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        outside.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * The two broadcast actions action() handles: the friend-group list reply and the
     * friend-deletion reply.
     */
    @Override
    public List<String> getActions() {
        List<String> actions = new ArrayList<>();
        actions.add("com.longse.acesmart.getfriendgroupaction");
        actions.add("com.longse.acesmart.delfriendaction");
        return actions;
    }

    @Override
    public void action(String action, Intent intent, BroadcastReceiver broadcastReceiver) {
        super.action(action, intent, broadcastReceiver);
        // Any handled reply, success or not, ends the progress dialog started in getData.
        dismissProgressDialog();
        intent.getIntExtra(action, -1);
        // A value of 200 takes the success path; a missing extra gives -1 and goes to the error
        // branch.
        int result = intent.getIntExtra("com.longse.acesmartresultKey", -1);
        LogUtil.debugLog("friendlist##action response result = %d", result);
        if (result == 200) {
            if ("com.longse.acesmart.getfriendgroupaction".equals(action)) {
                Bundle b = intent.getBundleExtra("responseDatakey");
                if (b != null) {
                    // Unchecked cast of the bundle value; a null map leaves the current list
                    // untouched.
                    Map<FriendGroup, List<ChatUserInfo>> maps = (Map<FriendGroup, List<ChatUserInfo>>) b.getSerializable("responseDatakey");
                    LogUtil.debugLog("friendlist##action response = %s", String.valueOf(maps));
                    if (maps != null) {
                        datas.clear();
                        datas.putAll(maps);
                        adapter.notifyDataSetChanged();
                        adapter.update(datas);
                    }
                }
            } else {
                dismissProgressDialog();
                // A successful deletion reloads the whole group list, e.g. to drop the removed
                // friend.
                getData();
            }
        } else {
            if ("com.longse.acesmart.getfriendgroupaction".equals(action) || "com.longse.acesmart.delfriendaction".equals(action)) {
                Bundle b = intent.getBundleExtra("responseDatakey");
                if (b != null) {
                    // On failure, the bundle's string is shown if it is not empty; a missing
                    // bundle shows the generic system error instead.
                    String msg = b.getString("responseDatakey");
                    if (!TextUtils.isEmpty(msg)) {
                        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, R.string.system_error, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
