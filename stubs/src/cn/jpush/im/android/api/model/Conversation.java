// Stand-in for cn.jpush.im.android.api.model.Conversation (JMessage IM SDK): a single (one-to-one)
// conversation of the in-memory IM stand-in (cn.jpush.im.android.api.StandIn), owned by one user and
// holding that user's copy of the messages exchanged with the target user, oldest first.
package cn.jpush.im.android.api.model;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.im.android.api.StandIn;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.MessageDirect;

public class Conversation {
    private final UserInfo owner;
    private final UserInfo target;
    private final long createTime = System.currentTimeMillis();
    private final List<Message> messages = new ArrayList<>();
    private int unread;

    /** Made by the stand-in. */
    public Conversation(UserInfo owner, UserInfo target) {
        this.owner = owner;
        this.target = target;
    }

    /**
     * The signed-in user's conversation with userName (appKey is ignored: one app), made when missing;
     * null when nobody is signed in or userName is empty.
     */
    public static Conversation createSingleConversation(String userName, String appKey) {
        return StandIn.conversation(userName);
    }

    /** The target user's UserInfo. */
    public Object getTargetInfo() {
        return target;
    }

    public String getTitle() {
        return target.getUserName();
    }

    public String getTargetAppKey() {
        return target.getAppKey();
    }

    /** A message from the owner to the target, stored here; JMessageClient.sendMessage sends it. */
    public synchronized Message createSendMessage(MessageContent content) {
        Message m = new Message(MessageDirect.send, owner, target, content, System.currentTimeMillis());
        messages.add(m);
        return m;
    }

    /** Time of the newest message, or of the conversation's creation when it has none. */
    public synchronized long getLastMsgDate() {
        return messages.isEmpty() ? createTime : messages.get(messages.size() - 1).getCreateTime();
    }

    /** All messages, oldest first. */
    public synchronized List<Message> getAllMessage() {
        return new ArrayList<>(messages);
    }

    public synchronized Message getLatestMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public synchronized int getUnReadMsgCnt() {
        return unread;
    }

    public synchronized boolean resetUnreadCount() {
        unread = 0;
        return true;
    }

    /** Stand-in internal: stores a received message, counting it unread when asked. */
    public synchronized void addReceived(Message message, boolean countUnread) {
        messages.add(message);
        if (countUnread) {
            unread++;
        }
    }
}
