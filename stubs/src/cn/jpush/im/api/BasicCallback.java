// Stand-in for cn.jpush.im.api.BasicCallback (JMessage IM SDK, not available here): the answer of an
// IM call, delivered on the main thread; responseCode 0 means success.
package cn.jpush.im.api;

public abstract class BasicCallback {
    public abstract void gotResult(int responseCode, String responseMessage);
}
