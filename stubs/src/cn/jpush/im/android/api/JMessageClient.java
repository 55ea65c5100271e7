// Stand-in for cn.jpush.im.android.api.JMessageClient (JMessage IM SDK, not available here): the IM
// client calls, answered by the in-memory IM stand-in (StandIn in this package, which describes the
// state kept). Callbacks and events are delivered on the main thread.
package cn.jpush.im.android.api;

import android.content.Context;

import java.util.List;

import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

public class JMessageClient {

    public static void init(Context context) {
        StandIn.init(context);
    }

    /** 0 = no notifications for received messages; any other mode shows them. */
    public static void setNotificationMode(int mode) {
        StandIn.setNotificationMode(mode);
    }

    /** receiver's public onEventMainThread(Event) / onEvent(Event) methods get the IM events. */
    public static void registerEventReceiver(Object receiver) {
        StandIn.register(receiver);
    }

    public static void unRegisterEventReceiver(Object receiver) {
        StandIn.unregister(receiver);
    }

    /**
     * Signs in; the first sign-in of a name registers it with that password, a later one with another
     * password fails (801004). Events that waited for the user follow the callback.
     */
    public static void login(String userName, String password, BasicCallback callback) {
        StandIn.login(userName, password, callback);
    }

    public static void logout() {
        StandIn.logout();
    }

    /** The signed-in user, or null. */
    public static UserInfo getMyInfo() {
        return StandIn.myInfo();
    }

    public static void getUserInfo(String userName, GetUserInfoCallback callback) {
        StandIn.userInfo(userName, callback);
    }

    /** The signed-in user's conversations, the one with the newest message first. */
    public static List<Conversation> getConversationList() {
        return StandIn.conversations();
    }

    /** The signed-in user's existing conversation with userName, or null (appKey is ignored: one app). */
    public static Conversation getSingleConversation(String userName, String appKey) {
        return StandIn.existingConversation(userName);
    }

    /** Deletes the signed-in user's conversation with userName and its messages (the other side keeps its copy). */
    public static boolean deleteSingleConversation(String userName) {
        return StandIn.deleteConversation(userName);
    }

    /**
     * The chat with userName is on screen: its unread count is reset, and messages from userName
     * neither count as unread nor show a notification until exitConversation.
     */
    public static void enterSingleConversation(String userName, String appKey) {
        StandIn.enter(userName);
    }

    public static void exitConversation() {
        StandIn.exit();
    }

    /** A text message to userName in the signed-in user's conversation; null when signed out. */
    public static Message createSingleTextMessage(String userName, String appKey, String text) {
        Conversation conv = StandIn.conversation(userName);
        return conv == null ? null : conv.createSendMessage(new TextContent(text));
    }

    /**
     * Sends a message made by Conversation.createSendMessage: it is stored in the target's
     * conversation too, and the message's send-complete callback gets the result.
     */
    public static void sendMessage(Message message) {
        StandIn.send(message);
    }
}
