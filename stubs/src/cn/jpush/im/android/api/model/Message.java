// Stand-in for cn.jpush.im.android.api.model.Message (JMessage IM SDK): one message of a single
// conversation of the in-memory IM stand-in (cn.jpush.im.android.api.StandIn). A message sent by A to
// B exists twice: in A's conversation with B (direct send) and in B's conversation with A (receive).
package cn.jpush.im.android.api.model;

import java.util.concurrent.atomic.AtomicInteger;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.api.BasicCallback;

public class Message {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final int id;
    private final MessageDirect direct;
    private final UserInfo fromUser;
    private final UserInfo targetInfo;
    private final MessageContent content;
    private final long createTime;
    private volatile MessageStatus status;
    private volatile BasicCallback onSendComplete;

    /** Made by the stand-in; targetInfo is the other user of the conversation holding it. */
    public Message(MessageDirect direct, UserInfo fromUser, UserInfo targetInfo, MessageContent content, long createTime) {
        this.id = NEXT_ID.getAndIncrement();
        this.direct = direct;
        this.fromUser = fromUser;
        this.targetInfo = targetInfo;
        this.content = content;
        this.createTime = createTime;
        this.status = direct == MessageDirect.send ? MessageStatus.created : MessageStatus.receive_success;
    }

    public int getId() {
        return id;
    }

    public MessageContent getContent() {
        return content;
    }

    public UserInfo getFromUser() {
        return fromUser;
    }

    public MessageDirect getDirect() {
        return direct;
    }

    /** Milliseconds since the epoch. */
    public long getCreateTime() {
        return createTime;
    }

    /** User name of the other user of the conversation. */
    public String getTargetID() {
        return targetInfo.getUserName();
    }

    public MessageStatus getStatus() {
        return status;
    }

    /** Called on the main thread when JMessageClient.sendMessage has finished with this message. */
    public void setOnSendCompleteCallback(BasicCallback callback) {
        this.onSendComplete = callback;
    }

    /** Stand-in internal: marks the outcome of sending and returns the send-complete callback. */
    public BasicCallback sent(boolean ok) {
        status = ok ? MessageStatus.send_success : MessageStatus.send_fail;
        return onSendComplete;
    }

    @Override
    public String toString() {
        return "Message{id=" + id + ", direct=" + direct + ", from=" + fromUser.getUserName()
                + ", target=" + targetInfo.getUserName() + ", status=" + status + ", content=" + content + "}";
    }
}
