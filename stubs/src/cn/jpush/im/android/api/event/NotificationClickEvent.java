// Stand-in for cn.jpush.im.android.api.event.NotificationClickEvent (JMessage IM SDK): the user
// tapped the notification the IM stand-in showed for a received message.
package cn.jpush.im.android.api.event;

import cn.jpush.im.android.api.model.Message;

public class NotificationClickEvent {
    private final Message message;

    /** Made by the stand-in (cn.jpush.im.android.api.StandIn). */
    public NotificationClickEvent(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }
}
