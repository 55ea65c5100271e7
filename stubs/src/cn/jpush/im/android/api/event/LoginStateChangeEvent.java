// Stand-in for cn.jpush.im.android.api.event.LoginStateChangeEvent (JMessage IM SDK): the IM server
// ended the current sign-in (password changed, signed in elsewhere, user deleted).
package cn.jpush.im.android.api.event;

import cn.jpush.im.android.api.model.UserInfo;

public class LoginStateChangeEvent {
    public enum Reason {
        user_password_change,
        user_logout,
        user_deleted
    }

    private final Reason reason;
    private final UserInfo myInfo;

    /** Made by the stand-in (cn.jpush.im.android.api.StandIn). */
    public LoginStateChangeEvent(Reason reason, UserInfo myInfo) {
        this.reason = reason;
        this.myInfo = myInfo;
    }

    public Reason getReason() {
        return reason;
    }

    /** The user whose sign-in ended. */
    public UserInfo getMyInfo() {
        return myInfo;
    }
}
