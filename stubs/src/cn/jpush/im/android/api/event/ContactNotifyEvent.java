// Stand-in for cn.jpush.im.android.api.event.ContactNotifyEvent (JMessage IM SDK): a friend
// invitation sent to the receiving user, or the answer to one the user sent.
package cn.jpush.im.android.api.event;

public class ContactNotifyEvent {
    public enum Type {
        invite_received,
        invite_accepted,
        invite_declined
    }

    private final Type type;
    private final String fromUsername;
    private final String fromUserAppKey;
    private final String reason;

    /** Made by the stand-in (cn.jpush.im.android.api.StandIn). */
    public ContactNotifyEvent(Type type, String fromUsername, String fromUserAppKey, String reason) {
        this.type = type;
        this.fromUsername = fromUsername;
        this.fromUserAppKey = fromUserAppKey;
        this.reason = reason;
    }

    public Type getType() {
        return type;
    }

    public String getFromUsername() {
        return fromUsername;
    }

    /** The invitation note, or the reason given with a decline. */
    public String getReason() {
        return reason;
    }

    @Override
    public String toString() {
        return "ContactNotifyEvent{type=" + type + ", fromUsername=" + fromUsername
                + ", fromUserAppKey=" + fromUserAppKey + ", reason=" + reason + "}";
    }
}
