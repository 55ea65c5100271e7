// Stand-in for cn.jpush.android.api.TagAliasCallback (JPush push SDK, not available here): the answer
// to JPushInterface.setTags / setAliasAndTags; code 0 means success.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
