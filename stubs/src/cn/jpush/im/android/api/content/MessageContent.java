// Stand-in for cn.jpush.im.android.api.content.MessageContent (JMessage IM SDK): the body of a
// message, with string extras that travel with it.
package cn.jpush.im.android.api.content;

import java.util.HashMap;
import java.util.Map;

public abstract class MessageContent {
    private final Map<String, String> extras = new HashMap<>();

    /** Adds the given pairs to the extras. */
    public synchronized void setExtras(Map<String, String> map) {
        if (map != null) {
            extras.putAll(map);
        }
    }

    public synchronized String getStringExtra(String key) {
        return extras.get(key);
    }

    public synchronized Map<String, String> getStringExtras() {
        return new HashMap<>(extras);
    }
}
