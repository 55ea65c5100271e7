package com.vallenix.smartcam.chatting.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Cache of the chat (JMessage) user kept in one SharedPreferences file, opened by init():
 * app key, user name and avatar path of the last logged-in chat user.
 */
public class SharePreferenceManager {

    private static final String KEY_CACHED_APPKEY = "CachedAppKey";
    private static final String KEY_CACHED_USERNAME = "CachedUsername";
    private static final String KEY_CACHED_AVATAR_PATH = "CachedAvatarPath";

    private static SharedPreferences sp;

    public static void init(Context context, String name) {
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * @return the cached app key, "" when none is stored
     */
    public static String getCachedAppKey() {
        if (sp == null) {
            return "";
        }
        return sp.getString(KEY_CACHED_APPKEY, "");
    }

    public static void setCachedAppKey(String appKey) {
        if (sp != null) {
            sp.edit().putString(KEY_CACHED_APPKEY, appKey).apply();
        }
    }

    public static void setCachedUsername(String userName) {
        if (sp != null) {
            sp.edit().putString(KEY_CACHED_USERNAME, userName).apply();
        }
    }

    public static void setCachedAvatarPath(String path) {
        if (sp != null) {
            sp.edit().putString(KEY_CACHED_AVATAR_PATH, path).apply();
        }
    }
}
