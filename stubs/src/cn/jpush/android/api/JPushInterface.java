// Stand-in for cn.jpush.android.api.JPushInterface (JPush push SDK, not available here). There is no
// push service behind it: it keeps, per application, whether push is stopped, and answers setTags /
// setAliasAndTags with code 0 (and the alias and tags asked for) through the callback on the main thread.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class JPushInterface {
    /** Whether push is stopped, per application context. */
    private static final Map<Context, Boolean> STOPPED = new WeakHashMap<>();

    private static Context app(Context context) {
        return context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static void init(Context context) {
        synchronized (STOPPED) {
            if (!STOPPED.containsKey(app(context))) {
                STOPPED.put(app(context), Boolean.FALSE);
            }
        }
    }

    public static void stopPush(Context context) {
        synchronized (STOPPED) {
            STOPPED.put(app(context), Boolean.TRUE);
        }
    }

    public static void resumePush(Context context) {
        synchronized (STOPPED) {
            STOPPED.put(app(context), Boolean.FALSE);
        }
    }

    public static boolean isPushStopped(Context context) {
        synchronized (STOPPED) {
            return Boolean.TRUE.equals(STOPPED.get(app(context)));
        }
    }

    /** The callback gets code 0, a null alias and the tags. */
    public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
        setAliasAndTags(context, null, tags, callback);
    }

    /** The callback gets code 0 with the alias and tags given. */
    public static void setAliasAndTags(Context context, final String alias, Set<String> tags, final TagAliasCallback callback) {
        final Set<String> answerTags = tags == null ? null : Collections.unmodifiableSet(new HashSet<>(tags));
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(0, alias, answerTags);
                }
            });
        }
    }
}
