// Stand-in for cn.jpush.im.android.api.event.MessageEvent (JMessage IM SDK): a message arrived for
// the signed-in user (it is already stored in the conversation with its sender).
package cn.jpush.im.android.api.event;

import cn.jpush.im.android.api.model.Message;

public class MessageEvent {
    private final Message message;

    /** Made by the stand-in (cn.jpush.im.android.api.StandIn). */
    public MessageEvent(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }
}
