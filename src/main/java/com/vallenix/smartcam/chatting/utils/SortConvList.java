/*
 * Orders conversations newest first by last message date, for sorting a conversation list.
 */
package com.vallenix.smartcam.chatting.utils;

import cn.jpush.im.android.api.model.Conversation;

import java.util.Comparator;

public class SortConvList implements Comparator<Conversation> {

    /*
         * int compare(ojb1, ojb2) 返回一个基本类型的整型，
         * 返回负数表示：obj1 小于obj2；
         * 返回0 表示：obj1和obj2相等；
         * 返回正数表示：obj1大于obj2。
         * 如果我们要获得一个降序序列的话，我们只需要将 return 1;
         * return -1; 即可，即将1和-1返回。
         */
    @Override
    public int compare(Conversation o, Conversation t1) {
        // The comparison is reversed: last-message dates of 200 and 100 give -1, so the 200
        // conversation sorts ahead.
        if ((o.getLastMsgDate() > t1.getLastMsgDate())) {
            return -1;
        } else if (o.getLastMsgDate() < t1.getLastMsgDate()) {
            return 1;
        } else {
            return 0;
        }
    }
}
