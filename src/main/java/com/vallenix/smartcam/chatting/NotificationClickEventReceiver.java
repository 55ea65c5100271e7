package com.vallenix.smartcam.chatting;

import android.content.Context;
import android.content.Intent;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.event.NotificationClickEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;

/**
 * Opens the chat with the sender when the user taps a chat-message notification. It registers
 * itself as a JMessage event receiver when it is made (once, by the application).
 */
public class NotificationClickEventReceiver {

    private final Context context;

    public NotificationClickEventReceiver(Context context) {
        this.context = context;
        JMessageClient.registerEventReceiver(this);
    }

    /**
     * Tap on a message notification: starts ChatActivity with the extras FriendInfoActivity
     * gives it (convTitle, targetId, targetAppKey; no chatuserheadimg, the server avatar URL is
     * not known here).
     */
    public void onEventMainThread(NotificationClickEvent event) {
        if (event == null) {
            return;
        }
        Message msg = event.getMessage();
        if (msg == null) {
            return;
        }
        UserInfo fromUser = msg.getFromUser();
        if (fromUser == null) {
            return;
        }
        String targetId = fromUser.getUserName();
        String appKey = fromUser.getAppKey();
        Intent intent = new Intent(context, ChatActivity.class);
        Conversation conv = Conversation.createSingleConversation(targetId, appKey);
        intent.putExtra("convTitle", conv != null ? conv.getTitle() : targetId);
        intent.putExtra("targetId", targetId);
        intent.putExtra("targetAppKey", conv != null ? conv.getTargetAppKey() : appKey);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
}
