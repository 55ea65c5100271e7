// Stand-in for cn.jpush.im.android.api.callback.GetUserInfoCallback (JMessage IM SDK): the answer of
// JMessageClient.getUserInfo, delivered on the main thread; responseCode 0 with the user's info.
package cn.jpush.im.android.api.callback;

import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

public abstract class GetUserInfoCallback extends BasicCallback {
    public abstract void gotResult(int responseCode, String responseMessage, UserInfo info);

    @Override
    public void gotResult(int responseCode, String responseMessage) {
        gotResult(responseCode, responseMessage, null);
    }
}
