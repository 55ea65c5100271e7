/*
 * Base activity for screens that use JMessage events and optional fragment switching. onCreate
 * hides the title, tints a translucent status bar, registers with the application and the JMessage
 * event receiver, caches screen metrics, locks portrait unless allowed, and, when a subclass opts
 * in, collects key-to-class fragment entries and registers a receiver for its broadcast actions.
 * showFragment swaps fragments by key and tracks the current one in contentFragmentKEY; onResume
 * and onStop call onShow and onHide on it. Broadcasts go to each added fragment, contact events
 * post a notification, and login-state events log out and send the user to LoginActivity.
 */
package com.vallenix.smartcam.base;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.event.ContactNotifyEvent;
import cn.jpush.im.android.api.event.LoginStateChangeEvent;
import cn.jpush.im.android.api.model.UserInfo;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.chatting.utils.DialogCreator;
import com.vallenix.smartcam.chatting.utils.FileHelper;
import com.vallenix.smartcam.chatting.utils.SharePreferenceManager;
import com.vallenix.smartcam.db.DBUtils;
import com.vallenix.smartcam.managers.ChatManager;
import com.vallenix.smartcam.systembar.SystemBarTintManager;
import com.vallenix.smartcam.ui.LoginActivity;
import com.vallenix.smartcam.ui.VerificationActivity;
import com.vallenix.smartcam.utils.LogUtil;
import com.vallenix.smartcam.utils.ShowDialog;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 基类。
 * 规则：hasFragment()返回true时，需要实现addFragment()。
 */
public class BaseActivity extends FragmentActivity implements FragmentActivityTemplate {

    private static final String TAG = "BaseActivity";

    /**
     * Registry of fragment key to class, filled by addFragment(key, cls) from a subclass's
     * addFragment(). showFragment instantiates entries lazily by key, action() walks it to find
     * live fragments by tag, and onDestroy clears it.
     */
    private Map<String, Class<? extends BaseFragment>> fragments = new HashMap<>();

    /**
     * Color resource for the status bar tint. It is read once in onCreate, so setStatusColor has
     * an effect only if it is called before super.onCreate runs.
     */
    private int statusColor = R.color.title_wifi;
    //启动Fragment时的管理者
    private FragmentManager fragManager;
    /**
     * Key of the fragment last shown, also used as its fragment tag. It stays null until the first
     * successful showFragment.
     */
    private String contentFragmentKEY;

    /**
     * Registered only when getActions() is non-empty, and passes every broadcast to action()
     * together with itself.
     */
    private BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            action(intent.getAction(), intent, this);
        }
    };

    /**
     * 系统屏幕相关信息
     */
    protected float mDensity;
    protected int mDensityDpi;
    protected int mWidth, mHeight;
    /**
     * Avatar edge in pixels, 50dp scaled by density, e.g. 150 at density 3.0.
     */
    protected int mAvatarSize;
    /**
     * 屏幕大小相对 720x1280 的比例。
     */
    protected float mRatio;

    /**
     * 返回 false 时锁定竖屏。
     */
    public boolean shouldScreenChanged() {
        // The default false means every subclass is forced to portrait unless it overrides this.
        return false;
    }

    public void setStatusColor(int statusColor) {
        this.statusColor = statusColor;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before any content is set, so it comes ahead of
        // super.onCreate and subclass layout inflation.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Contsts.aceApplication.addActivity(this);
        initDialog();
        // The translucent status flag exists only from API 19, so the tint manager is created only
        // there and draws statusColor behind the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(statusColor);//通知栏所需颜色
        }
        // Kept for building the login-state dialogs in onEventMainThread.
        mContext = this;

        //调用JMessageClient的registerEventReceiver接口注册为 SDK 内所有事件接收器。  推送的监听
        JMessageClient.registerEventReceiver(this);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mDensity = dm.density;
        mDensityDpi = dm.densityDpi;
        mWidth =dm.widthPixels;
        mHeight =dm.heightPixels;
        // The smaller of the two scale factors keeps scaled content within both dimensions, e.g.
        // 1080x1920 gives min(1.5, 1.5) = 1.5, and 720x1440 gives min(1.0, 1.125) = 1.0.
        mRatio = Math.min(
                (float) mWidth / 720.0f,
                (float) mHeight / 1280.0f);
        mAvatarSize = (int) (50 * mDensity);
        if(!shouldScreenChanged()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // fragManager is set only on this path, and the subclass's addFragment() must register its
        // entries here before any showFragment call.
        if (hasFragment()) {
            fragManager = getSupportFragmentManager();
            addFragment();
        }

        // onDestroy repeats this test to decide whether to unregister, so getActions() must give
        // the same non-empty answer for the activity's whole lifetime.
        if (getActions() != null && getActions().size() > 0) {
            IntentFilter eventFilter = new IntentFilter();
            for (String e : getActions()) {
                eventFilter.addAction(e);
            }
            registerReceiver(eventReceiver, eventFilter);
        }
    }

    private Dialog prodialog;

    private void initDialog() {
        // One progress dialog per activity, which a touch outside it does not cancel.
        prodialog = ShowDialog.getDialog(this, R.style.dialog,
                R.layout.dialog_layout);
        prodialog.setCanceledOnTouchOutside(false);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Push is resumed only when the application flag says the user is logged in and push is
        // currently stopped.
        if ((AceApplication.jpushIsLogin && JPushInterface.isPushStopped(this))) {
            JPushInterface.resumePush(this);
        }

        // Balances the onHide that onStop sends, so the current fragment is told it is visible
        // again.
        if (hasFragment()) {
            if (!TextUtils.isEmpty(contentFragmentKEY)) {
                BaseFragment fg = (BaseFragment) getContentFragment();
                if (fg != null)
                    fg.onShow();
            }
        }
    }

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // Sets or clears only the translucent-status bit, leaving other window flags unchanged.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    public void showProgressDialog() {
        // The isShowing checks make repeated show or dismiss calls no-ops.
        if (prodialog != null && !prodialog.isShowing()) {
            prodialog.show();
        }
    }

    public void dismissProgressDialog() {
        if (prodialog != null && prodialog.isShowing()) {
            prodialog.dismiss();
        }
    }

    /** Shows a toast from any thread. */
    protected void toastOnUiThread(final CharSequence text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
    // ================================================jpush ===============================


    private void sendNotiftion(ContactNotifyEvent event) {
        // The title is fixed and the text depends on the event type. An accepted invite also adds
        // the friend through ChatManager, while a received invite opens VerificationActivity and
        // stays ongoing. Other types keep an empty text.
        if (event != null) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            String title = getString(R.string.add_friend_str);
            String content = "";
            switch (event.getType()) {
                case invite_accepted:
                    content = getString(R.string.accepted_request, event.getFromUsername());
                    //添加好友成功
                    ChatManager.getInstance().addFriend(event.getFromUsername());
                    break;
                case invite_declined:
                    content = getString(R.string.no_request, event.getFromUsername());
                    break;
                case invite_received:
                    content = getString(R.string.request_add_friend, event.getFromUsername());
                    Intent i = new Intent(this, VerificationActivity.class);
                    PendingIntent pi = PendingIntent.getActivity(this, 0, i, 0);
                    builder.setContentIntent(pi);
                    break;
            }
            builder.setContentTitle(title)
                    .setContentText(content)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setAutoCancel(true)
                    .setOngoing(event.getType() == ContactNotifyEvent.Type.invite_received);

            NotificationManager manager = (NotificationManager)
                    getSystemService(Context.NOTIFICATION_SERVICE);
            // The fixed id 0 makes each new contact notification replace the previous one.
            manager.notify(0, builder.build());
        }
    }

    /**
     * 用户添加好友
     *
     * @param event
     */
    public void onEventMainThread(ContactNotifyEvent event) {
        if (event != null) {
            // Each non-null contact event is logged, shown as a notification and stored through
            // DBUtils.
            LogUtil.debugLog("baseac#jiguang contact = %s",event.toString());
            sendNotiftion(event);
            DBUtils.getInstance().saveCheckInfo(event);
        }
    }

    /**
     * 登录/登出的事件
     *
     * @param event
     */
    public void onEventMainThread(LoginStateChangeEvent event) {
        // Every login-state change ends the session. The user info is cached when present, then
        // the alias is cleared, JMessage is logged out, push is stopped, and a dialog chosen by
        // reason is shown.
        LoginStateChangeEvent.Reason reason = event.getReason();
        myInfo = event.getMyInfo();

        if (null != myInfo) {
            String path;
            File avatar = myInfo.getAvatarFile();
            // Prefers an existing avatar file and otherwise falls back to the path FileHelper
            // derives from the user name.
            if (avatar != null && avatar.exists()) {
                path = avatar.getAbsolutePath();
            } else {
                path = FileHelper.getUserAvatarPath(myInfo.getUserName());
            }
            Log.i(TAG, "userName " + myInfo.getUserName());
            //用户信息发生修改后将用户信息更新至缓存
            SharePreferenceManager.setCachedUsername(myInfo.getUserName());
            SharePreferenceManager.setCachedAvatarPath(path);

            Contsts.actionBroadcast(this, 0, "com.longse.acesmart.logoutjpushaction");
        }

        // An empty alias with null tags is sent. The callback only logs the result code and alias,
        // with "null" used when the alias is null.
        JPushInterface.setAliasAndTags(getApplicationContext(), "", null, new TagAliasCallback() {
            @Override
            public void gotResult(int i, String s, Set<String> set) {
                if (s != null) {
                    LogUtil.debugLog("user center setAlias##result null code = %d , alias = %s", i, s);
                } else {
                    LogUtil.debugLog("user center setAlias##result null code = %d , alias = %s", i, "null");
                }
            }
        });
        JMessageClient.logout();
        AceApplication.jpushIsLogin = false;
        if (!JPushInterface.isPushStopped(getApplicationContext())) {
            JPushInterface.stopPush(this.getApplicationContext());
        }

        String title;
        // A password change and a deleted user get their own messages. Logout and any other reason
        // share the logout message, and every case except deletion uses onClickListener.
        switch (reason) {
            case user_password_change:
                title = mContext.getString(R.string.change_password);
                String msg1 = mContext.getString(R.string.change_password_message);
                dialog = DialogCreator.createBaseCustomDialog(mContext, title, msg1, onClickListener);
                break;
            case user_logout:
            default:
                title = mContext.getString(R.string.user_logout_dialog_title);
                String msg2 = mContext.getString(R.string.user_logout_dialog_message);
                dialog = DialogCreator.createBaseCustomDialog(mContext, title, msg2, onClickListener);
                break;
            case user_deleted:
                // The deleted-user button repeats the alias clearing, push stop and logout. It
                // then starts login with NEW_TASK and CLEAR_TASK so the old task is replaced.
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();

                        JPushInterface.setAliasAndTags(getApplicationContext(), "", null, new TagAliasCallback() {
                            @Override
                            public void gotResult(int i, String s, Set<String> set) {
                                if (s != null) {
                                    LogUtil.debugLog("user center setAlias##result null code = %d , alias = %s", i, s);
                                } else {
                                    LogUtil.debugLog("user center setAlias##result null code = %d , alias = %s", i, "null");
                                }
                            }
                        });
                        if (!JPushInterface.isPushStopped(BaseActivity.this.getApplicationContext())) {
                            JPushInterface.stopPush(BaseActivity.this.getApplicationContext());
                        }
                        JMessageClient.logout();
                        Intent intent = new Intent();
                        intent.setClass(BaseActivity.this, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        finish();
                        Contsts.aceApplication.exist();
                        startActivity(intent);
                    }
                };
                title = mContext.getString(R.string.user_logout_dialog_title);
                String msg3 = mContext.getString(R.string.user_delete_hint_message);
                dialog = DialogCreator.createBaseCustomDialog(mContext, title, msg3, listener);
                break;
        }
        // The dialog takes 80% of the screen width, e.g. 864 pixels when mWidth is 1080.
        dialog.getWindow().setLayout((int) (0.8 * mWidth), WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    private Context mContext;
    private Dialog dialog;
    private UserInfo myInfo;
    /**
     * Shared dialog button: it dismisses, finishes this activity, calls the application's exist()
     * and opens LoginActivity. CLEAR_TOP is added only when the event carried user info.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dialog.dismiss();
            Intent intent = new Intent();
            intent.setClass(BaseActivity.this, LoginActivity.class);
            if (null != myInfo) {
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            finish();
            Contsts.aceApplication.exist();
            startActivity(intent);
        }
    };

    /**
     * 将广播分发给已添加的 Fragment。
     */
    public void action(String action, Intent intent, BroadcastReceiver broadcastReceiver) {
        // Forwarding happens only when fragments are enabled and requestAction2Fragment accepts
        // the action. Registered keys whose fragment was never added are skipped because the tag
        // lookup returns null.
        if (hasFragment() && requestAction2Fragment(action)) {
            for (Map.Entry<String, Class<? extends BaseFragment>> e : fragments.entrySet()) {
                BaseFragment bfg = (BaseFragment) getSupportFragmentManager()
                        .findFragmentByTag(e.getKey());
                if (bfg != null)
                    bfg.action(action, intent, broadcastReceiver);
            }
        }
    }

    /**
     * 展示一个mContentFragment
     */
    public final void showFragment(String key) {
        // Returns without change when fragments are disabled, the key is empty, nothing is
        // registered, or the key is already current.
        if (!hasFragment())
            return;
        if (TextUtils.isEmpty(key) || fragments == null || fragments.size() == 0
                || key.equals(contentFragmentKEY))
            return;
        if (fragManager == null)
            fragManager = getSupportFragmentManager();

        BaseFragment from = null;
        if (!TextUtils.isEmpty(contentFragmentKEY))
            from = (BaseFragment) fragManager
                    .findFragmentByTag(contentFragmentKEY);

        // An existing fragment with this tag is reused. Otherwise the registered class is built
        // through its no-arg constructor, and a reflection failure leaves it null so nothing
        // changes.
        BaseFragment contentFragment = (BaseFragment) fragManager
                .findFragmentByTag(key);
        if (contentFragment == null) {
            Class<? extends BaseFragment> fg = fragments.get(key);
            if (fg == null)
                return;
            try {
                contentFragment = fg.newInstance();
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        if (contentFragment != null) {
            FragmentTransaction frTransaction = fragManager
                    .beginTransaction();
            // Already added: the previous fragment is hidden only when it shares the same
            // container id, then this one is shown and its onShow is called here. For example,
            // fragments in two different containers both stay visible.
            if (contentFragment.isAdded()) {
                if (from != null && (getFramentLayoutID(key) == getFramentLayoutID(contentFragmentKEY))) {
                    frTransaction.hide(from);
                    from.onHide();
                }

                frTransaction.show(contentFragment);
                frTransaction.commitAllowingStateLoss();
                contentFragment.onShow();
            } else {
                // Not yet added: a container id of 0 is the default hook value and aborts with an
                // exception. Otherwise the fragment is added under its key as tag, and onShow is
                // not called on this path.
                int layoutID = getFramentLayoutID(key);
                if (layoutID == 0)
                    throw new java.lang.IllegalArgumentException(
                            "you must override the function 'getFramentLayoutID'.");

                if (from != null && (getFramentLayoutID(key) == getFramentLayoutID(contentFragmentKEY))) {
                    frTransaction.hide(from);
                    from.onHide();
                }

                frTransaction.add(layoutID, contentFragment, key);
                frTransaction.commitAllowingStateLoss();
            }
            // The key changes only after a transaction is committed, so a failed instantiation
            // keeps the old current fragment.
            contentFragmentKEY = key;
        }
    }

    /**
     * 获取当前显示的 Fragment。
     */
    public final Fragment getContentFragment() {
        // fragManager is set in onCreate only when fragments are enabled, so it is filled lazily
        // here.
        if (fragManager == null)
            fragManager = getSupportFragmentManager();
        return fragManager.findFragmentByTag(contentFragmentKEY);
    }

    public final String getContentFragmentKEY() {
        return contentFragmentKEY;
    }

    public final void addFragment(String key,
                                  Class<? extends BaseFragment> frg) {
        // Registration is ignored when fragments are disabled or the key or class is missing. A
        // repeated key replaces the earlier class.
        if (!hasFragment())
            return;
        if (TextUtils.isEmpty(key) || frg == null)
            return;
        fragments.put(key, frg);
    }

    public FragmentManager getFragManager() {
        return fragManager;
    }

    @Override
    public boolean hasFragment() {
        // Subclasses return true to enable the fragment registry, then implement addFragment() and
        // getFramentLayoutID.
        return false;
    }

    @Override
    public void addFragment() {

    }

    public Map<String, Class<? extends BaseFragment>> getFragments() {
        return fragments;
    }

    @Override
    public int getFramentLayoutID(String key) {
        // 0 means no container, which makes showFragment throw when it must add a new fragment.
        return 0;
    }

    @Override
    public boolean requestAction2Fragment(String action) {
        // The default false keeps broadcasts from reaching fragments.
        return false;
    }

    @Override
    public List<String> getActions() {
        // The default null registers no broadcast receiver.
        return null;
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Tells the current fragment it is hidden, matching the onShow in onResume.
        if (!TextUtils.isEmpty(contentFragmentKEY)) {
            BaseFragment fg = (BaseFragment) getContentFragment();
            if (fg != null)
                fg.onHide();
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy() {
        // Undoes the onCreate registrations: the application list, the JMessage receiver, both
        // dialogs, then the broadcast receiver under the same getActions() test used to register
        // it.
        Contsts.aceApplication.removeActivity(this);
        fragments.clear();
        //不再接收事件
        JMessageClient.unRegisterEventReceiver(this);
        if (null != dialog) {
            dialog.dismiss();
        }
        //关闭进度条
        dismissProgressDialog();
        super.onDestroy();
        if (getActions() != null && getActions().size() > 0)
            unregisterReceiver(eventReceiver);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtil.debugLog("BaseActivity##onConfigurationChanged running.");
        if(newConfig != null) {
            // Broadcasts the new orientation value under the extra "nowScreenKey".
            Intent intent = new Intent("com.longse.acesmart.switchChangeScreen");
            intent.putExtra("nowScreenKey", newConfig.orientation);
            sendBroadcast(intent);
            LogUtil.debugLog("BaseActivity##onConfigurationChanged sendBroadcast.");
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On ACTION_DOWN the keyboard is hidden when the focused EditText lies outside the touch,
        // then normal dispatch continues. Other actions go to the window first and fall back to
        // onTouchEvent.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();

            if (isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * 判断点击位置是否在当前输入框之外。
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        // Bounds come from getLocationInWindow plus the view size, and strict comparisons count
        // the edges as outside. For example, an EditText at (100,200) sized 300x80 gives false for
        // a touch at (150,250) and true for (50,250). A null or non-EditText view always gives
        // false.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

}
