// Part of the stand-in for the JMessage IM SDK (cn.jpush.im.*, not available here): there is no IM
// cloud behind it; this class is the in-memory IM "server" for the whole JVM, used by JMessageClient,
// ContactManager and the model classes, plus a few entries that let tests act as the other users.
//
// What it keeps (one app key, STANDIN_APP_KEY):
// - users: a user exists once any call names it; a login is checked with the cloud stand-in server
//   (standin.Cloud), as the backend registers the app's users with the IM under their accounts'
//   passwords: another password fails with 801004, an unreachable cloud with 871310;
// - the signed-in user (JMessageClient.login / logout / getMyInfo);
// - single conversations per (owner, other user) with their messages: a message sent by A to B is
//   stored in A's conversation with B and in B's conversation with A (unread there), so B sees it when
//   B signs in in the same JVM;
// - friend lists and invitations; events for a user who is not signed in wait until that user signs in.
// Events go to every receiver given to JMessageClient.registerEventReceiver, to its public
// onEventMainThread(<Event>) or onEvent(<Event>) method, on the main looper; callbacks run there too.
// With a notification mode other than 0, a message received while its conversation is not entered
// shows a notification; tapping it sends NotificationClickEvent to the receivers. JMessageClient.init
// with a new application drops the receivers registered before it.
//
// Entries for tests (act as another user; everything else is reached through the SDK classes):
//   deliverText(from, to, text) / deliver(from, to, content)  a message from `from` to `to`
//   sendInvitation(from, to, reason)                           `from` asks `to` to be friends
//   answerInvitation(from, to, accept, reason)                 `from` accepts/declines `to`'s invitation
//   changeLoginState(reason)                                   the server ends the current sign-in
//   messages(owner, other), friends(user)                      what the stand-in holds
//   reset()                                                    forget everything
package cn.jpush.im.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.event.ContactNotifyEvent;
import cn.jpush.im.android.api.event.LoginStateChangeEvent;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.event.NotificationClickEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

public final class StandIn {
    private static final String TAG = "JMessageStandIn";
    static final String STANDIN_APP_KEY = "standin-appkey";
    static final int NOT_LOGGED_IN = 871300;
    static final int INVALID_PARAM = 871301;
    static final int PASSWORD_ERROR = 801004;
    static final int NETWORK_ERROR = 871310;
    static final int ALREADY_FRIENDS = 805002;
    private static final String ACTION_CLICK = "cn.jpush.im.android.standin.NOTIFICATION_CLICK";
    private static final String EXTRA_MSG_ID = "msgId";

    private static final Object LOCK = new Object();
    private static final Map<String, UserInfo> USERS = new HashMap<>();
    private static final Map<String, Set<String>> FRIENDS = new HashMap<>();
    private static final Map<String, Set<String>> INVITERS = new HashMap<>();
    private static final Map<String, Map<String, Conversation>> CONVERSATIONS = new HashMap<>();
    private static final Map<String, List<Object>> PENDING = new HashMap<>();
    private static final Map<Integer, Message> NOTIFIED = new HashMap<>();
    private static final List<Object> RECEIVERS = new CopyOnWriteArrayList<>();
    private static String me;
    private static String entered;
    private static int notificationMode = 1;
    private static Context appContext;

    private StandIn() {
    }

    // ------------------------------------------------------------------ entries for tests

    /** A text message from `from` to `to`; returns `to`'s copy. */
    public static Message deliverText(String from, String to, String text) {
        return deliver(from, to, new TextContent(text));
    }

    /** A message with the given content (e.g. a TextContent with extras) from `from` to `to`; returns `to`'s copy. */
    public static Message deliver(String from, String to, MessageContent content) {
        synchronized (LOCK) {
            Message sent = conversation(from, to).createSendMessage(content);
            sent.sent(true);
            return receive(sent);
        }
    }

    /** `from` asks `to` to be friends; `to` gets ContactNotifyEvent invite_received (now or at sign-in). */
    public static void sendInvitation(String from, String to, String reason) {
        invite(from, to, reason, null);
    }

    /** `from` answers the invitation `to` sent; `to` gets invite_accepted or invite_declined. */
    public static void answerInvitation(String from, String to, boolean accept, String reason) {
        answer(from, to, accept, reason, null);
    }

    /**
     * The server ends the current sign-in: the user is signed out and the receivers get
     * LoginStateChangeEvent. Returns false when nobody is signed in.
     */
    public static boolean changeLoginState(LoginStateChangeEvent.Reason reason) {
        UserInfo info;
        synchronized (LOCK) {
            if (me == null) {
                return false;
            }
            info = user(me);
            me = null;
            entered = null;
        }
        dispatch(new LoginStateChangeEvent(reason, info));
        return true;
    }

    /** owner's copy of the messages with other, oldest first (empty when there is no conversation). */
    public static List<Message> messages(String owner, String other) {
        synchronized (LOCK) {
            Map<String, Conversation> convs = CONVERSATIONS.get(owner);
            Conversation c = convs == null ? null : convs.get(other);
            return c == null ? new ArrayList<Message>() : c.getAllMessage();
        }
    }

    /** The user names on user's friend list. */
    public static Set<String> friends(String user) {
        synchronized (LOCK) {
            return new LinkedHashSet<>(friendsOf(user));
        }
    }

    /** Forgets all users, conversations, invitations and the sign-in (registered receivers stay). */
    public static void reset() {
        synchronized (LOCK) {
            USERS.clear();
            FRIENDS.clear();
            INVITERS.clear();
            CONVERSATIONS.clear();
            PENDING.clear();
            NOTIFIED.clear();
            me = null;
            entered = null;
            notificationMode = 1;
        }
    }

    // ------------------------------------------------------------------ used by the stand-in's classes

    /** The signed-in user's conversation with target, made when missing; null when signed out. */
    public static Conversation conversation(String target) {
        synchronized (LOCK) {
            if (me == null || TextUtils.isEmpty(target)) {
                return null;
            }
            return conversation(me, target);
        }
    }

    /** Ends the friendship of the signed-in user and other, on both sides. */
    public static void removeFriend(String other, BasicCallback callback) {
        int code = 0;
        synchronized (LOCK) {
            if (me == null) {
                code = NOT_LOGGED_IN;
            } else {
                friendsOf(me).remove(other);
                friendsOf(other).remove(me);
            }
        }
        answer(callback, code);
    }

    static void init(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        synchronized (LOCK) {
            if (app == appContext) {
                return;
            }
            // a new application (e.g. the next Robolectric test): receivers of the old one are dropped
            appContext = app;
            RECEIVERS.clear();
        }
        BroadcastReceiver clicks = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                Message m;
                synchronized (LOCK) {
                    m = NOTIFIED.get(intent.getIntExtra(EXTRA_MSG_ID, -1));
                }
                if (m != null) {
                    dispatch(new NotificationClickEvent(m));
                }
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_CLICK);
        if (Build.VERSION.SDK_INT >= 33) {
            app.registerReceiver(clicks, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            app.registerReceiver(clicks, filter);
        }
    }

    static void setNotificationMode(int mode) {
        synchronized (LOCK) {
            notificationMode = mode;
        }
    }

    static void register(Object receiver) {
        if (receiver != null && !RECEIVERS.contains(receiver)) {
            RECEIVERS.add(receiver);
        }
    }

    static void unregister(Object receiver) {
        RECEIVERS.remove(receiver);
    }

    static void login(final String userName, final String password, final BasicCallback callback) {
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            answer(callback, INVALID_PARAM);
            return;
        }
        new Thread(() -> {
            JSONObject check = new JSONObject();
            try {
                check.put("user_name", userName).put("pwd", password);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            int cloud = standin.Cloud.post("/standin/im/checkUser", check);
            int code = cloud == 0 ? 0 : cloud < 0 ? NETWORK_ERROR : PASSWORD_ERROR;
            List<Object> waiting = null;
            if (code == 0) {
                synchronized (LOCK) {
                    user(userName);
                    me = userName;
                    entered = null;
                    waiting = PENDING.remove(userName);
                }
            }
            answer(callback, code);
            if (waiting != null) {
                for (Object event : waiting) {
                    dispatch(event);
                }
            }
        }, "jmessage-standin-login").start();
    }

    static void logout() {
        synchronized (LOCK) {
            me = null;
            entered = null;
        }
    }

    static UserInfo myInfo() {
        synchronized (LOCK) {
            return me == null ? null : user(me);
        }
    }

    static void userInfo(String userName, final GetUserInfoCallback callback) {
        final UserInfo info;
        synchronized (LOCK) {
            info = TextUtils.isEmpty(userName) ? null : user(userName);
        }
        if (callback != null) {
            onMain(() -> callback.gotResult(info == null ? INVALID_PARAM : 0, info == null ? "invalid user name" : "Success", info));
        }
    }

    static boolean deleteConversation(String userName) {
        synchronized (LOCK) {
            Map<String, Conversation> convs = me == null ? null : CONVERSATIONS.get(me);
            return convs != null && convs.remove(userName) != null;
        }
    }

    /** The signed-in user's conversations, newest message first. */
    static List<Conversation> conversations() {
        synchronized (LOCK) {
            Map<String, Conversation> convs = me == null ? null : CONVERSATIONS.get(me);
            List<Conversation> list = convs == null ? new ArrayList<Conversation>() : new ArrayList<>(convs.values());
            Collections.sort(list, (a, b) -> Long.compare(b.getLastMsgDate(), a.getLastMsgDate()));
            return list;
        }
    }

    static Conversation existingConversation(String userName) {
        synchronized (LOCK) {
            Map<String, Conversation> convs = me == null ? null : CONVERSATIONS.get(me);
            return convs == null ? null : convs.get(userName);
        }
    }

    static void enter(String userName) {
        Conversation c;
        synchronized (LOCK) {
            entered = userName;
            c = existingConversation(userName);
        }
        if (c != null) {
            c.resetUnreadCount();
        }
    }

    static void exit() {
        synchronized (LOCK) {
            entered = null;
        }
    }

    /** Sends a message made by Conversation.createSendMessage of the signed-in user. */
    static void send(Message message) {
        if (message == null) {
            return;
        }
        int code = 0;
        synchronized (LOCK) {
            boolean mine = me != null && me.equals(message.getFromUser().getUserName());
            boolean unsent = message.getDirect() == MessageDirect.send
                    && (message.getStatus() == cn.jpush.im.android.api.enums.MessageStatus.created
                    || message.getStatus() == cn.jpush.im.android.api.enums.MessageStatus.send_fail);
            if (!mine) {
                code = NOT_LOGGED_IN;
            } else if (!unsent) {
                code = INVALID_PARAM;
            } else {
                receive(message);
            }
        }
        answer(message.sent(code == 0), code);
    }

    static void invite(String from, String to, String reason, BasicCallback callback) {
        int code = 0;
        synchronized (LOCK) {
            if (from == null) {
                code = NOT_LOGGED_IN;
            } else if (TextUtils.isEmpty(to) || to.equals(from)) {
                code = INVALID_PARAM;
            } else if (friendsOf(from).contains(to)) {
                code = ALREADY_FRIENDS;
            } else {
                user(from);
                user(to);
                inviters(to).add(from);
                post(to, new ContactNotifyEvent(ContactNotifyEvent.Type.invite_received, from, STANDIN_APP_KEY, reason));
            }
        }
        answer(callback, code);
    }

    /** `from` answers `to`'s invitation (accepted even when the invitation is not known here). */
    static void answer(String from, String to, boolean accept, String reason, BasicCallback callback) {
        int code = 0;
        synchronized (LOCK) {
            if (from == null) {
                code = NOT_LOGGED_IN;
            } else if (TextUtils.isEmpty(to) || to.equals(from)) {
                code = INVALID_PARAM;
            } else {
                user(from);
                user(to);
                inviters(from).remove(to);
                if (accept) {
                    friendsOf(from).add(to);
                    friendsOf(to).add(from);
                }
                post(to, new ContactNotifyEvent(accept ? ContactNotifyEvent.Type.invite_accepted
                        : ContactNotifyEvent.Type.invite_declined, from, STANDIN_APP_KEY, reason));
            }
        }
        answer(callback, code);
    }

    static String signedIn() {
        synchronized (LOCK) {
            return me;
        }
    }

    // ------------------------------------------------------------------ internals (hold LOCK)

    private static UserInfo user(String name) {
        UserInfo u = USERS.get(name);
        if (u == null) {
            u = new UserInfo(name, STANDIN_APP_KEY);
            USERS.put(name, u);
        }
        return u;
    }

    private static Set<String> friendsOf(String name) {
        Set<String> s = FRIENDS.get(name);
        if (s == null) {
            s = new LinkedHashSet<>();
            FRIENDS.put(name, s);
        }
        return s;
    }

    private static Set<String> inviters(String name) {
        Set<String> s = INVITERS.get(name);
        if (s == null) {
            s = new LinkedHashSet<>();
            INVITERS.put(name, s);
        }
        return s;
    }

    private static Conversation conversation(String owner, String target) {
        Map<String, Conversation> convs = CONVERSATIONS.get(owner);
        if (convs == null) {
            convs = new LinkedHashMap<>();
            CONVERSATIONS.put(owner, convs);
        }
        Conversation c = convs.get(target);
        if (c == null) {
            c = new Conversation(user(owner), user(target));
            convs.put(target, c);
        }
        return c;
    }

    /** Stores the target's copy of a sent message; a signed-in target gets MessageEvent (and a notification). */
    private static Message receive(Message sent) {
        String from = sent.getFromUser().getUserName();
        String to = sent.getTargetID();
        Message copy = new Message(MessageDirect.receive, sent.getFromUser(), user(from), sent.getContent(), sent.getCreateTime());
        boolean live = to.equals(me);
        boolean inChat = live && from.equals(entered);
        conversation(to, from).addReceived(copy, !inChat);
        if (live) {
            dispatch(new MessageEvent(copy));
            if (!inChat && notificationMode != 0) {
                showNotification(copy);
            }
        }
        return copy;
    }

    private static void post(String user, Object event) {
        if (user.equals(me)) {
            dispatch(event);
        } else {
            List<Object> list = PENDING.get(user);
            if (list == null) {
                list = new ArrayList<>();
                PENDING.put(user, list);
            }
            list.add(event);
        }
    }

    private static void showNotification(Message m) {
        if (appContext == null) {
            return;
        }
        NOTIFIED.put(m.getId(), m);
        String from = m.getFromUser().getUserName();
        String text = m.getContent() instanceof TextContent ? ((TextContent) m.getContent()).getText() : "[message]";
        Intent click = new Intent(ACTION_CLICK).setPackage(appContext.getPackageName()).putExtra(EXTRA_MSG_ID, m.getId());
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
        PendingIntent pi = PendingIntent.getBroadcast(appContext, m.getId(), click, flags);
        NotificationManager nm = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder b;
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel("jmessage", "Messages", NotificationManager.IMPORTANCE_DEFAULT));
            b = new Notification.Builder(appContext, "jmessage");
        } else {
            b = new Notification.Builder(appContext);
        }
        b.setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(from)
                .setContentText(text)
                .setContentIntent(pi)
                .setAutoCancel(true);
        // one notification per conversation, replaced by its newest message
        nm.notify("jmessage", from.hashCode(), b.build());
    }

    // ------------------------------------------------------------------ main-thread delivery

    private static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static void answer(final BasicCallback callback, final int code) {
        if (callback != null) {
            onMain(() -> callback.gotResult(code, code == 0 ? "Success" : "error " + code));
        }
    }

    /** Calls onEventMainThread(event) / onEvent(event) of every registered receiver on the main looper. */
    private static void dispatch(final Object event) {
        final List<Object> targets = new ArrayList<>(RECEIVERS);
        onMain(() -> {
            for (Object receiver : targets) {
                if (!RECEIVERS.contains(receiver)) {
                    continue;
                }
                for (Method m : receiver.getClass().getMethods()) {
                    String name = m.getName();
                    if ((name.equals("onEventMainThread") || name.equals("onEvent"))
                            && m.getParameterTypes().length == 1 && m.getParameterTypes()[0].isInstance(event)) {
                        try {
                            m.setAccessible(true);
                            m.invoke(receiver, event);
                        } catch (InvocationTargetException e) {
                            // as the SDK's event bus: a receiver's exception is logged, delivery goes on
                            Log.e(TAG, "receiver " + receiver + " failed on " + event, e.getCause());
                        } catch (IllegalAccessException e) {
                            Log.e(TAG, "receiver " + receiver + " not reachable", e);
                        }
                    }
                }
            }
        });
    }
}
