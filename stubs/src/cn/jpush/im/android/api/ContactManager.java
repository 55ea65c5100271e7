// Stand-in for cn.jpush.im.android.api.ContactManager (JMessage IM SDK, not available here): friend
// invitations, answered by the in-memory IM stand-in (StandIn in this package). The other user gets a
// ContactNotifyEvent when signed in, otherwise at its next sign-in.
package cn.jpush.im.android.api;

import cn.jpush.im.api.BasicCallback;

public class ContactManager {

    /** The signed-in user asks targetUserName to be friends; 805002 when they already are. */
    public static void sendInvitationRequest(String targetUserName, String appKey, String reason, BasicCallback callback) {
        StandIn.invite(StandIn.signedIn(), targetUserName, reason, callback);
    }

    /** The signed-in user accepts targetUserName's invitation: both become friends. */
    public static void acceptInvitation(String targetUserName, String appKey, BasicCallback callback) {
        StandIn.answer(StandIn.signedIn(), targetUserName, true, null, callback);
    }
}
