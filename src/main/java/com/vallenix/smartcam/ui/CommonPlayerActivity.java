/*
 * Shows the live stream of one camera device in a FrameLayoutScreenView and puts display, quality,
 * snapshot, recording, sound and push-to-talk controls around it. onCreate reads the device from
 * the Intent and builds the views. It starts playback with a one-item list. After the first layout
 * pass it builds two popup menus of VR display modes, the dingshi set and the bigua set. The
 * fields currModle, currSelect and isBiguaMode record the open menu and the highlighted mode.
 * Clicks, orientation changes and player broadcasts all read and update them. setWinSel must run
 * before each setVRMode call, because setWinSel first resets the mode to 0. A one-second Timer
 * shows the clock only while the stream plays, and broadcasts from the player start it, drive the
 * stream label and open a dialog that sends new device credentials to the server.
 */
package com.vallenix.smartcam.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.base.BaseActivity;
import com.vallenix.smartcam.base.Contsts;
import com.vallenix.smartcam.bean.ChooseItem;
import com.vallenix.smartcam.bean.EqupInfo;
import com.vallenix.smartcam.bean.LocalDevice;
import com.vallenix.smartcam.dialog.ChangedDeviceAccoutInfoDialog;
import com.vallenix.smartcam.net.HttpInferaceFactory;
import com.vallenix.smartcam.utils.ButtonUtil;
import com.vallenix.smartcam.utils.LogUtil;
import com.vallenix.smartcam.utils.ScreenOrientationUtil;
import com.vallenix.smartcam.view.TitleView;
import com.vallenix.smartcam.view.player.DevicePlayer;
import com.vallenix.smartcam.view.player.FrameLayoutScreenView;
import com.vallenix.smartcam.view.player.PlayerConfig;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonPlayerActivity extends BaseActivity implements View.OnClickListener,
        FrameLayoutScreenView.ChooseScreenChangedListener, View.OnTouchListener {

    /**
     * Public audio format values: 8000 samples per second, 8-bit samples, one channel and encode
     * type 1.
     */
    public static final int SampleRate = 8000;
    public static final int BitWidth = 8;
    public static final int ChannelNum = 1; // 单通道
    public static final int EAudioEcodeType = 1;

    /**
     * Puts the device under the extra key "LocalDevice" and the name under "devicename", the same
     * keys onCreate reads back; if the context or the device is null, nothing starts.
     */
    public static void starter(Context context, LocalDevice selectdevice, String devicename) {

        if (context != null && selectdevice != null) {
            Intent i = new Intent(context, CommonPlayerActivity.class);
            i.putExtra("LocalDevice", selectdevice);
            i.putExtra("devicename", devicename);
            LogUtil.debugLog("selectdevice## dev starter = %s", selectdevice);
            context.startActivity(i);
        }
    }

    /**
     * Filled in initWedget from the "user_name" preference.
     */
    private String userName = "";
    private LinearLayout btmLin, dingshiLin, biguaLin, voiceLin, vrcloseLin, parent, xunhangLin;

    /**
     * The device being shown, taken from the Intent; onCreate finishes the activity when it is
     * missing, so the rest of the class can expect it to be set.
     */
    private LocalDevice selectdevice;
    /**
     * Device type cut at its first underscore in onCreate; it gates the settings button and is
     * passed on to SettingActivity and PlaybackActivity.
     */
    private String model;
    private TitleView titleView;
    private PopupWindow dingshiPop, biguaPop;
    private FrameLayout glContains;
    private ImageView shuangzhanImg, danzhanImg, sipingImg, yuantongImg, vSensorImg, fishNor, jiaozhengImg,
            popbigua, guangjiaoImg, banyuanImg, vrxunhang, vrVoice, voice, leshiCamera, leshi_video;
    /**
     * dingshiWidth is measured after the first layout of dingshiLin and btmHeight after the first
     * layout of btmLin; both stay 0 until then. Both popups take dingshiWidth as their width, and
     * btmHeight lifts them above the bottom bar.
     */
    private int dingshiWidth = 0, btmHeight = 0;
    /**
     * currModle is 1 for the dingshi pop and 2 for the bigua pop. currSelect is the highlighted
     * view: 1 fishNor, 2 vSensorImg, 3 danzhanImg, 4 sipingImg, 5 shuangzhanImg, 6 yuantongImg, 7
     * popbigua, 8 jiaozhengImg, 9 guangjiaoImg, 10 banyuanImg. It equals the number passed to setVRMode, except
     * that selection 1 sends mode 2 and selection 2 sends mode 1.
     */
    private int currSelect = 1, currModle = 1;

    private Context context;
    /**
     * The stream-quality popup from showResolution; a new one replaces it on each open, and it may
     * be null when fewer than two qualities exist.
     */
    private PopupWindow hdbdSwitchPopupWindow;
    private String orginStreamName = "";
    /**
     * Set when a mode menu is opened from the bottom bar; a switch to landscape then reopens the
     * bigua popup if true and the dingshi popup if false.
     */
    private boolean isBiguaMode = false; // 是否是壁挂模式

    private FrameLayoutScreenView scview;

    private TextView streamText, play_time;
    private String devicename, devicename1;

    private ChangedDeviceAccoutInfoDialog changedDeviceAccountDialog;
    /**
     * Drives the clock text; startTimer replaces it, and playFaild and onDestroy cancel it.
     */
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(Color.TRANSPARENT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_player);
        context = this;

        Intent i = getIntent();

        // The extra is read only when present, so a missing device leaves selectdevice null and
        // the check below ends the activity.
        if (i != null && i.hasExtra("LocalDevice")) {
            selectdevice = i.getParcelableExtra("LocalDevice");
        }
        devicename = i.getStringExtra("devicename");

        // Without a device nothing can be played or set up, so the activity closes at once and
        // skips all view setup.
        if (selectdevice == null) {
            finish();
            return;
        }
        // The type is cut at its first underscore: "ABC_12" becomes "ABC". indexOf must be above
        // 0, so a type such as "_X" stays whole. Any exception falls back to the full type.
        model = selectdevice.getDEVICE_TYPE();


        LogUtil.debugLog("selectdevice## dev = %s , model = %s", selectdevice.toString(), model);

        try {
            if (model != null && model.indexOf("_") > 0) {
                model = model.split("_")[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
            model = selectdevice.getDEVICE_TYPE();
        }

        // Must come before the next line, because initWedget is what assigns voice and the other
        // views.
        initWedget();
        voice.setImageResource(R.drawable.rcecordpre_3x);

        // post runs after the layout pass, so getWidth returns the measured width rather than 0.
        // The popups and their mode icon fields exist only after this runs, and setPopListener
        // must follow them because it reads those fields.
        dingshiLin.post(new Runnable() {
            @Override
            public void run() {
                dingshiWidth = dingshiLin.getWidth();
                dingshiPop = getTopModlePop();
                biguaPop = getBiguaModlePop();
                setPopListener();
            }
        });

        ViewTreeObserver btmob = btmLin.getViewTreeObserver();

        // The listener removes itself on its first call, so btmHeight is read once, from the first
        // layout, and later layout passes do not change it.
        btmob.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                btmLin.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                btmHeight = btmLin.getHeight();
            }
        });


        scview.setAddImgResourceType(4);
        scview.setChooseScreenChangedListener(this);

        // Playback gets a single-item list marked as VR. Device type 355 is flagged as a local
        // player and hides the settings icon. Otherwise a group id of "1" also hides it.
        EqupInfo info = selectdevice.item2EqupInfo();
        if (info != null) {
            ChooseItem item = new ChooseItem();
            item.setInfo(info);
            item.setVR(true);
            if (selectdevice.getType() == 355) {
                item.setLocalePlayer(true);
                info.setLocalePlayer(true);
                titleView.setRightImgVisibility(View.GONE);
            } else {
                item.setLocalePlayer(false);
                info.setLocalePlayer(false);

                if ("1".equals(selectdevice.getGroupId())) {
                    titleView.setRightImgVisibility(View.GONE);
                }
            }
            List<ChooseItem> lists = new ArrayList<ChooseItem>();
            lists.add(item);
            scview.setContentDataAndPlay(lists);
        }
        // Called whether or not a playable item was built above.
        scview.reConnect();
    }

    /**
     * Cancels any running timer first, so repeated starts leave a single ticker. The task runs at
     * once and then every 1000 ms on the Timer's own thread, so the text is set through
     * runOnUiThread. A tick does nothing unless the chosen screen is playing.
     */
    private void startTimer() {

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();

        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                if (scview != null && scview.isPlayingBest()) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            Calendar time = Calendar.getInstance();
                            time.setTimeInMillis(System.currentTimeMillis());
                            int year = time.get(Calendar.YEAR);
                            // Calendar months count from 0, so 1 is added to get the usual 1 to
                            // 12.
                            int month = time.get(Calendar.MONTH) + 1;
                            int day = time.get(Calendar.DAY_OF_MONTH);
                            int hour = time.get(Calendar.HOUR_OF_DAY);
                            int min = time.get(Calendar.MINUTE);
                            int sec = time.get(Calendar.SECOND);

                            if (play_time != null) {
                                // Gives year-month-day, two spaces, then hours:minutes:seconds,
                                // each part after the year padded to two digits; 9 h 5 min 3 s is
                                // shown as 09:05:03.
                                play_time.setText(String.format("%d-%s-%s  %s:%s:%s", year, formartTime(month), formartTime(day),
                                        formartTime(hour), formartTime(min), formartTime(sec)));
                            }
                        }
                    });
                }

            }
        },0,1000);
    }

    /**
     * Pads to two digits by prefixing "0" below 10: 7 gives "07", 12 gives "12".
     */
    private String formartTime(int t) {

        return t < 10 ? "0" + t : "" + t;
    }

    @Override
    protected void onResume() {
        // Runs on each return to the foreground, so the player gets these two settings again after
        // onPause has closed all screens.
        super.onResume();
        if (scview != null) {
            scview.setShowNoSupportToast(false);
            scview.setPreView(true);
        }
    }

    @Override
    public boolean shouldScreenChanged() {
        return true;
    }


    /**
     * Wires the ten mode icons from both popups to onClick; the fields are null until
     * getTopModlePop and getBiguaModlePop have run.
     */
    private void setPopListener() {

        shuangzhanImg.setOnClickListener(this);
        danzhanImg.setOnClickListener(this);
        sipingImg.setOnClickListener(this);
        yuantongImg.setOnClickListener(this);
        vSensorImg.setOnClickListener(this);
        fishNor.setOnClickListener(this);
        jiaozhengImg.setOnClickListener(this);
        popbigua.setOnClickListener(this);
        guangjiaoImg.setOnClickListener(this);
        banyuanImg.setOnClickListener(this);
    }

    /**
     * Bottom-bar controls; the mode icons are wired separately in setPopListener once the popups
     * exist.
     */
    private void initToListener() {

        dingshiLin.setOnClickListener(this);// 定式模式的点击弹出
        biguaLin.setOnClickListener(this);
        voiceLin.setOnClickListener(this);
        vrcloseLin.setOnClickListener(this);
        leshiCamera.setOnClickListener(this);
        leshi_video.setOnClickListener(this);
    }

    private void initWedget() {

        // Reads the stored user name from the application preferences.
        userName = Contsts.aceApplication.getPreference("user_name");

        titleView = (TitleView) findViewById(R.id.vrplay_title);

        titleView.setStatusHeight();

        scview = (FrameLayoutScreenView) findViewById(R.id.scview);

        // The title is the passed device name, or the device id when the name is empty.
        if (!TextUtils.isEmpty(devicename)) {
            titleView.setTitle(devicename);
        } else if (selectdevice != null) {
            titleView.setTitle(selectdevice.getDeviceId());
        }

        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Closes the chosen screen before leaving so playback does not run on after the
                // activity is gone.
                if (selectdevice != null) {
                    scview.closeChooseScreen();
                }
                finish();
            }
        });

        // The settings button appears only when a model is known. It opens SettingActivity for a
        // result with SETTING_JPUSH, and onActivityResult reads "jpush_status" back.
        if (!TextUtils.isEmpty(model)) {
            titleView.setRightImg(R.drawable.icon_set_nor);
            titleView.setRightOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    Intent i = new Intent(context, SettingActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("deviceitem", selectdevice);
                    i.putExtras(bundle);
                    i.putExtra("model", model);
                    i.putExtra("devicename", devicename);
                    startActivityForResult(i, SETTING_JPUSH);
                }
            });
        }

        streamText = (TextView) findViewById(R.id.stream_str);

        dingshiLin = (LinearLayout) findViewById(R.id.dingshiLin);
        biguaLin = (LinearLayout) findViewById(R.id.biguaLin);
        xunhangLin = (LinearLayout) findViewById(R.id.xunhangLin);
        btmLin = (LinearLayout) findViewById(R.id.btmLin);
        parent = (LinearLayout) findViewById(R.id.parent);

        leshiCamera = (ImageView) findViewById(R.id.local_camera);
        glContains = (FrameLayout) findViewById(R.id.GLViewContainer);
        vrxunhang = (ImageView) findViewById(R.id.vr_xunhan);
        voiceLin = (LinearLayout) findViewById(R.id.voiceLin);
        vrVoice = (ImageView) findViewById(R.id.vr_voice);
        vrcloseLin = (LinearLayout) findViewById(R.id.vrcoleLin);
        leshi_video = (ImageView) findViewById(R.id.leshi_video);

        voice = (ImageView) findViewById(R.id.voice);
        play_time = (TextView) findViewById(R.id.play_time);
        // The talk button uses a touch listener rather than a click listener, because talking runs
        // from press to release; see onTouch.
        voice.setOnTouchListener(this);
        streamText.setOnClickListener(this);


        findViewById(R.id.playback).setOnClickListener(this);

        initToListener();
    }

    /**
     * Must be called after dingshiWidth is measured, since the popup takes that width. It also
     * assigns the six dingshi mode icon fields that setWinSel and topModleSel use. A background
     * drawable is set and outside touches are turned off.
     */
    private PopupWindow getTopModlePop() {

        View view = LayoutInflater.from(this).inflate(R.layout.topmodle_pop_layout, null);

        PopupWindow pop = new PopupWindow(view, dingshiWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

        shuangzhanImg = (ImageView) view.findViewById(R.id.shuangzhanImg);
        danzhanImg = (ImageView) view.findViewById(R.id.danzhanImg);
        sipingImg = (ImageView) view.findViewById(R.id.sipingImg);
        yuantongImg = (ImageView) view.findViewById(R.id.yuantongImg);
        vSensorImg = (ImageView) view.findViewById(R.id.vrsensor);
        fishNor = (ImageView) view.findViewById(R.id.fishNor);

        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(false);
        return pop;
    }


    /**
     * Same as getTopModlePop for the four bigua mode icons, with the same width, so the two popups
     * line up when shown side by side.
     */
    private PopupWindow getBiguaModlePop() {

        View v = LayoutInflater.from(this).inflate(R.layout.bigugmodle_pop_layout, null);
        PopupWindow pop = new PopupWindow(v, dingshiWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

        jiaozhengImg = (ImageView) v.findViewById(R.id.jiaozhengImg);
        popbigua = (ImageView) v.findViewById(R.id.popbigua);
        guangjiaoImg = (ImageView) v.findViewById(R.id.guangjiaoImg);
        banyuanImg = (ImageView) v.findViewById(R.id.banyuanImg);

        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(false);
        return pop;
    }


    /**
     * Request code for SettingActivity, checked in onActivityResult.
     */
    public static final int SETTING_JPUSH = 952;

    /**
     * When playing, this resets the player to VR mode 0, shades the tab of currModle (#efefef
     * against #ffffff), closes the other popup and updates the icons. Callers call setVRMode after
     * it, because calling it afterwards would leave mode 0. When not playing, both tabs turn white
     * and all ten icons go to their normal image.
     */
    private void setWinSel(int currModle, int currSel) {

        if (scview.isPlayingBest()) {// 现在可以播放在进行样式的设置

            scview.setVRMode(0);

            if (currModle == 1) {// dingshimode

                dingshiLin.setBackgroundColor(Color.parseColor("#efefef"));
                biguaLin.setBackgroundColor(Color.parseColor("#ffffff"));

                if (biguaPop.isShowing()) {
                    biguaPop.dismiss();
                }
                topModleSel(currSel);
            } else if (currModle == 2) {// biguamode

                dingshiLin.setBackgroundColor(Color.parseColor("#ffffff"));
                biguaLin.setBackgroundColor(Color.parseColor("#efefef"));

                if (dingshiPop.isShowing()) {
                    dingshiPop.dismiss();
                }
                biguaModleSel(currSel);
            }
        } else {// 全景不能播放进行图片初始化
            dingshiLin.setBackgroundColor(Color.parseColor("#ffffff"));
            biguaLin.setBackgroundColor(Color.parseColor("#ffffff"));

            shuangzhanImg.setImageResource(R.drawable.icon_vrshuangzhan_nor);
            danzhanImg.setImageResource(R.drawable.icon_vrdanzhan_nor);
            sipingImg.setImageResource(R.drawable.icon_vrsiping_nor);
            yuantongImg.setImageResource(R.drawable.icon_yuantong_nor);
            vSensorImg.setImageResource(R.drawable.icon_vrsensor_nor);
            fishNor.setImageResource(R.drawable.icon_fishnor_nor);

            jiaozhengImg.setImageResource(R.drawable.icon_vrjiaozheng_nor);
            popbigua.setImageResource(R.drawable.icon_bigua_nor);
            guangjiaoImg.setImageResource(R.drawable.icon_guangjiao_nor);
            banyuanImg.setImageResource(R.drawable.icon_banyuan_nor);
        }
    }

    /**
     * Closes whichever popup is open and refreshes the tabs with selection 0. While playing, the
     * setWinSel call also leaves the player in VR mode 0.
     */
    private void dissmissPop() {

        if (dingshiPop != null && dingshiPop.isShowing()) {
            dingshiPop.dismiss();
        }

        if (biguaPop != null && biguaPop.isShowing()) {
            biguaPop.dismiss();
        }

        setWinSel(currModle, 0);
    }

    /**
     * Lights one of the six dingshi icons and dims the other five. The branches for 1 to 3 test
     * the field currSelect and those for 4 to 6 test the argument. Every caller but dissmissPop
     * passes currSelect, so the two agree. Any other value changes no icon.
     */
    private void topModleSel(int currSel) {

        if (currSelect == 1) {// fishsel
            fishNor.setImageResource(R.drawable.icon_fishnor_on);

            shuangzhanImg.setImageResource(R.drawable.icon_vrshuangzhan_nor);
            danzhanImg.setImageResource(R.drawable.icon_vrdanzhan_nor);
            sipingImg.setImageResource(R.drawable.icon_vrsiping_nor);
            yuantongImg.setImageResource(R.drawable.icon_yuantong_nor);
            vSensorImg.setImageResource(R.drawable.icon_vrsensor_nor);

        } else if (currSelect == 2) {// sensorsel

            vSensorImg.setImageResource(R.drawable.icon_vrsensor_on);

            fishNor.setImageResource(R.drawable.icon_fishnor_nor);

            shuangzhanImg.setImageResource(R.drawable.icon_vrshuangzhan_nor);
            danzhanImg.setImageResource(R.drawable.icon_vrdanzhan_nor);
            sipingImg.setImageResource(R.drawable.icon_vrsiping_nor);
            yuantongImg.setImageResource(R.drawable.icon_yuantong_nor);

        } else if (currSelect == 3) {// danzhansel

            vSensorImg.setImageResource(R.drawable.icon_vrsensor_nor);

            fishNor.setImageResource(R.drawable.icon_fishnor_nor);

            shuangzhanImg.setImageResource(R.drawable.icon_vrshuangzhan_nor);
            danzhanImg.setImageResource(R.drawable.icon_vrdanzhan_on);
            sipingImg.setImageResource(R.drawable.icon_vrsiping_nor);
            yuantongImg.setImageResource(R.drawable.icon_yuantong_nor);

        } else if (currSel == 4) {// sipingsel

            vSensorImg.setImageResource(R.drawable.icon_vrsensor_nor);

            fishNor.setImageResource(R.drawable.icon_fishnor_nor);

            shuangzhanImg.setImageResource(R.drawable.icon_vrshuangzhan_nor);
            danzhanImg.setImageResource(R.drawable.icon_vrdanzhan_nor);
            sipingImg.setImageResource(R.drawable.icon_vrsiping_on);
            yuantongImg.setImageResource(R.drawable.icon_yuantong_nor);

        } else if (currSel == 5) {// shuangzhansel

            vSensorImg.setImageResource(R.drawable.icon_vrsensor_nor);

            fishNor.setImageResource(R.drawable.icon_fishnor_nor);

            shuangzhanImg.setImageResource(R.drawable.icon_vrshuangzhan_on);
            danzhanImg.setImageResource(R.drawable.icon_vrdanzhan_nor);
            sipingImg.setImageResource(R.drawable.icon_vrsiping_nor);
            yuantongImg.setImageResource(R.drawable.icon_yuantong_nor);

        } else if (currSel == 6) {// yuantongsel

            vSensorImg.setImageResource(R.drawable.icon_vrsensor_nor);

            fishNor.setImageResource(R.drawable.icon_fishnor_nor);

            shuangzhanImg.setImageResource(R.drawable.icon_vrshuangzhan_nor);
            danzhanImg.setImageResource(R.drawable.icon_vrdanzhan_nor);
            sipingImg.setImageResource(R.drawable.icon_vrsiping_nor);
            yuantongImg.setImageResource(R.drawable.icon_yuantong_on);

        }
    }

    /**
     * Lights one of the four bigua icons for 7 to 10 and dims the rest; any other value, such as
     * the 0 from dissmissPop, changes no icon.
     */
    private void biguaModleSel(int currSel) {

        if (currSel == 7) {// bigua矫正sel

            jiaozhengImg.setImageResource(R.drawable.icon_vrjiaozheng_nor);
            popbigua.setImageResource(R.drawable.icon_bigua_on);
            guangjiaoImg.setImageResource(R.drawable.icon_guangjiao_nor);
            banyuanImg.setImageResource(R.drawable.icon_banyuan_nor);

        } else if (currSel == 8) {// 鱼眼矫正

            jiaozhengImg.setImageResource(R.drawable.icon_vrjiaozheng_on);
            popbigua.setImageResource(R.drawable.icon_bigua_nor);
            guangjiaoImg.setImageResource(R.drawable.icon_guangjiao_nor);
            banyuanImg.setImageResource(R.drawable.icon_banyuan_nor);

        } else if (currSel == 9) {// 广角

            jiaozhengImg.setImageResource(R.drawable.icon_vrjiaozheng_nor);
            popbigua.setImageResource(R.drawable.icon_bigua_nor);
            guangjiaoImg.setImageResource(R.drawable.icon_guangjiao_on);
            banyuanImg.setImageResource(R.drawable.icon_banyuan_nor);

        } else if (currSel == 10) {// 半圆

            jiaozhengImg.setImageResource(R.drawable.icon_vrjiaozheng_nor);
            popbigua.setImageResource(R.drawable.icon_bigua_nor);
            guangjiaoImg.setImageResource(R.drawable.icon_guangjiao_nor);
            banyuanImg.setImageResource(R.drawable.icon_banyuan_on);
        }
    }

    /**
     * 巡航按钮始终隐藏
     */
    public void isShowXunhang(boolean show) {

       // The argument is ignored; every call hides the xunhang control.
       xunhangLin.setVisibility(View.GONE);
    }

    /**
     * 流（分辨率）选择的相关设置
     */
    private PopupWindow showResolution() {

        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_resolution, null);

        View bd_resolution = contentView.findViewById(R.id.bd_resolution);
        View hd_resolution = contentView.findViewById(R.id.hd_resolution);
        View flu_resolution = contentView.findViewById(R.id.flu_resolution);
        if (scview != null) {

            PlayerConfig pc = scview.getPlayerConfig();

            if (pc != null) {
                LogUtil.debugLog("createresolution##bd = %d,hd = %d,flu = %d", pc.getBd(), pc.getHd(), pc.getFluency());

                if (pc.getBd() + pc.getHd() + pc.getFluency() < 2) {
                    return null;
                }
                if (pc.getFluency() == 0) {
                    contentView.findViewById(R.id.flu_resolution).setVisibility(View.GONE);
                }

                if (pc.getBd() == 0) {
                    contentView.findViewById(R.id.bd_resolution).setVisibility(View.GONE);
                }
                if (pc.getHd() == 0) {
                    contentView.findViewById(R.id.hd_resolution).setVisibility(View.GONE);
                }
            }
        }

        int popupWidth = streamText.getMeasuredWidth();
        int popupHeight = streamText.getMeasuredHeight();

        // As wide as the stream label. The fourth argument makes the popup focusable, and together
        // with the background drawable this lets a touch outside close it.
        final PopupWindow window = new PopupWindow(contentView, popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setTouchable(true);
        window.setBackgroundDrawable(new ColorDrawable());

        // Whatever closes the popup, the label's background goes back to transparent.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {

                streamText.setBackgroundResource(R.color.transparent);
            }
        });

        // If a recording is running, recordAction is called before the stream changes, and its
        // result (0 for the recording icon) sets the record icon. Stream 0 is HD, which matches
        // stream2SetText. The label changes even when nothing is playing.
        hd_resolution.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if (scview != null && scview.isChoosePlaying()) {


                    if (scview.isRecording()) {

                        int re = scview.recordAction();
                        if (re == 0) {
                            leshi_video.setImageResource(R.drawable.camingnew_3x);
                        } else {
                            leshi_video.setImageResource(R.drawable.cambignew_3x);
                        }
                    }

                    scview.changedStream(0);
                }
                streamText.setText(R.string.hd_text);
                streamText.setBackgroundResource(R.color.transparent);
                window.dismiss();
            }
        });


        // Same steps as the HD option, for stream 1.
        bd_resolution.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if (scview != null && scview.isChoosePlaying()) {


                    if (scview.isRecording()) {

                        int re = scview.recordAction();
                        if (re == 0) {
                            leshi_video.setImageResource(R.drawable.camingnew_3x);
                        } else {
                            leshi_video.setImageResource(R.drawable.cambignew_3x);
                        }
                    }

                    scview.changedStream(1);
                }
                streamText.setText(R.string.bd_text);
                streamText.setBackgroundResource(R.color.transparent);
                window.dismiss();
            }
        });

        // Same steps as the HD option, for stream 2, the fluency stream.
        flu_resolution.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if (scview != null && scview.isChoosePlaying()) {

                    if (scview.isRecording()) {

                        int re = scview.recordAction();
                        if (re == 0) {
                            leshi_video.setImageResource(R.drawable.camingnew_3x);
                        } else {
                            leshi_video.setImageResource(R.drawable.cambignew_3x);
                        }
                    }

                    scview.changedStream(2);
                }
                streamText.setText(R.string.fluency_tv);
                streamText.setBackgroundResource(R.color.transparent);
                window.dismiss();
            }
        });


        window.showAsDropDown(streamText, 0, 0);
        return window;
    }

    /**
     * Any click first closes an open quality popup. A tap on the label itself then stops there, so
     * a second tap closes the menu instead of opening it again.
     */
    @Override
    public void onClick(View v) {

        if (hdbdSwitchPopupWindow != null && hdbdSwitchPopupWindow.isShowing()) {

            hdbdSwitchPopupWindow.dismiss();

            if (v.getId() == R.id.stream_str) {// 当前的分辨率控件
                return;
            }
        }

        switch (v.getId()) {

            case R.id.sipingImg:// 四屏模式
                // Each mode icon acts only when it is not already selected and the stream plays.
                // It stores the selection, refreshes the icons with setWinSel, then sets the
                // player mode. The popup stays open in landscape and closes in portrait.
                if (currSelect != 4 && scview.isPlayingBest()) {
                    currSelect = 4;
                    setWinSel(currModle, currSelect);
                    scview.setVRMode(4);
                    isShowXunhang(true);

                    if (dingshiPop.isShowing()) {
                        if (!isScreenOriatationLandscape(context)) {
                            dingshiPop.dismiss();
                        }
                    }
                }

                break;
            case R.id.danzhanImg:// 单站模式

                if (currSelect != 3 && scview.isPlayingBest()) {
                    currSelect = 3;
                    isShowXunhang(false);// 不需要显示巡航控件
                    setWinSel(currModle, currSelect);

                    scview.setVRMode(3);

                    if (dingshiPop.isShowing()) {
                        if (!isScreenOriatationLandscape(context)) {
                            dingshiPop.dismiss();
                        }
                    }
                }

                break;
            case R.id.shuangzhanImg:// 双站模式

                if (currSelect != 5 && scview.isPlayingBest()) {
                    currSelect = 5;
                    setWinSel(currModle, currSelect);
                    scview.setVRMode(5);

                    isShowXunhang(false);// 不需要显示巡航控件

                    if (dingshiPop.isShowing()) {
                        if (!isScreenOriatationLandscape(context)) {
                            dingshiPop.dismiss();
                        }
                    }
                }

                break;
            case R.id.yuantongImg:// 圆筒模式

                if (currSelect != 6 && scview.isPlayingBest()) {
                    currSelect = 6;
                    setWinSel(currModle, currSelect);
                    scview.setVRMode(6);

                    isShowXunhang(false);// 不需要显示巡航控件

                    if (dingshiPop.isShowing()) {
                        if (!isScreenOriatationLandscape(context)) {
                            dingshiPop.dismiss();
                        }
                    }
                }

                break;
            case R.id.vrsensor:// 体感模式
                if (currSelect != 2 && scview.isPlayingBest()) {
                    currSelect = 2;
                    isShowXunhang(false);// 不需要显示巡航控件
                    setWinSel(currModle, currSelect);

                    scview.setVRMode(1);

                    if (dingshiPop.isShowing()) {
                        if (!isScreenOriatationLandscape(context)) {
                            dingshiPop.dismiss();
                        }
                    }
                }
                break;
            case R.id.fishNor: // 鱼眼模式
                if (currSelect != 1 && scview.isPlayingBest()) {
                    currSelect = 1;
                    setWinSel(currModle, currSelect);

                    scview.setVRMode(2);

                    isShowXunhang(false);// 不需要显示巡航控件

                    if (dingshiPop.isShowing()) {
                        if (!isScreenOriatationLandscape(context)) {
                            dingshiPop.dismiss();
                        }
                    }
                }

                break;
            case R.id.jiaozhengImg: // 鱼眼矫正

                if (currSelect != 8 && scview.isPlayingBest()) {
                    currSelect = 8;
                    isShowXunhang(false);// 不需要显示巡航控件
                    setWinSel(currModle, currSelect);
                    scview.setVRMode(8);

                    if (biguaPop.isShowing()) {
                        if (!isScreenOriatationLandscape(context)) {
                            biguaPop.dismiss();
                        }
                    }
                }

                break;
            case R.id.popbigua:// 壁挂矫正

                if (currSelect != 7 && scview.isPlayingBest()) {
                    currSelect = 7;
                    isShowXunhang(false);// 不需要显示巡航控件
                    setWinSel(currModle, currSelect);
                    scview.setVRMode(7);

                    if (biguaPop.isShowing()) {
                        if (!isScreenOriatationLandscape(context)) {
                            biguaPop.dismiss();
                        }
                    }
                }

                break;
            case R.id.guangjiaoImg:// 广角模式

                if (currSelect != 9 && scview.isPlayingBest()) {
                    currSelect = 9;
                    setWinSel(currModle, currSelect);
                    isShowXunhang(false);// 不需要显示巡航控件
                    scview.setVRMode(9);

                    if (biguaPop.isShowing()) {
                        if (!isScreenOriatationLandscape(context)) {
                            biguaPop.dismiss();
                        }
                    }
                }

                break;
            case R.id.banyuanImg:// 半圆模式

                if (currSelect != 10 && scview.isPlayingBest()) {
                    currSelect = 10;
                    setWinSel(currModle, currSelect);
                    isShowXunhang(false);// 不需要显示巡航控件
                    scview.setVRMode(FrameLayoutScreenView.VR_BAN_YUAN_MODE);

                    if (biguaPop.isShowing()) {
                        if (!isScreenOriatationLandscape(context)) {
                            biguaPop.dismiss();
                        }
                    }
                }

                break;
            // Toggles the dingshi popup. Opening it closes the bigua popup, anchors it at the
            // bottom left just above the bar and clears isBiguaMode. Coming from the bigua menu,
            // for example with currSelect 7, this switches to currModle 1, selection 1 and player
            // mode 2. If the dingshi menu was already current, the selection is kept.
            case R.id.dingshiLin:// 定式模式
                if (scview.isPlayingBest()) {
                    if (dingshiPop.isShowing()) {
                        dingshiPop.dismiss();
                    } else {
                        if (biguaPop != null && biguaPop.isShowing()) {
                            biguaPop.dismiss();
                        }
                        dingshiPop.showAtLocation(parent, Gravity.LEFT | Gravity.BOTTOM, 0, btmHeight);
                        isBiguaMode = false;
                        if (currModle != 1) {// 之前未选择鱼眼
                            currModle = 1;

                            if (currSelect != 1) {// 之前不是鱼眼样式

                                currSelect = 1;
                                isShowXunhang(false);// 不需要显示巡航控件
                                setWinSel(currModle, currSelect);
                                scview.setVRMode(2);// 设置显示的样式

                            }
                        }
                    }
                }

                break;
            // Opens the bigua popup at x = dingshiWidth, beside where the dingshi popup sits. In
            // landscape, tapping again does not close it. Coming from the dingshi menu, this
            // switches to currModle 2 with selection and mode 7.
            case R.id.biguaLin:// 壁挂模式
                if (scview.isPlayingBest()) {
                    if (biguaPop.isShowing()) {
                        if (!isScreenOriatationLandscape(context)) {
                            biguaPop.dismiss();
                        }
                    } else {
                        if (dingshiPop != null && dingshiPop.isShowing()) {
                            dingshiPop.dismiss();
                        }
                        biguaPop.showAtLocation(parent, Gravity.LEFT | Gravity.BOTTOM, dingshiWidth, btmHeight);
                        isBiguaMode = true;
                        if (currModle != 2) {// 之前未选择壁挂
                            currModle = 2;

                            if (currSelect != 7) {// 之前不是壁挂样式

                                isShowXunhang(false);// 不需要显示巡航控件
                                currSelect = 7;
                                setWinSel(currModle, currSelect);
                                scview.setVRMode(7);
                            }
                        }
                    }
                }
                break;
            // Stops every screen, returns sound and record icons to their off images, clears the
            // clock and closes the popups.
            case R.id.vrcoleLin:// 关闭播放

                if (scview != null) {
                    scview.closeAllScreen();
                    vrVoice.setImageResource(R.drawable.icon_vrvoice_guanbi_nor);
                    leshi_video.setImageResource(R.drawable.cambignew_3x);
                    if (play_time != null) {
                        play_time.setText("");//置空记录时间
                    }
                }
                dissmissPop();
                break;
            // setXunHang's boolean result picks the icon.
            case R.id.xunhangLin:// 设置巡航
            {
                if (scview.isPlayingBest()) {
                    if (scview.setXunHang()) {// 设置成功是否开启巡航
                        vrxunhang.setImageResource(R.drawable.xunhang_touch);
                    } else {
                        vrxunhang.setImageResource(R.drawable.xunhan_nor);
                    }
                }
                break;
            }
            case R.id.stream_str:// 分辨率的选择
            {
                // The quality menu opens only while the chosen screen plays, and for an NVR only
                // when a single screen is shown; showResolution may still return null.
                if (scview != null) {
                    if (scview.isChoosePlaying() && (!scview.isNvr() || scview.getScreenSize() == 1)) {

                        hdbdSwitchPopupWindow = showResolution();
                    }
                }

            }
            break;
            case R.id.local_camera: {// 拍照
                if (scview.isPlayingBest()) {
                    scview.takePhoto();
                }
            }
            break;
            case R.id.leshi_video: // 录像

                // The double-click guard is keyed by this view id. recordAction returning 0 shows
                // the recording icon; any other value shows the idle one.
                if (!ButtonUtil.isFastDoubleClick(R.id.leshi_video)) {

                    if (scview.isPlayingBest() && scview != null && scview.isChoosePlaying()) {
                        int re = scview.recordAction();
                        if (re == 0) {
                            leshi_video.setImageResource(R.drawable.camingnew_3x);// 正在录像
                        } else {
                            leshi_video.setImageResource(R.drawable.cambignew_3x);
                        }
                    }
                }
                break;
            case R.id.voiceLin:// 声音
                if (scview.isPlayingBest()) {
                    if (scview != null && scview.isChoosePlaying()) {
                        int r = scview.voiceAction();

                        if (r == 0) {// 开启了声音
                            vrVoice.setImageResource(R.drawable.icon_bofang);
                        } else {
                            vrVoice.setImageResource(R.drawable.icon_vrvoice_guanbi_nor);
                        }
                    }
                }
                break;

            case R.id.voice:// 语音对讲功能，暂时不做实现
                Toast.makeText(this, R.string.developer_ing, Toast.LENGTH_SHORT).show();
                break;
            // Both screens are closed before PlaybackActivity starts, and this activity finishes,
            // so live and recorded streams never play at once.
            case R.id.playback: // 点击进入回放页面
            {
                if (scview != null) {
                    scview.closeChooseScreen();// 关闭正在播放的视频
                    scview.closeAllScreen();// 关闭所有的播放
                }
                PlaybackActivity.start(this, selectdevice, model, devicename);
                finish();
                break;
            }
            // The complete button of the credentials dialog. Its tag holds the device id. An empty
            // account or password shows a toast, puts focus on that field and leaves the dialog
            // open.
            case R.id.complete:

                if (v.getTag() != null) {

                    String deviceId = (String) v.getTag();
                    String account = changedDeviceAccountDialog.getInputAccount();
                    String password = changedDeviceAccountDialog.getInputPassword();

                    if (TextUtils.isEmpty(account)) {
                        Toast.makeText(context, R.string.account_is_null, Toast.LENGTH_SHORT).show();
                        changedDeviceAccountDialog.requestInputAccountFocus();
                        break;
                    }

                    if (TextUtils.isEmpty(password)) {
                        Toast.makeText(context, R.string.password_is_null, Toast.LENGTH_SHORT).show();
                        changedDeviceAccountDialog.requestInputPasswordFocus();
                        break;
                    }

                    showProgressDialog();
                    // Account and password are sent trimmed, under "local_user" and "local_pwd",
                    // together with "device_id".
                    final Map<String, String> params = new HashMap<>();
                    params.put("device_id", deviceId);
                    params.put("local_user", account.trim());
                    params.put("local_pwd", password.trim());
                    new Thread(new Runnable() {

                        @Override
                        public void run() {

                            // The worker thread runs its own Looper until a request callback
                            // quits it.
                            Looper.prepare();
                            final Looper looper = Looper.myLooper();

                            // Read before changedDeviceAccountDialog.clear() runs below, so the
                            // callback still has the screen id to update.
                            final int changedID = changedDeviceAccountDialog.getID();

                            // Both callbacks hide the progress dialog on the UI thread and end
                            // with looper.quit(), which lets Looper.loop() return and the thread
                            // end.
                            HttpInferaceFactory.getPostResponse("device/checkDeviceLocalUserPwd", params,
                                    new HttpInferaceFactory.postCallBack() {

                                @Override
                                public void responseSuccess(String arg0) {

                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {

                                            dismissProgressDialog();
                                        }
                                    });

                                    // An empty body or one that fails to parse shows operateFaile.
                                    // A "code" of 0 passes the trimmed credentials to the player
                                    // for screen changedID. Any other code shows the server's
                                    // "msg".
                                    if (TextUtils.isEmpty(arg0)) {
                                        toastOnUiThread(getString(R.string.operateFaile));
                                    } else {
                                        try {
                                            JSONObject json = new JSONObject(arg0);
                                            if (json != null) {
                                                if (json.optInt("code") == 0) {

                                                    if (scview != null) {
                                                        scview.changedAccountPassword(changedID, account.trim(), password.trim());
                                                    }

                                                } else {
                                                    String msg = json.optString("msg");
                                                    toastOnUiThread(msg);
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            toastOnUiThread(getString(R.string.operateFaile));
                                        }
                                    }
                                    looper.quit();
                                }

                                @Override
                                public void responseError(int arg0) {
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {

                                            dismissProgressDialog();
                                        }
                                    });
                                    toastOnUiThread(getString(R.string.operateFaile));
                                    looper.quit();
                                }
                            });

                            changedDeviceAccountDialog.clear();

                            // Blocks this thread until one of the callbacks calls quit.
                            Looper.loop();
                        }
                    }).start();

                    // Runs on the UI thread as soon as the worker starts, without waiting for the
                    // server's answer.
                    changedDeviceAccountDialog.dismiss();
                }
                break;
            case R.id.playerAgain:// 手动重连

                // Reconnects only when nothing is playing, so a manual retry does not restart a
                // live stream.
                if (!scview.isPlaying()) {
                    scview.reConnect();
                }

                break;
            default:
                break;
        }
    }

    /**
     * Reads the current configuration; the mode handlers use it to keep popups open in landscape.
     */
    public static boolean isScreenOriatationLandscape(Context context) {

        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    protected void onPause() {
        // All screens are closed whenever the activity leaves the foreground; onResume only resets
        // preview flags.
        super.onPause();
        if (scview != null) {
            scview.closeAllScreen();
        }

    }

    @Override
    protected void onDestroy() {
        // The Timer runs its own thread, so it is cancelled here so that it stops with the
        // activity.
        super.onDestroy();
        if (scview != null) {
            scview.closeAllScreen();
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public List<String> getActions() {

        List<String> actions = new ArrayList<String>();

        actions.add("com.longse.acesmart.setdevice");
        actions.add("com.longse.acesmart.switchChangeScreen");

        return actions;
    }

    /**
     * Whatever the intent or request code, this only asks the player to reconnect.
     */
    @Override
    public void clickAddView(Intent intent, int requestCode) {

        scview.reConnect();
    }

    /**
     * Called by the screen view when the chosen screen changes; the sound and record icons follow
     * the new screen's state and the label follows its stream.
     */
    @Override
    public void chooseScreenChanged(int stream) {

        if (scview != null) {

            if (scview.isOpeningVoice()) {
                vrVoice.setImageResource(R.drawable.icon_bofang);
            } else {
                vrVoice.setImageResource(R.drawable.icon_vrvoice_guanbi_nor);
            }

            if (scview.isRecording()) {
                leshi_video.setImageResource(R.drawable.camingnew_3x);// 正在录像
            } else {
                leshi_video.setImageResource(R.drawable.cambignew_3x);
            }

            stream2SetText(stream);
        }
    }

    /**
     * Refreshes the quality label from the player's current stream when the number of screens
     * changes.
     */
    @Override
    public void screenNumberChanged(int number) {

        stream2SetText(scview.getStream());
    }

    /**
     * Returns the talk, sound and record icons to idle and sets the label to fluency (2). It stops
     * the clock and clears its text; the clock starts again only on the next player status
     * broadcast with action 3.
     */
    @Override
    public void playFaild() {

        voice.setImageResource(R.drawable.rcecordpre_3x);
        vrVoice.setImageResource(R.drawable.icon_vrvoice_guanbi_nor);
        leshi_video.setImageResource(R.drawable.cambignew_3x);
        stream2SetText(2);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (play_time != null) {
            play_time.setText("");
        }
    }


    @Override
    public void reConnectStatus(boolean isCanReConnect) {

        // Clears the clock text when a reconnect is possible; the timer itself is not cancelled
        // here.
        if (isCanReConnect) {
            if (play_time != null) {
                play_time.setText("");
            }
        }
    }

    /**
     * Portrait shows the title and bottom bar and leaves full screen. Landscape hides them, goes
     * full screen and, while playing, reopens on the right edge the popup chosen by isBiguaMode.
     * It falls back to the matching default mode if the other menu was current. Popups are closed
     * first in both cases.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {// 转成竖屏
            LogUtil.debugLog("commonplayer##screenchanged onConfiguration screen portrait");
            dissmissPop();
            titleView.setVisibility(View.VISIBLE);
            btmLin.setVisibility(View.VISIBLE);
            full(false);

        }

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {// 切换到横屏模式

            LogUtil.debugLog("commonplayer##screenchanged onConfiguration screen land");
            dissmissPop();
            titleView.setVisibility(View.GONE);
            btmLin.setVisibility(View.GONE);
            full(true);

            if (scview.isPlayingBest()) {
                if (isBiguaMode) {

                    biguaPop.showAtLocation(parent, Gravity.RIGHT, 0, 0);
                    if (currModle != 2) {// 之前未选择壁挂
                        currModle = 2;

                        if (currSelect != 7) {// 之前不是壁挂样式

                            isShowXunhang(false);// 不需要显示巡航控件
                            currSelect = 7;
                            setWinSel(currModle, currSelect);
                            scview.setVRMode(7);
                        }
                    }

                } else {

                    dingshiPop.showAtLocation(parent, Gravity.RIGHT, 0, 0);

                    if (currModle != 1) {// 之前未选择鱼眼
                        currModle = 1;

                        if (currSelect != 1) {// 之前不是鱼眼样式

                            currSelect = 1;
                            isShowXunhang(false);// 不需要显示巡航控件
                            setWinSel(currModle, currSelect);
                            scview.setVRMode(2);// 设置显示的样式

                        }
                    }

                }
            } else {
                dissmissPop();
            }
        }
    }



    /**
     * The layout is updated for the requested value before the platform applies it, so bars and
     * popups change even when no configuration change follows.
     */
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        screenChanged(requestedOrientation);
        super.setRequestedOrientation(requestedOrientation);
    }

    /**
     * Values follow ActivityInfo: 1 PORTRAIT and 9 REVERSE_PORTRAIT go to the portrait layout; 0
     * LANDSCAPE, 8 REVERSE_LANDSCAPE and 2 USER go to the landscape layout, with the same popup
     * steps as onConfigurationChanged. Any other value only closes the popups.
     */
    private void screenChanged(int screen) {
        LogUtil.debugLog("commonplayer##screenchanged screen = " + screen);
        if (screen == 1 || screen == 9 || screen == 1) {// 转成竖屏

            dissmissPop();
            LogUtil.debugLog("commonplayer##screenchanged screen portrait");
            titleView.setVisibility(View.VISIBLE);
            btmLin.setVisibility(View.VISIBLE);
            full(false);
            return;

        }
        if (screen == 8 || screen == 0 || screen == 2) {// 横屏
            dissmissPop();
            LogUtil.debugLog("commonplayer##screenchanged screen land");
            titleView.setVisibility(View.GONE);
            btmLin.setVisibility(View.GONE);
            full(true);

            if (scview.isPlayingBest()) {
                if (isBiguaMode) {

                    biguaPop.showAtLocation(parent, Gravity.RIGHT, 0, 0);
                    if (currModle != 2) {// 之前未选择壁挂
                        currModle = 2;

                        if (currSelect != 7) {// 之前不是壁挂样式

                            isShowXunhang(false);// 不需要显示巡航控件
                            currSelect = 7;
                            setWinSel(currModle, currSelect);
                            scview.setVRMode(7);
                        }
                    }

                } else {

                    dingshiPop.showAtLocation(parent, Gravity.RIGHT, 0, 0);

                    if (currModle != 1) {// 之前未选择鱼眼
                        currModle = 1;

                        if (currSelect != 1) {// 之前不是鱼眼样式

                            currSelect = 1;
                            isShowXunhang(false);// 不需要显示巡航控件
                            setWinSel(currModle, currSelect);
                            scview.setVRMode(2);// 设置显示的样式

                        }
                    }

                }
            } else {
                dissmissPop();
            }
            return;

        }
        dissmissPop();
    }

    /**
     * Sets or clears FLAG_FULLSCREEN, which hides or shows the status bar.
     */
    private void full(boolean enable) {
        if (enable) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Handles three broadcasts. A player status broadcast with action 3 and result 0 starts the
     * clock and syncs the icons. A preview broadcast carries stream changes. An account broadcast
     * asks for new device credentials. Missing int extras read as -1, which matches none of the
     * checks.
     */
    @Override
    public void action(Intent intent) {

        if (intent != null) {

            String actionStr = intent.getAction();

            if ("longse.screenview.PlayerStatusBroadcastReceiver".equals(actionStr)) {// 播放状态的回调

                intent.getIntExtra("longse.screenview.playerStatusBroadcastReceiverIntentAction", -1);
                intent.getIntExtra("longse.screenview.PlayerStatusBroadcastReceiverIntentScreenPosition", -1);
                int result = intent.getIntExtra("longse.screenview.playerStatusBroadcastReceiverIntentResult", -1);
                int action = intent.getIntExtra("deviceplayeraction", -1);

                // Resets to selection 1 with player mode 2. startTimer restarts the clock, and the
                // sound and record icons are synced with the player.
                if (action == 3 && result == 0) {

                    currSelect = 1;
                    setWinSel(currModle, currSelect);

                    scview.setVRMode(2);// 设置显示的样式
                    isShowXunhang(false);

                    setWinSel(currModle, currSelect);

                    startTimer();

                    // 按当前状态设置语音和录像的图标
                    if (scview != null) {

                        if (scview.isOpeningVoice()) {
                            vrVoice.setImageResource(R.drawable.icon_bofang);
                        } else {
                            vrVoice.setImageResource(R.drawable.icon_vrvoice_guanbi_nor);
                        }

                        if (scview.isRecording()) {
                            leshi_video.setImageResource(R.drawable.camingnew_3x);// 正在录像
                        } else {
                            leshi_video.setImageResource(R.drawable.cambignew_3x);
                        }
                    }

                }

            } else if ("longse.action.PreviewActivity".equals(actionStr)) {// 预览界面发来的广播

                LogUtil.debugLog("PrewVideo##onReceive intent = " + intent.toString());
                intent.getIntExtra("longse.screenview.playerStatusBroadcastReceiverIntentAction", -1);
                intent.getIntExtra("longse.screenview.PlayerStatusBroadcastReceiverIntentScreenPosition", -1);
                int result = intent.getIntExtra("longse.screenview.playerStatusBroadcastReceiverIntentResult", -1);
                int action = intent.getIntExtra("deviceplayeraction", -1);

                // A successful stream change updates the label; a missing stream key gives -1,
                // which stream2SetText ignores.
                if (action == FrameLayoutScreenView.CHANGED_STREAM_MODE && result == 0) {
                    int stream = intent.getIntExtra("longse.frame.screenview.streamidkey", -1);
                    LogUtil.debugLog("prewvideo deviceplayer##changedstr 000 stream = %d", stream);
                    stream2SetText(stream);
                }
            } else if ("longse.action.CHANGED_DEVICE_ACCOUNT_INFO_DIALOG".equals(actionStr)) {

                // Playback stops before any credentials are asked for.
                if (scview != null) {
                    scview.closeAllScreen();
                }

                // Device type 355 is not offered the dialog: a toast is shown and the activity
                // closes.
                if (selectdevice != null && selectdevice.getType() == 355) {
                    Toast.makeText(this, R.string.device_user_error, Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    int ID = intent.getIntExtra("player_id", -1);
                    String deviceId = intent.getStringExtra("player_deviceid");
                    String deviceName = intent.getStringExtra("player_devicename");

                    int action = intent.getIntExtra("player_action", -1);// 需要修改账号密码

                    // The dialog is built once and reports its complete button to onClick here; it
                    // is not refilled while already showing. Without a device name, the title is
                    // the device id alone.
                    if (action == DevicePlayer.SHOW_CHANGED_ACCOUNT_DIALOG) {
                        if (changedDeviceAccountDialog == null) {
                            changedDeviceAccountDialog = new ChangedDeviceAccoutInfoDialog(this);
                            changedDeviceAccountDialog.setCompleteOnClickListener(this);
                        }
                        if (!changedDeviceAccountDialog.isShowing()) {
                            if (deviceName == null) {
                                changedDeviceAccountDialog.setTitle("" + deviceId);
                            } else {
                                changedDeviceAccountDialog.setTitle(this.getString(R.string.changed_account_dialog, deviceName, deviceId));
                            }
                            changedDeviceAccountDialog.setID(ID);
                            changedDeviceAccountDialog.setDeviceId(deviceId);
                            changedDeviceAccountDialog.show();
                        }
                    }
                }

            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result from the settings screen for request SETTING_JPUSH with data
        // counts. A missing "jpush_status" stores 0 on the device.
        if (requestCode == SETTING_JPUSH && resultCode == RESULT_OK && data != null) {

            int status = data.getIntExtra("jpush_status", 0);
            LogUtil.debugLog("commonplayeractivity##onactivityresult = %d", status);
            if (selectdevice != null) {
                selectdevice.setActive_check(status);
            }

        }
    }

    /**
     * Maps 0 to HD, 1 to bd and 2 to fluency, the same numbers changedStream receives. Any other
     * value, such as -1, leaves the label as it was.
     */
    private void stream2SetText(int stream) {

        if (streamText != null) {

            switch (stream) {
                case 0:
                    streamText.setText(R.string.hd_text);

                    break;
                case 1:

                    streamText.setText(R.string.bd_text);
                    break;
                case 2:

                    streamText.setText(R.string.fluency_tv);
                    break;
                default:
                    break;
            }
        }
    }


    @Override
    public void action(String action, Intent intent, BroadcastReceiver broadcastReceiver) {

        super.action(action, intent, broadcastReceiver);
        // Only result 200 is handled; a missing key reads as -1 and is ignored. For
        // "com.longse.acesmart.setdevice" the new name comes from a string inside the Bundle
        // extra, both under "responseDatakey". An empty name keeps the old title.
        int re = intent.getIntExtra("com.longse.acesmartresultKey", -1);
        switch (re) {

            case 200:// 成功

                if (action.equals("com.longse.acesmart.setdevice")) {
                    Bundle bundle0 = intent.getBundleExtra("responseDatakey");
                    if (bundle0 != null) {

                        String successDeviceName = bundle0.getString("responseDatakey");

                        if (!TextUtils.isEmpty(successDeviceName)) {

                            titleView.setTitle(successDeviceName);
                        }
                    }
                } else if ("com.longse.acesmart.switchChangeScreen".equals(action)) {

                }

                break;

            default:
                break;
        }

    }

    /**
     * Set on press when the player's sound was on and is toggled off for talking, so the release
     * can toggle it back; it is cleared on every release.
     */
    private boolean isOpenVoice = false;


    /**
     * Pressing the talk button forces portrait and stops the orientation helper. If the player's
     * sound is on it is toggled off, then talkClick starts talking. Release closes the talk,
     * restarts the orientation helper and toggles the sound back if it had been on. Every event
     * returns true, so the button keeps getting the whole gesture.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {

            case R.id.voice: {
                int r = 0;

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {

                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        ScreenOrientationUtil.getInstance().stop();

                        if (scview != null) {

                            if (scview.isChoosePlaying()) {
                                if (scview.isOpeningVoice()) {
                                    isOpenVoice = true;
                                    int rvoice = scview.voiceAction();
                                    if (rvoice == 0) {
                                        vrVoice.setImageResource(R.drawable.icon_bofang);
                                    } else {
                                        vrVoice.setImageResource(R.drawable.icon_vrvoice_guanbi_nor);
                                    }
                                }
                            }

                        }

                        r = scview.talkClick();
                        LogUtil.debugLog("talkClick result = " + r);
                        voice.setImageResource(R.drawable.rcecorded_3x);
                        return true;
                    }
                    case MotionEvent.ACTION_UP:
                        scview.closeTalk();
                        voice.setImageResource(R.drawable.rcecordpre_3x);

                        ScreenOrientationUtil.getInstance().start(this);

                        if (scview != null) {
                            if (scview.isChoosePlaying() && isOpenVoice) {
                                int rvoice = scview.voiceAction();
                                if (rvoice == 0) {
                                    vrVoice.setImageResource(R.drawable.icon_bofang);
                                } else {
                                    vrVoice.setImageResource(R.drawable.icon_vrvoice_guanbi_nor);
                                }
                            }
                        }

                        isOpenVoice = false;

                        return true;
                    default:
                        return true;
                }

            }
            default:
                break;
        }
        return true;
    }




}
