// Stand-in for cn.jpush.im.android.api.enums.MessageStatus (JMessage IM SDK): where a message is in
// its life (created, sent or failed, received).
package cn.jpush.im.android.api.enums;

public enum MessageStatus {
    created,
    send_success,
    send_fail,
    receive_success
}
