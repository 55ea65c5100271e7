/*
 * Hosts the app's four-tab main screen: a pager of fragments with icon indicators, and a bottom
 * popup menu that opens posting, Wi-Fi device setup and device-group screens. On creation it may
 * fetch user info on a background thread. It also requests an app version check unless today's
 * date is already stored under checkAppVersion. Broadcast actions listed by getActions reach
 * action, which forwards each to every tab fragment and handles the version-check result itself,
 * possibly opening an update dialog that downloads a package on a worker thread. Worker threads
 * report back through one Handler, which drives the progress dialog, launches the installer or
 * reports failure, reading download sizes from two shared int fields.
 */
package com.vallenix.smartcam.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.base.AceApplication;
import com.vallenix.smartcam.base.BaseActivity;
import com.vallenix.smartcam.base.BaseFragment;
import com.vallenix.smartcam.base.Contsts;
import com.vallenix.smartcam.bean.VersionBean;
import com.vallenix.smartcam.dialog.BottomPopupWindow;
import com.vallenix.smartcam.dialog.CatAlertDialog;
import com.vallenix.smartcam.fragment.CommunityFragment;
import com.vallenix.smartcam.fragment.ConversationListFragment;
import com.vallenix.smartcam.fragment.DeviceFragment;
import com.vallenix.smartcam.fragment.UsercenterFragment;
import com.vallenix.smartcam.managers.AppCacheManager;
import com.vallenix.smartcam.managers.AppVersionManager;
import com.vallenix.smartcam.net.HttpInferaceFactory;
import com.vallenix.smartcam.utils.DebugUtil;
import com.vallenix.smartcam.utils.FileUtil;
import com.vallenix.smartcam.utils.LogUtil;
import com.vallenix.smartcam.utils.ToastUtils;
import com.vallenix.smartcam.view.ChangeColorIconWithTextView;
import com.vallenix.smartcam.view.ScrollViewPager;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 主界面
 */
@SuppressLint("NewApi")
public class MainActivity extends BaseActivity implements
        ViewPager.OnPageChangeListener, View.OnClickListener {
    private ScrollViewPager mViewPager;
    /**
     * Tab fragments in display order; an index here matches the same index in mTabIndicator,
     * NOR_ICON and ON_ICON, and lastShow indexes into this list.
     */
    private List<BaseFragment> mTabs = new ArrayList<BaseFragment>();
    private FragmentPagerAdapter mAdapter;

    /**
     * Indicator views filled by initTabIndicator in the same order as mTabs, so position i in the
     * pager highlights indicator i.
     */
    private List<ChangeColorIconWithTextView> mTabIndicator = new ArrayList<ChangeColorIconWithTextView>();
    private DeviceFragment deviceFragment;
    private CommunityFragment communityFragment;
    private ConversationListFragment messFragment;
    private UsercenterFragment userFragment;
    /**
     * Handler message codes for the user-info error and download failure, kept apart from the
     * codes 0, 1 and 2 that the download progress messages use.
     */
    private static final int GETUSERINFOERROR = 300;
    private static final int UPFAILED = 731;
    private BottomPopupWindow bottomPopupWindow;
    /**
     * Horizontal progress dialog built once in onCreate; Handler message 0 sets its max, 1 its
     * progress, and 2 or UPFAILED dismiss it.
     */
    private ProgressDialog downLoadDialog;

    /*
     * ON_ICON 已经选中的图标 NOR_ICON 没有选中的图标
     */

    private static final int[] NOR_ICON = {R.drawable.icon_equipment_nor_3x, R.drawable.icon_community_nor_3x,
            R.drawable.icon_news_nor_3x, R.drawable.icon_my_nor_3x};

    /**
     * Both icon arrays are indexed by tab position, so they must keep the same length and order as
     * mTabIndicator and mTabs.
     */
    private static final int[] ON_ICON = {R.drawable.icon_equipment_on_3x, R.drawable.icon_community_on_3x,
            R.drawable.icon_news_on_3x, R.drawable.icon_my_on_3x};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The user-info request runs only when the stored islogin preference is true, and it runs
        // off the UI thread; its outcome reaches the screen through runOnUiThread or the handler.
        if(Contsts.aceApplication.getBooleanPreference("islogin")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    actionGetUserInfo();
                }
            }).start();
        }

        mViewPager = (ScrollViewPager) findViewById(R.id.id_viewpager);

        findViewById(R.id.issue).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup menu is gated on Contsts.isLogin, not on the islogin preference
                // checked above; users who are not logged in get a toast and the login screen
                // instead.
                if (Contsts.isLogin) {
                    if (bottomPopupWindow != null) {
                        // bottomPopupWindow is created by initMenuDialog further down in onCreate;
                        // the null check covers the window not existing yet.
                        bottomPopupWindow.showAtLocation((View) findViewById(R.id.main_view),
                                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    }
                } else {
                	Toast.makeText(MainActivity.this, R.string.no_login_tips, Toast.LENGTH_SHORT).show();
                    Contsts.startLoginActivity(MainActivity.this);
                }

            }
        });
        // initDatas builds the fragments, adapter and indicators, so it must run before setAdapter
        // below, where mAdapter would otherwise still be null.
        initDatas();
        appVersionManager = AppVersionManager.getInstance();
        // The stored value is a yyyy-MM-dd date written by action or showUpdateDialog; when it
        // differs from today, including the empty default, a version check is requested and its
        // answer arrives later as a broadcast handled in action.
        String saveData=AppCacheManager.getInstance().getAppStringSP("checkAppVersion","");
        LogUtil.e("Main...saveData.equals(getCurrData())=",String.valueOf(!saveData.equals(getCurrData())));
        if(!saveData.equals(getCurrData())) {
            // This action string must equal the one listed in getActions and the one compared in
            // action, or the result is never handled.
            appVersionManager.actionUpdateVersion("com.longse.acesmart.checkAppVersionAction");
        }

        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnPageChangeListener(this);
        initMenuDialog();

        // The dialog ignores back presses and outside touches, so it stays up until the handler
        // dismisses it on message 2 or UPFAILED.
        downLoadDialog = new ProgressDialog(this);
        downLoadDialog.setTitle(getString(R.string.uptitle));
        downLoadDialog.setCanceledOnTouchOutside(false);
        downLoadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downLoadDialog.setCancelable(false);
    }

    /**
     * Formats the current time in the default time zone as four-digit year, month and day joined
     * by hyphens; the result serves as the once-a-day key compared with checkAppVersion.
     */
    private String getCurrData(){
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String  str = formatter.format(curDate);
        System.out.println("current data is "+str);
        return str;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tells the visible tab, initially index 0, that it is shown again; onHide is only called
        // from onPageSelected when the page changes.
        mTabs.get(lastShow).onShow();
    }

    /**
     * 初始化菜单栏
     */
    private void initMenuDialog() {
        // The popup's first button opens the new-message screen, the second opens Wi-Fi setup type
        // selection, and the third opens device group management; each dismisses the popup after
        // starting its activity.
        bottomPopupWindow = new BottomPopupWindow(this);
        bottomPopupWindow.setAddDeviceClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Contsts.startSendNewMSGActivity(MainActivity.this);
                bottomPopupWindow.dismiss();
            }
        });
        bottomPopupWindow.setAddFriendClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(MainActivity.this, ChooseTypeSettingWifiActivity.class);
                startActivity(i);
                bottomPopupWindow.dismiss();
            }
        });
        bottomPopupWindow.setDeviceManagerClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MainActivity.this, DeviceGroupManagerActivity.class);
                startActivity(i);
                bottomPopupWindow.dismiss();
            }
        });
    }

    /**
     * Time of the last back press that showed the exit hint; starting at 0 means the first press
     * always shows the hint, since the current time minus 0 exceeds 2000.
     */
    private long exist = 0;

    @Override
    public void onBackPressed() {
        // A second press within 2000 ms exits: presses at t and t+1500 exit, while presses at t
        // and t+2500 only show the hint again and re-arm the timer.
        if (System.currentTimeMillis() - exist > 2000) {
            ToastUtils.showToast(MainActivity.this, getResources()
                    .getString(R.string.twopress), Toast.LENGTH_SHORT);
            exist = System.currentTimeMillis();


        } else {
            // JniAppExit runs on its own thread while JniAppClassExist and the application's exist
            // run here; System.exit then ends the process without waiting for that thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    NativeMediaPlayer.JniAppExit();
                }
            }).start();

            NativeMediaPlayer.JniAppClassExist();
            Contsts.aceApplication.exist();
            System.exit(0);
            super.onBackPressed();
        }
    }

    /**
     * The order of mTabs.add calls fixes tab positions, which must match indicators one to four
     * and the icon arrays.
     */
    private void initDatas() {

        deviceFragment = new DeviceFragment();
        communityFragment = new CommunityFragment();
        messFragment = new ConversationListFragment();
        userFragment = new UsercenterFragment();
        mTabs.add(deviceFragment);
        mTabs.add(communityFragment);
        mTabs.add(messFragment);
        mTabs.add(userFragment);
        mAdapter = new PostFragmentPagerAdapter(getSupportFragmentManager());
        initTabIndicator();
    }

    /**
     * Serves fragments straight from mTabs, so the pager always shows the four instances created
     * in initDatas, and getFragment hands out that same live list.
     */
    public class PostFragmentPagerAdapter extends FragmentPagerAdapter {

        public PostFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public List<BaseFragment> getFragment() {
            return mTabs;
        }

        @Override
        public int getCount() {
            return mTabs.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mTabs.get(position);
        }

    }

    /**
     * Every indicator routes taps to this activity's onClick; only the first gets its selected
     * icon here, matching lastShow starting at 0.
     */
    private void initTabIndicator() {

        ChangeColorIconWithTextView one = (ChangeColorIconWithTextView) findViewById(R.id.id_indicator_one);
        ChangeColorIconWithTextView two = (ChangeColorIconWithTextView) findViewById(R.id.id_indicator_two);
        ChangeColorIconWithTextView three = (ChangeColorIconWithTextView) findViewById(R.id.id_indicator_three);
        ChangeColorIconWithTextView four = (ChangeColorIconWithTextView) findViewById(R.id.id_indicator_four);

        mTabIndicator.add(one);
        mTabIndicator.add(two);
        mTabIndicator.add(three);
        mTabIndicator.add(four);
        one.setOnClickListener(this);
        two.setOnClickListener(this);
        three.setOnClickListener(this);
        four.setOnClickListener(this);
        one.setIcon(ON_ICON[0]);
    }

    /**
     * Index of the tab last told onShow; it starts at 0 to match the pager's initial page.
     */
    private int lastShow = 0;

    @Override
    public void onPageSelected(int position) {
        // Reselecting the current page does nothing, so onShow and onHide fire only on a real
        // change, and the old tab is hidden before the new one is shown.
        if (lastShow != position) {
            if (lastShow > -1) {
                mTabs.get(lastShow).onHide();
            }
            mTabs.get(position).onShow();
            lastShow = position;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        // While dragging from page position toward position+1, positionOffset grows from 0 to 1;
        // past 0.6 the highlight moves right. Dragging from tab 1 toward tab 2 at offset 0.7 shows
        // tab 1 normal and tab 2 selected, and at 0.4 the reverse. A settled pager reports offset
        // 0, so position+1 is read only mid-scroll, when a next page exists.
        if (positionOffset > 0) {
            ChangeColorIconWithTextView left = mTabIndicator.get(position);
            ChangeColorIconWithTextView right = mTabIndicator.get(position + 1);
            if (positionOffset > 0.6) {
                left.setIcon(NOR_ICON[position]);
                right.setIcon(ON_ICON[position + 1]);

            } else {
                left.setIcon(ON_ICON[position]);
                right.setIcon(NOR_ICON[position + 1]);
            }

        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(android.view.View v) {
        // All icons are reset first, then the tapped one is highlighted; setCurrentItem with
        // smooth scrolling off jumps straight to the page, and the pager's page-change callback
        // still delivers onShow and onHide.
        resetOtherTabs();

        switch (v.getId()) {
            case R.id.id_indicator_one:
                mTabIndicator.get(0).setIcon(ON_ICON[0]);
                mViewPager.setCurrentItem(0, false);
                break;
            case R.id.id_indicator_two:
                mTabIndicator.get(1).setIcon(ON_ICON[1]);
                mViewPager.setCurrentItem(1, false);
                break;
            case R.id.id_indicator_three:
                mTabIndicator.get(2).setIcon(ON_ICON[2]);
                mViewPager.setCurrentItem(2, false);
                break;
            case R.id.id_indicator_four:
                mTabIndicator.get(3).setIcon(ON_ICON[3]);
                mViewPager.setCurrentItem(3, false);
                break;

            default:
                break;
        }

    }

    /**
     * Sets every indicator, including the selected one, to its normal icon; NOR_ICON needs at
     * least as many entries as mTabIndicator.
     */
    private void resetOtherTabs() {
        for (int i = 0; i < mTabIndicator.size(); i++) {
            mTabIndicator.get(i).setIcon(NOR_ICON[i]);
        }

    }

    /**
     * Broadcast action strings handed to the base class; action below passes each one it receives
     * to all four tabs and handles the version-check result itself.
     */
    @Override
    public List<String> getActions() {
        List<String> actions = new ArrayList<String>();
        actions.add("com.longse.acesmart.getdevicegrouplistaction");
        actions.add("com.longse.acesmart.getdevicelistaction");
        actions.add("com.longse.acesmart.getmsglist");
        actions.add("com.longse.acesmart.agreemsg");
        actions.add("com.longse.acesmart.commentmsg");

        // 登录成功
        actions.add("com.longse.acesmart.loginsuccess");
        // jpush登录成功
        actions.add("com.longse.acesmart.jpushloginsuccess");
        actions.add("com.longse.acesmart.logoutjpushaction");

        actions.add("com.longse.acesmart.getuserlistinfo");
        actions.add("com.longse.acesmart.delcommentaction");
        actions.add("com.longse.acesmart.setdevice");

        // Must equal the string passed to actionUpdateVersion in onCreate and compared in action.
        actions.add("com.longse.acesmart.checkAppVersionAction");

        actions.add("com.longse.acesmart.creategroup");
        actions.add("com.longse.acesmart.binddevice");
        actions.add("com.longse.acesmart.bindsharedevice");
        actions.add("com.longse.acesmart.deldevicesbindac");
        actions.add("com.longse.acesmart.deldevicegroupac");
        actions.add("com.longse.acesmart.sendmsg");

        // 离线通知&推送通知
        actions.add("com.longse.acesmart.switch_jpush");

        actions.add("com.longse.acesmart.changeddevicegroupnameac");
        actions.add("com.longse.acesmart.changegroupname");
        actions.add("com.longse.acesmart.setdevicepasswordaction");

        actions.add("com.longse.acesmart.bindsharedevice");
        return actions;
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public boolean hasFragment() {
        return true;
    }

    /**
     * Posts to user/getUserInfo with an empty parameter map. On code 0 the data object is saved as
     * text under user_info; when data is absent, String.valueOf stores the text null. Other codes
     * show the server's msg if it is non-empty, and transport errors reach the handler as
     * GETUSERINFOERROR.
     */
    private void actionGetUserInfo() {
        DebugUtil.e("cs----------------MainActivity_code", "MainActivity_code");
        Map<String, String> param = new HashMap<String, String>();
        HttpInferaceFactory.getPostResponse("user/getUserInfo", param,
                new HttpInferaceFactory.postCallBack() {

                    @Override
                    public void responseSuccess(String response) {
                        // A missing code or msg field throws here, and the exception is only
                        // printed, so no toast appears.
                        try {
                            JSONObject jobject = new JSONObject(response);

                            int code = jobject.getInt("code");
                            DebugUtil.e("cs----------------MainActivity_code", String.valueOf(code));

                            if (code == 0) {
                                DebugUtil.e("cs----------------Mainactivitydata", String.valueOf(jobject.optJSONObject("data")));
                                Contsts.aceApplication.savePreference("user_info", String.valueOf(jobject.optJSONObject("data")));

                            } else {
                                final String msg = jobject.getString("msg");
                                if (!TextUtils.isEmpty(msg)) {
                                    // The toast is posted through runOnUiThread so it is created
                                    // on the UI thread whichever thread delivers this callback.
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();
                                        }
                                    });

                                }

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void responseError(int erroCode) {
                        DebugUtil.e("cs----------------MainActivity_responseErro", String.valueOf(erroCode));
                        Message m = handler.obtainMessage();
                        m.what = GETUSERINFOERROR;
                        handler.sendMessage(m);
                    }
                });

    }

    @Override
    public void action(String action, Intent intent, BroadcastReceiver broadcastReceiver) {
        // Every action, including the version-check one, is forwarded to each tab before this
        // activity looks at it.
        for (BaseFragment bfg : mTabs) {
            bfg.action(action, intent, broadcastReceiver);
        }
        LogUtil.e("main   action---1",action);
        LogUtil.e("main   action----2",String.valueOf("com.longse.acesmart.checkAppVersionAction".equals(action)));
        if ("com.longse.acesmart.checkAppVersionAction".equals(action)) {

            // The result code is read from the extra, and -1 when it is absent falls to default.
            // Code 200 carries a serialized VersionBean in a Bundle under responseDatakey. Codes
            // 404 and 601 only close the progress dialog, and 601 also shows the intent_or_web
            // message.
            switch (intent.getIntExtra("com.longse.acesmartresultKey", -1)) {
                case 200:
                    if (action.equals("com.longse.acesmart.checkAppVersionAction")) {
                        Bundle bundle = intent.getBundleExtra("responseDatakey");
                        if (bundle != null) {
                            VersionBean bean = (VersionBean) bundle.getSerializable("responseDatakey");
                            LogUtil.e("VersionBean.String==",bean.toString());
                            LogUtil.e("VersionBean.bean.getVersionName()==",bean.getVersionName());
                            // When the server version is newer, the dialog opens and today's date
                            // is not stored here, so the next launch checks again unless the
                            // strategy 0 branch stores it. Otherwise today's date is stored, and
                            // onCreate skips the check for the rest of the day.
                            if (isneedUpdata(getversion(), bean.getVersionName())) {
                                showUpdateDialog(bean);
                            }else {
                                AppCacheManager.getInstance().putAppStringSP("checkAppVersion",getCurrData());
                            }
                        }

                        // Runs whether or not the bundle was present, so a 200 without data still
                        // closes the progress dialog.
                        dismissProgressDialog();
                    }
                    break;
                case 404:
                    if (action.equals("com.longse.acesmart.checkAppVersionAction")) {
                        dismissProgressDialog();
                    }
                    break;
                case 601:
                    dismissProgressDialog();
                    ToastUtils.ToastMessage(MainActivity.this, getString(R.string.intent_or_web));
                    break;
                default:
                    break;

            }
        }
    }

    /**
     * Created during construction on the UI thread, so messages sent from the download and
     * user-info threads are handled there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    // fileLength is set by the worker just before it sends this message.
                    downLoadDialog.setMax(fileLength);
                    break;
                case 1:
                    downLoadDialog.setProgress(dowmloadFileLength);
                    break;
                case 2:
                    // Resetting the counter lets a later download count from zero; the installer
                    // intent opens the same external-storage path that startDownload wrote.
                    dowmloadFileLength = 0;
                    downLoadDialog.dismiss();
                    String filePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/p2p/apk/VR_Panorama.apk" ;

                    File file=new File(filePath);
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    startActivity(intent);

                    break;
                case GETUSERINFOERROR:
                    Toast.makeText(MainActivity.this, R.string.system_error,
                            Toast.LENGTH_SHORT).show();
                    break;
                // obj carries the update strategy string. For strategy 1, whose dialog offers only
                // the download button, a failed download ends the app; for other strategies it
                // only dismisses the dialogs. dialog is always set here because showUpdateDialog
                // runs before any download starts.
                case UPFAILED:
                    downLoadDialog.dismiss();
                    ToastUtils.ToastMessage(MainActivity.this, getString(R.string.upfailed));
                    dialog.dismiss();
                    LogUtil.e("UPFAILED========",String.valueOf(msg.obj.equals("1")));
                    if(msg.obj.equals("1")){
                        NativeMediaPlayer.JniAppClassExist();
                        exitApp();
                        System.exit(0);
                    }

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Both counters are written on the download thread and read by the handler on the UI thread;
     * dowmloadFileLength accumulates bytes across chunks until message 2 resets it.
     */
    private int fileLength =0;
    private int dowmloadFileLength =0;

    /**
     * Keeps the dialog in a field so the UPFAILED case can dismiss it. A strategy value other than
     * 1 or 0 shows the dialog without setting an action count or listeners here.
     */
    public void showUpdateDialog(final VersionBean vBean) {
        LogUtil.e("showUpdateDialog========");
        dialog = new CatAlertDialog(MainActivity.this);
        dialog.setTitle(getString(R.string.uptip));
        dialog.setAlertContent(vBean.getUpdateLog());
        dialog.setCancelable(false);
        LogUtil.e("vBean.getUpdateStrategy()=============",vBean.getUpdateStrategy());
        // Strategy "1" gives a single non-cancelable button that starts the download. Strategy "0"
        // offers update or later, and stores today's date under "checkAppVersion".
        if(vBean.getUpdateStrategy().equals("1")) {
            // The OK button does not dismiss this dialog; it stays open under the progress dialog
            // until UPFAILED dismisses it.
            dialog.setActionNumber(1);
            dialog.setOkText(getString(R.string.ok));

            dialog.okButtonOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.e("okButtonOnClickListener========");
                    startDownload(vBean);
                }
            });
        }else if(vBean.getUpdateStrategy().equals("0")) {
            dialog.setActionNumber(2);
            dialog.setCompleteActionText(getString(R.string.update));
            dialog.setCancelActionText(getString(R.string.later));
            // Today's date is stored as soon as the dialog is built, whichever button the user
            // picks, so choosing later suppresses further checks until the date changes.
            AppCacheManager.getInstance().putAppStringSP("checkAppVersion",getCurrData());
            dialog.setCompleteActionOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.e("setCompleteActionOnClickListener========");
                    startDownload(vBean);
                }
            });
            dialog.setCancelActionOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        dialog.show();

    }

    //开启线程下载
    private void startDownload(final VersionBean vBean){
        // The progress dialog is shown on the UI thread before the worker starts, so handler
        // messages find it already visible.
        downLoadDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // 创建存放下载apk的目录
                File file= FileUtil.getDir(Environment.getExternalStorageDirectory().getAbsolutePath()+"/p2p/apk/");

                File apkFile = new File(file,"VR_Panorama.apk");
                if(apkFile.exists()) {
                    // 删除原文件
                    apkFile.delete();
                }
                try {
                    URL url = new URL(vBean.getDownloadLink());
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    // 通道
                    ReadableByteChannel channel = Channels.newChannel(connection.getInputStream());
                    // 文件输出流
                    OutputStream os = new FileOutputStream(apkFile);
                    // getContentLength returns -1 when the server sends no length, and that value
                    // becomes the dialog's max.
                    fileLength =connection.getContentLength();
                    // Each read fills the 1024-byte buffer, copies the bytes to a fresh array and
                    // clears the buffer for the next read; the loop ends when read returns -1 at
                    // the end of the stream.
                    ByteBuffer buffer = ByteBuffer.allocate(1024);
                    Message m = new Message();
                    m.what = 0;
                    handler.sendMessage(m);
                    int len;
                    while((len = channel.read(buffer)) > 0) {
                        byte[] data = new byte[len];
                        System.arraycopy(buffer.array(), 0, data, 0, len);
                        buffer.clear();
                        os.write(data, 0, len);
                        dowmloadFileLength =dowmloadFileLength+len;
                        // Each chunk sends its own message 1; the progress value is not carried in
                        // the message but read from dowmloadFileLength when the handler runs.
                        m = new Message();
                        m.what = 1;
                        handler.sendMessage(m);
                    }
                    os.flush();
                    os.close();
                    channel.close();
                    // The check runs after the stream is closed; an archive that fails it is
                    // deleted and turned into an IOException, so it takes the same UPFAILED path
                    // as a network error.
                    if (!isSignedAsThisApp(apkFile)) {
                        apkFile.delete();
                        throw new IOException("package archive does not match the installed application");
                    }
                    m = new Message();
                    m.what = 2;
                    handler.sendMessage(m);

                }catch (Exception e){
                    // Any failure, whether a bad URL, a connection or write error, or a signature
                    // mismatch, sends UPFAILED with the strategy so the handler can decide whether
                    // to exit.
                    Message m = new Message();
                    m.what = UPFAILED;
                    m.obj=vBean.getUpdateStrategy();
                    handler.sendMessage(m);
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * Returns true only when the archive parses, names this app's package, carries at least one
     * signature, and its signatures equal the installed app's. The comparison is between sets, so
     * order and duplicates are ignored: an archive signed {A} matches an installed {A}, while {A,
     * B} against {A} fails. A failed lookup of this app returns false.
     */
    private boolean isSignedAsThisApp(File apk) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (own.signatures == null) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(own.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Calls the application's exist when the application object is present; UPFAILED calls this
     * after JniAppClassExist and before System.exit.
     */
    private void exitApp() {
        LogUtil.e("exitApp=========================");

        AceApplication app = (AceApplication) getApplication();
        if (app != null) {
            app.exist();
        }
    }

    /**
     * Removes dots and compares the results as integers: local 1.2.3 becomes 123 and server 1.2.4
     * becomes 124, so an update is needed. If either string is null or fails to parse, server is
     * set to 0 while local is 0 or never assigned, so the result is false.
     */
    private boolean isneedUpdata(String localVersion, String serverVersion) {
        System.out.println("local::" + localVersion);
        System.out.println("server:::" + serverVersion);
        int server = 0, local = 0;
        try {
            server = Integer.parseInt(serverVersion.replace(".", ""));
            local = Integer.parseInt(localVersion.replace(".", ""));

        } catch (Exception e) {
            server = 0;
        }
        LogUtil.e("server > local",String.valueOf(server > local));
        LogUtil.e("local",String.valueOf(local));
        LogUtil.e("server",String.valueOf(server));
        if (server > local) {
            return true;


        } else {
            return false;
        }

    }


    /**
     * Returns the installed versionName, or two spaces if the lookup fails; isneedUpdata cannot
     * parse those spaces and so reports no update.
     */
    public String getversion() {
        String versioncode = "  ";
        PackageManager packageManager = this.getPackageManager();

        PackageInfo packInfo;
        try {
            packInfo = packageManager.getPackageInfo(
                    this.getPackageName(), 0);
            versioncode = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versioncode;
    }


    /**
     * The most recent update dialog, created by showUpdateDialog and dismissed by the UPFAILED
     * handler case.
     */
    private CatAlertDialog dialog;
    /**
     * Singleton set in onCreate and used there only to request the version check.
     */
    private AppVersionManager appVersionManager;

}
