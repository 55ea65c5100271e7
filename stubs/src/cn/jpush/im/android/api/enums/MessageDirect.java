// Stand-in for cn.jpush.im.android.api.enums.MessageDirect (JMessage IM SDK): whether a message in a
// conversation was sent by its owner or received.
package cn.jpush.im.android.api.enums;

public enum MessageDirect {
    send,
    receive
}
