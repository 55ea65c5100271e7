/*
 * Wraps the JPush SDK in a lazily created singleton that remembers one device tag. It turns push
 * on by registering that tag, and off by clearing alias and tags and stopping the service. init
 * must run first, because it sets the Context and SharedPreferences that openStart, startJPush and
 * stopJPush rely on. openStart stores the switch value and then delegates to start or stop. isOpen
 * returns a flag that only the SDK callbacks change, so it can lag behind the call that triggered
 * it.
 */
package com.vallenix.smartcam.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.vallenix.smartcam.utils.LogUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * @category 极光推送管理辅助类
 */
public class JPushHelper {
    private static final String TAG = "JPushHelper";

    private static final String JPUSH_SWITSH_STATUS_KEY = "jpush_status_key";
    private static final String JPUSH_SWITSH_STATUS_VALUE = "jpush_status_value";

    /**
     * Last non-empty tag passed to startJPush, kept so that openStart(true) can register it again
     * by passing an empty argument.
     */
    private String tag; // 设备推送标记

    private static JPushHelper instance;
    private Context ctx;
    private SharedPreferences sp;
    /**
     * Becomes true only when setTags reports code 0, and false in the stopJPush callback; it
     * starts false.
     */
    private boolean isOPEN = false;

    /**
     * Locking on the class means two threads calling at once still share a single instance.
     */
    public static JPushHelper getInstance() {
        synchronized (JPushHelper.class) {
            if (instance == null) {
                instance = new JPushHelper();
            }
            return instance;
        }
    }

    /**
     * 初始化极光配置
     */
    public void init(Context ctx) {
        this.ctx = ctx;
        if (JPushInterface.isPushStopped(ctx.getApplicationContext())) {
            JPushInterface.resumePush(ctx.getApplicationContext());
        }
        // The preferences file holds the boolean switch under JPUSH_SWITSH_STATUS_VALUE; openStart
        // writes it, and nothing shown here reads it back.
        sp = ctx.getSharedPreferences(JPUSH_SWITSH_STATUS_KEY, Context.MODE_PRIVATE);
    }

    /**
     * 改变极光推送开关
     */
    public void openStart(boolean open) {
        // Does nothing before init, because sp is still null until then.
        if (sp != null) {
            SharedPreferences.Editor ed = sp.edit();
            ed.putBoolean(JPUSH_SWITSH_STATUS_VALUE, open);
            ed.apply();
            if (open) {
                // The empty argument reuses the stored tag, so if no tag has been stored yet
                // nothing is registered.
                startJPush("");
            } else {
                stopJPush();
            }
        }
    }

    /**
     * 获取是否开启了极光推送
     */
    public boolean isOpen() {
        return isOPEN;
    }

    /**
     * 开启极光推送
     */
    public void startJPush(String tag) {
        // A null or empty argument keeps the earlier tag instead of clearing it.
        if (!TextUtils.isEmpty(tag)) {
            this.tag = tag;
        }
        // With no known tag the method returns without calling the SDK at all.
        if (!TextUtils.isEmpty(this.tag)) {
            Set<String> tags = new HashSet<>();
            tags.add(this.tag);
            // Push may have been stopped by stopJPush, so it is resumed before the tags are set.
            if (JPushInterface.isPushStopped(ctx.getApplicationContext())) {
                JPushInterface.resumePush(ctx.getApplicationContext());
            }
            LogUtil.debugLog("JPushHelper##startJPush this.tag = %s", this.tag);
            JPushInterface.setTags(ctx, tags, new TagAliasCallback() {
                @Override
                public void gotResult(int code, String s, Set<String> set) {
                    if (code == 0) {
                        // A non-zero code leaves isOPEN as it was.
                        isOPEN = true;
                    }
                    LogUtil.debugLog("JPushHelper##startJPush OPEN code = %d , alias = %s", code, s);
                }
            });
        }
    }

    /**
     * 停止极光服务
     */
    public void stopJPush() {
        // An empty alias and null tags clear the registration; the callback then stops push again
        // and clears isOPEN.
        JPushInterface.setAliasAndTags(ctx, "", null, new TagAliasCallback() {
            @Override
            public void gotResult(int code, String s, Set<String> set) {
                JPushInterface.stopPush(ctx.getApplicationContext());
                isOPEN = false;
                LogUtil.debugLog("JPushHelper##startJPush stop code = %d , alias = %s", code, s);
            }
        });
        // Stops push at once, without waiting for the callback to run.
        JPushInterface.stopPush(ctx.getApplicationContext());
    }
}
