// Stand-in for cn.jpush.im.android.api.model.UserInfo (JMessage IM SDK): an IM user of the in-memory
// IM stand-in (cn.jpush.im.android.api.StandIn). The stand-in keeps no avatars.
package cn.jpush.im.android.api.model;

import java.io.File;

import cn.jpush.im.android.api.StandIn;
import cn.jpush.im.api.BasicCallback;

public class UserInfo {
    private final String userName;
    private final String appKey;

    /** Made by the stand-in. */
    public UserInfo(String userName, String appKey) {
        this.userName = userName;
        this.appKey = appKey;
    }

    public String getUserName() {
        return userName;
    }

    public String getAppKey() {
        return appKey;
    }

    /** The local avatar file; null, as the stand-in has no avatars. */
    public File getAvatarFile() {
        return null;
    }

    /** Ends the friendship between the signed-in user and this user, on both sides. */
    public void removeFromFriendList(BasicCallback callback) {
        StandIn.removeFriend(userName, callback);
    }

    @Override
    public String toString() {
        return "UserInfo{userName=" + userName + ", appKey=" + appKey + "}";
    }
}
