/*
 * Shows a chat user's profile, passed in as a ChatUserInfo intent extra, and lets the viewer open
 * a single chat, send a friend request, or delete the friend. Both starters put the extras that
 * getData reads after intView has bound the views. A non-zero add type turns the message button
 * into an add-friend button and hides delete. Deletion runs through chained JMessage callbacks and
 * then ChatManager.delFriend. The screen closes only when action() receives the delete-friend
 * broadcast that getActions lists, with result code 200.
 */
package com.vallenix.smartcam.chatting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.base.BaseActivity;
import com.vallenix.smartcam.base.Contsts;
import com.vallenix.smartcam.bean.ChatUserInfo;
import com.vallenix.smartcam.managers.ChatManager;
import com.vallenix.smartcam.ui.AddFriendRemarkActivity;
import com.vallenix.smartcam.utils.LogUtil;
import com.vallenix.smartcam.view.CircleImageView;
import com.vallenix.smartcam.view.TitleView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FriendInfoActivity extends BaseActivity implements View.OnClickListener {

    private TextView realName;
    private TextView nickName;
    private CircleImageView icon;
    private TextView telText;
    /**
     * 0 means the user is viewed as an existing friend; any other value selects add-friend mode,
     * both in getData and onClick.
     */
    private int addType = 0;

    private ChatUserInfo chatUserInfo;
    /**
     * Extra keys shared by the starters and getData.
     */
    public final static String ADD_TYPE_KEY = "addtypekey";
    public final static String CHAT_USER_INFO_KEY = "chatuserinfokey";

    /**
     * Does nothing if either argument is null; no add type extra is put, so getData falls back to
     * 0 and opens in friend mode.
     */
    public final static void startFriendInfoActivity(Context context, ChatUserInfo info) {
        if (context == null || info == null) return;
        Intent intent = new Intent(context, FriendInfoActivity.class);
        intent.putExtra(CHAT_USER_INFO_KEY, info);
        LogUtil.debugLog("FriendInfoActivity##start chatinfo = %s", info.toString());
        context.startActivity(intent);
    }

    /**
     * Any non-zero addType opens the screen in add-friend mode.
     */
    public final static void startFriendInfoActivity(Context context, ChatUserInfo info, int addType) {
        if (context == null || info == null) return;
        Intent intent = new Intent(context, FriendInfoActivity.class);
        intent.putExtra(ADD_TYPE_KEY, addType);
        intent.putExtra(CHAT_USER_INFO_KEY, info);
        LogUtil.debugLog("FriendInfoActivity##start chatinfo = %s", info.toString());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_info);
        // intView must run first, because getData writes into the view fields that intView
        // assigns.
        intView();
        getData();
    }

    private void getData() {
        Intent intent = getIntent();
        addType = intent.getIntExtra(ADD_TYPE_KEY, 0);
        chatUserInfo = (ChatUserInfo) intent.getSerializableExtra(CHAT_USER_INFO_KEY);
        // Add-friend mode: the message button reads "add friend" and there is no friend yet to
        // delete.
        if (addType != 0) {
            Button msgBtn= (Button) findViewById(R.id.friend_send_msg_btn);
            msgBtn.setText(R.string.add_friend);

            findViewById(R.id.delete_friend_btn).setVisibility(View.GONE);
        }
        if (chatUserInfo != null) {
            String userNickName = chatUserInfo.getNickName();
            String userName = chatUserInfo.getUserName();
            // Display name falls back from nickname to user name; if both are empty, the text
            // keeps its layout default.
            if (!TextUtils.isEmpty(userNickName)) {
                nickName.setText(userNickName);
            } else if (!TextUtils.isEmpty(userName)) {
                nickName.setText(userName);
            }
            if (!TextUtils.isEmpty(userName)) realName.setText(userName);
            String iconImg = chatUserInfo.getUserImg();
            if (!TextUtils.isEmpty(iconImg)) {
                // The stored image value is a relative path, so it is prefixed with the server's
                // base address before loading.
                ImageLoader.getInstance().displayImage("http://www.camserver.example" + iconImg, icon);
            }
            // On the logged-in user's own profile, matched against the "user_name" preference,
            // both buttons are hidden whatever the add type.
            String localUserName = Contsts.aceApplication.getPreference("user_name");
            if (!TextUtils.isEmpty(localUserName) && localUserName.equals(userName)) {
                findViewById(R.id.friend_send_msg_btn).setVisibility(View.GONE);
                findViewById(R.id.delete_friend_btn).setVisibility(View.GONE);
            }
        }
    }

    private void intView() {
        TitleView titleView = (TitleView) findViewById(R.id.title);
        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setTitle(R.string.friend_opt_detail);

        icon = (CircleImageView) findViewById(R.id.friend_detail_avatar);
        nickName = (TextView) findViewById(R.id.note_name_tv);
        realName = (TextView) findViewById(R.id.signature_tv);

        telText = (TextView) findViewById(R.id.tel_text);

        // Both buttons are routed to this activity's onClick, which switches on the view id.
        findViewById(R.id.friend_send_msg_btn).setOnClickListener(this);
        findViewById(R.id.delete_friend_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.friend_send_msg_btn:
                if (chatUserInfo != null) {
                    // Friend mode opens a chat; add-friend mode goes to the remark screen instead.
                    if (addType == 0) {
                        String appKey = Contsts.JPUSH_APP_KEY;
                        // The app key comes from the configured constant, then the current user's
                        // own app key, and finally the empty string if no one is logged in.
                        if (TextUtils.isEmpty(appKey)) {
                            UserInfo myInfo = JMessageClient.getMyInfo();
                            if (myInfo != null) {
                                appKey = myInfo.getAppKey();
                            } else appKey = "";
                        }
                        Conversation conv = Conversation.createSingleConversation(chatUserInfo.getUserName(), appKey);
                        LogUtil.debugLog("friendinfoac##conv user = %s , getusername = %s", chatUserInfo.toString(), chatUserInfo.getUserName());
                        // If no conversation could be created, nothing is opened and no message is
                        // shown.
                        if (conv != null) {
                            Intent intent = new Intent();
                            intent.putExtra("convTitle", conv.getTitle());

                            LogUtil.debugLog("adapterconvertView###44444444444");
                            // ChatActivity receives the conversation title, the avatar path, the
                            // target's user name as targetId, and the target app key.
                            UserInfo targetInfo = (UserInfo) conv.getTargetInfo();
                            String targetId = targetInfo.getUserName();

                            intent.putExtra("chatuserheadimg", chatUserInfo.getUserImg());
                            intent.putExtra("targetId", targetId);
                            intent.putExtra("targetAppKey", conv.getTargetAppKey());

                            Log.d("ConversationList", "Target app key from conversation: " + conv.getTargetAppKey());

                            intent.setClass(FriendInfoActivity.this, ChatActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        AddFriendRemarkActivity.startAddFriendRemarkActivity(this, chatUserInfo);
                    }
                }
                break;
            case R.id.delete_friend_btn:
                if (chatUserInfo != null) {
                    // Deletion has two steps: fetch the user's UserInfo by name, then remove it
                    // from the friend list. A null user info or a non-zero response code shows the
                    // del_error toast.
                    JMessageClient.getUserInfo(chatUserInfo.getUserName(), new GetUserInfoCallback() {
                        @Override
                        public void gotResult(int responseCode, String responseMessage, UserInfo userInfo) {
                            if (userInfo != null) {
                                userInfo.removeFromFriendList(new BasicCallback() {
                                    @Override
                                    public void gotResult(int responseCode, String responseMessage) {
                                        if (responseCode == 0) {
                                            // The local conversation is deleted only after the
                                            // friend has been removed.
                                            JMessageClient.deleteSingleConversation(chatUserInfo.getUserName());
                                            // The activity does not finish here; the success toast
                                            // and finish happen in action() when the delete-friend
                                            // broadcast arrives.
                                            ChatManager.getInstance().delFriend(chatUserInfo.getUserName());
                                        } else Toast.makeText(FriendInfoActivity.this, R.string.del_error, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else Toast.makeText(FriendInfoActivity.this, R.string.del_error, Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                break;
        }
    }

    @Override
    public void action(String action, Intent intent, BroadcastReceiver broadcastReceiver) {
        super.action(action, intent, broadcastReceiver);
        if (intent != null) {
            // Any non-null broadcast closes the progress dialog, even one that reports failure.
            dismissProgressDialog();
            // A missing result extra defaults to -1, so only an explicit 200 on the delete-friend
            // action counts as success.
            int resultCode = intent.getIntExtra("com.longse.acesmartresultKey", -1);
            if (resultCode == 200) {
                if ("com.longse.acesmart.delfriendaction".equals(action)) {
                    Toast.makeText(this, R.string.del_succ, Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }
    }

    @Override
    public List<String> getActions() {
        // A new list with the single delete-friend action is built on each call.
        List<String> actions = new ArrayList<String>();
        actions.add("com.longse.acesmart.delfriendaction");
        return actions;
    }

}
