/*
 * Hosts a grid of 1, 4, 9 or 16 video tiles and maps them onto sixteen playback slots whose IDs
 * are single bits (slot i has ID 1<<i), paging through the slots when fewer tiles are shown.
 * PlayerConfig entries in mPlayerConfigs, keyed by slot ID, say what each slot plays. DevicePlayer
 * owns the players and their GL views; this view asks it for a player per visible slot and
 * attaches the returned view to the matching PlayerScreen tile. Player status arrives through
 * action(), which moves onto the main thread and updates titles, loading bars, reconnect counts
 * and recording markers for slots on the current page. The resource type given to
 * setAddImgResourceType sets a capability bitmask that gates layout switching, paging, reconnects
 * and saving the slot list as JSON in SharedPreferences, while touch handling turns horizontal
 * swipes into page changes and one-finger drags on a zoomed tile into panning.
 */
package com.vallenix.smartcam.view.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.base.Contsts;
import com.vallenix.smartcam.bean.ChooseItem;
import com.vallenix.smartcam.bean.EqupInfo;
import com.vallenix.smartcam.bean.TVideoFile;
import com.vallenix.smartcam.ui.LoginActivity;
import com.vallenix.smartcam.utils.LogUtil;
import com.android.opengles.GLFrameRenderer;
import com.android.opengles.GLFrameSurface;
import com.fh.lib.FHSDK;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Receives tile clicks through PlayerScreen.ScreenClickListener and player status intents from its
 * own DevicePlayer through PlayStatusListener.action; every PlayerScreen built by findScreen
 * reports back here.
 */
public class FrameLayoutScreenView extends FrameLayout implements PlayerScreen.ScreenClickListener, DevicePlayer.PlayStatusListener {


    /**
     * Intent extra holding the kind of status report; actionRun acts on CHANGED_STREAM_MODE and on
     * the value 3, which reports whether a player start succeeded.
     */
    public static final String PARAMS_TYPE_KEY = "deviceplayeraction";

    /**
     * Intent action asking for a slot to be reconnected; the slot ID travels in the int extra
     * "responseDatakey".
     */
    public static final String RECONNECT_ACTION = "jni_reconnect_action_tag";

    /**
     * Bits kept in touchState: TOUCH_DOWN is set on the first finger and TOUCH_POINTER_DOWN once a
     * second finger lands, which blocks both swipe paging and panning for the rest of the gesture.
     */
    private static final int TOUCH_DOWN = 1;
    private static final int TOUCH_POINTER_DOWN = 2;

    /**
     * Extra key read in the failure branch of actionRun when a player start reports a nonzero
     * result.
     */
    public static final String playerFaild = "longse.screenview.playerfaild";

    /**
     * Extra keys of a status intent: the report kind, the slot ID it concerns (a bit value, not a
     * tile index) and the result code, where 0 means success.
     */
    public static final String playerStatusBroadcastReceiverIntentActionKey = "longse.screenview.playerStatusBroadcastReceiverIntentAction";
    public static final String playerStatusBroadcastReceiverIntentScreenPositionKey = "longse.screenview.PlayerStatusBroadcastReceiverIntentScreenPosition";
    public static final String playerStatusBroadcastReceiverIntentResultKey = "longse.screenview.playerStatusBroadcastReceiverIntentResult";


    public static final String playerStatusBroadcastReceiver = "longse.screenview.PlayerStatusBroadcastReceiver";

    /**
     * Key name kept alongside the other extra keys; no code here reads or writes it.
     */
    public static final String objectDataKey = "longse.frame.screenview.objectkey";

    /**
     * Extra holding the new stream number after a successful stream change, passed on to
     * setScreenStream.
     */
    public static final String streamIDKey = "longse.frame.screenview.streamidkey";

    /**
     * Same values as mScreenList: the TAG for screen n is the ID of slot n-1.
     */
    public static final int ONE_SCREEN_TAG = 0x00000001;
    public static final int TWO_SCREEN_TAG = 0x00000002;
    public static final int THR_SCREEN_TAG = 0x00000004;
    public static final int FOUR_SCREEN_TAG = 0x00000008;
    public static final int FIVE_SCREEN_TAG = 0x00000010;
    public static final int SIX_SCREEN_TAG = 0x00000020;
    public static final int SEVEN_SCREEN_TAG = 0x00000040;
    public static final int EIGHT_SCREEN_TAG = 0x00000080;
    public static final int NINE_SCREEN_TAG = 0x00000100;
    public static final int TEN_SCREEN_TAG = 0x00000200;
    public static final int ELEVEN_SCREEN_TAG = 0x00000400;
    public static final int TWELVE_SCREEN_TAG = 0x00000800;
    public static final int THIRTEEN_SCREEN_TAG = 0x00001000;
    public static final int FOURTEEN_SCREEN_TAG = 0x00002000;
    public static final int FIFTEEN_SCREEN_TAG = 0x00004000;
    public static final int SIXTEEN_SCREEN_TAG = 0x00008000;

    /**
     * Capability bit in playContstsMode; like the other bits below it is tested with
     * (playContstsMode & bit) != 0.
     */
    private static final int SWITCH_STREAM = 0x00000010;//可切换码流


    /**
     * Capability bits combined into playContstsMode by setAddImgResourceType; RECONNECT_TAG gates
     * reConnect(int), SCREEN_SCROLL_SWITCH_TAG gates multi-tile swipe paging,
     * SWITCH_MORE_SCREEN_TAG gates every layout change through switchScreen and double-click, and
     * SAVE_LOCALE_DATA gates reading, saving and deleting the stored slot list.
     */
    private static final int RECOED_TAG = 0x00000001;//录像
    private static final int TAKE_PHOTO_TAG = 0x00000002;//拍照
    private static final int VOICE_TAG = 0x00000004;//音频
    private static final int PTZ_TAG = 0x00000008;//云台
    private static final int VR_TAG = 0x00000040;//vr切换
    private static final int RECONNECT_TAG = 0x00000080;//重连
    private static final int SCREEN_SCROLL_SWITCH_TAG = 0x00000100;//多画面滚动切换
    private static final int SWITCH_MORE_SCREEN_TAG = 0x00000200;//单双击切换画面排列方式
    private static final int SAVE_LOCALE_DATA = 0x00000400;//保存本地播放数据

    /**
     * Set only for PLAY_BACK and SN; it enables getPlayerCalendar and setBackplayTag.
     */
    private static final int PLAY_BACK_SWITCH_TIME = 0x00000020;

    /**
     * Report kinds carried in PARAMS_TYPE_KEY; actionRun compares against CHANGED_STREAM_MODE and
     * against the literal 3, which equals VIDEO_DECODE_MODE.
     */
    public static final int PLAYER_VIDEO_MODE = 1;
    public static final int CUT_VIDEO_MODE = 0;
    public static final int CUT_PIC_VIDEO_MODE = 2;
    public static final int VIDEO_DECODE_MODE = 3;
    public static final int CHANGED_STREAM_MODE = 4;

    public static final int DECODE_OK = 0;
    public static final int DECODE_NO = 1;

    /**
     * Arguments for setVRMode; each selects a branch that writes display settings into the
     * renderer's static fields.
     */
    public static final int VR_DEFAULT_MODE = 0;
    public static final int VR_SENSOR_MODE = 1;
    public static final int VR_FISH_MODE = 2;
    public static final int VR_DAN_ZHAN_MODE = 3;
    public static final int VR_SI_PING_MODE = 4;
    public static final int VR_SHUANG_ZHAN_MODE = 5;
    public static final int VR_YUAN_TONG_MODE = 6;
    public static final int VR_BI_GUA_MODE = 7;
    public static final int VR_JIAO_ZHENG_MODE = 8;
    public static final int VR_GUANG_JIAO_MODE = 9;
    public static final int VR_BAN_YUAN_MODE = 10;

    /**
     * Values of mScreenNum, equal to the number of tiles per page.
     */
    public static final int ONE_SCREEN_MODE = 1;
    public static final int FOUR_SCREEN_MODE = 4;
    public static final int NINE_SCREEN_MODE = 9;
    public static final int SIXTEEN_SCREEN_MODE = 16;

    /**
     * Used twice when persisting: as the prefix of the SharedPreferences file name (followed by
     * resourceType and user name) and as the key of the stored string inside that file.
     */
    private static final String PLAYER_LIST_KEY = "playerlistsavekey";


    /**
     * Resource types for one given device passed as EqupInfo; neither includes SAVE_LOCALE_DATA,
     * so the slot list is not read from or written to preferences in these modes.
     */
    public static final int SN = 5;
    public static final int SN_VR = 6;
    /**
     * resource type + mode
     */

    public static final int PRE_VIEW = 1;
    /**
     * Resource types chosen in setAddImgResourceType; resourceType is also compared directly, e.g.
     * PLAY_BACK marks new configs as playback and DIRECT relaxes the login check before players
     * are requested.
     */
    public static final int PLAY_BACK = 2;
    public static final int DIRECT = 3;

    public static final int VR = 4;

    private static final String TAG = "FrameLayoutScreenView";

    /**
     * Slot index to slot ID table: index i holds 1<<i for i in 0..15, so IDs grow with the index
     * and range checks on IDs equal range checks on indexes; because IDs are distinct bits,
     * requestNowPagePlayer can OR them into one mask for savePlayer.
     */
    private static final int[] mScreenList = {0x00000001, 0x00000002, 0x00000004, 0x00000008, 0x00000010, 0x00000020, 0x00000040, 0x00000080, 0x00000100, 0x00000200, 0x00000400, 0x00000800, 0x00001000, 0x00002000, 0x00004000, 0x00008000};

    /**
     * Current layout and tile count per page; it starts at ONE_SCREEN_MODE so the constructor
     * inflates the single-tile layout.
     */
    private int mScreenNum = 1;

    /**
     * Inflated once per layout by getContentView and reused on later switches; mScreenView is the
     * one currently attached.
     */
    private View mScreenView;//添加当前view后续处理
    private View mOneScreenView;
    private View mFourScreenView;
    private View mNineScreenView;
    private View mSixteenScreenView;

    /**
     * Tile index (0 to mScreenNum-1) of the selected tile on the current page, not a slot index;
     * most calls turn it into a slot ID with mScreenList[computeSixteenPosition(mScreenPosition)].
     */
    private int mScreenPosition = 0;

    /**
     * Selected tile, also used as the only tile in single-screen mode; several operations read
     * mChooseScreen.getId() instead of mScreenPosition.
     */
    private PlayerScreen mChooseScreen;//放大选中的标识

    /**
     * Tile index to PlayerScreen for the layout shown now; view2Screen clears and refills it on
     * every layout change, so entries from an old layout are dropped.
     */
    private Map<Integer, PlayerScreen> mScreenCache = new HashMap<>();//对应的是界面上面的view想用这种方式控制view播放的数据

    /**
     * 主要数据
     */

    private Map<Integer, PlayerConfig> mPlayerConfigs = Collections.synchronizedMap(new HashMap<Integer, PlayerConfig>());

    /**
     * Snapshot of mPlayerConfigs taken before new content is placed in a multi-tile layout or
     * after account or config replacement; requestNowPagePlayer clears it once the page has been
     * filled.
     */
    private Map<Integer, PlayerConfig> mPlayerConfigsBackup = Collections.synchronizedMap(new HashMap<Integer, PlayerConfig>());


    /**
     * Slot ID to number of reconnect attempts made; addReconnectTag caps it at 2, and a successful
     * start or a shown loading bar removes the entry.
     */
    private Map<Integer, Integer> mReconnectTag = new HashMap<>();//需要重联的标签


    /**
     * Chains to the three-argument constructor with no attributes.
     */
    public FrameLayoutScreenView(Context context) {
        this(context, null);
    }

    /**
     * Chains with default style 0.
     */
    public FrameLayoutScreenView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("NewApi")
    public FrameLayoutScreenView(Context context, AttributeSet attrs, int defStyleRes) {
        // The DevicePlayer gets the application context so it does not hold the Activity, and this
        // view registers as its status listener before any player can be requested.
        super(context, attrs, defStyleRes);
        LogUtil.debugLog("FrameLayoutScreenView##create view");
        devicePlayer = new DevicePlayer();
        devicePlayer.init(context.getApplicationContext());
        devicePlayer.setPlayStatusListener(this);
        // Builds the tile for the initial single-screen layout; mScreenCache holds one entry
        // afterwards.
        view2Screen();
        if (mScreenView != null) {
            addView(mScreenView);
        }
    }

    /**
     * Layout to restore when a double-click leaves a single tile that was entered by double-click;
     * set by switchScreenH.
     */
    private int switchAfternum = 0;

    private boolean isSingScreen = false;//单画面是否是通过双击切换的

    private ChooseScreenChangedListener listener;//选中画面是否处于播放状态的监听
    /*********************
     * Touch事件
     **********************/
    private int sumX = 0;//x移动总距离
    private int lastX = 0;//上一次的move的位置
    private int moveX = 0;//本次MOVE的位置
    private int sumY = 0;//y移动总距离
    private int lastY = 0;//上一次的move的位置
    private int moveY = 0;//本次MOVE的位置

    /**
     * Touch state of the current gesture: TOUCH_DOWN after the first finger, TOUCH_POINTER_DOWN
     * once a second finger lands. Reset on ACTION_DOWN.
     */
    private int touchState = 0;

    private int sumXS = 0;//x移动总距离，用于单画面的时候 xy可移动
    private int sumYS = 0;//y移动总距离，用于单画面的时候 xy可移动


    /****************************************
     * 使用方式
     ****************************************/

    private DevicePlayer devicePlayer;

    /**
     * One of PRE_VIEW, PLAY_BACK, DIRECT, VR, SN or SN_VR; it also becomes part of the preferences
     * file name, so each type keeps its own saved slot list.
     */
    private int resourceType = 1;

    /**
     * Capability bitmask built from the *_TAG constants; 0 until setAddImgResourceType runs, which
     * disables reconnects, paging of multi-tile layouts and layout switching.
     */
    private int playContstsMode = 0;

    /**
     * Must run before content is placed: it sets the capabilities and, for types with
     * SAVE_LOCALE_DATA, merges the stored slot list into mPlayerConfigs; readLocalContentData
     * comes after the assignment because it tests SAVE_LOCALE_DATA. Extra arguments are
     * positional: PLAY_BACK takes a PlaybackListener and an optional EqupInfo, SN and SN_VR take
     * an EqupInfo first.
     */
    public void setAddImgResourceType(int type, Object... obj) {
        resourceType = type;
        switch (type) {
            case PRE_VIEW:
                playContstsMode = RECOED_TAG | TAKE_PHOTO_TAG | VOICE_TAG | PTZ_TAG | RECONNECT_TAG | SCREEN_SCROLL_SWITCH_TAG | SWITCH_MORE_SCREEN_TAG | SAVE_LOCALE_DATA | SWITCH_STREAM;
                readLocalContentData();
                break;
            case PLAY_BACK:
                playContstsMode = RECOED_TAG | TAKE_PHOTO_TAG | VOICE_TAG | PTZ_TAG | SWITCH_STREAM | PLAY_BACK_SWITCH_TIME | RECONNECT_TAG | SWITCH_MORE_SCREEN_TAG | SAVE_LOCALE_DATA;
                readLocalContentData();
                // Works here because PLAY_BACK's mask includes PLAY_BACK_SWITCH_TIME; it marks
                // every loaded config as playback.
                setBackplayTag(true);
                // Hides the tiles' BDHD control in playback, matching view2Screen, which passes
                // resourceType != PLAY_BACK for newly built tiles.
                for (Map.Entry<Integer, PlayerScreen> m : mScreenCache.entrySet()) {
                    m.getValue().showBDHD(false);
                }
                if (obj != null && obj.length > 0) {
                    DevicePlayer.PlaybackListener playbackListener = (DevicePlayer.PlaybackListener) obj[0];
                    devicePlayer.setPlaybackListener(playbackListener);
                    if (obj.length >= 2 && obj[1] != null) {
                        // With a device given, snMode replaces the content with that device's
                        // channels.
                        info = (EqupInfo) obj[1];
                        if (info != null) {
                            snMode();
                        }
                    }
                }
                break;
            case DIRECT:
                playContstsMode = RECOED_TAG | TAKE_PHOTO_TAG | SWITCH_STREAM | VR_TAG | RECONNECT_TAG | SCREEN_SCROLL_SWITCH_TAG | SWITCH_MORE_SCREEN_TAG | SAVE_LOCALE_DATA;
                readLocalContentData();
                break;
            case VR:
                playContstsMode = RECOED_TAG | TAKE_PHOTO_TAG | VOICE_TAG | SWITCH_STREAM | VR_TAG | RECONNECT_TAG | SAVE_LOCALE_DATA;
                readLocalContentData();
                break;
            case SN:
                playContstsMode = RECOED_TAG | TAKE_PHOTO_TAG | VOICE_TAG | PTZ_TAG | SWITCH_STREAM | PLAY_BACK_SWITCH_TIME | RECONNECT_TAG | SCREEN_SCROLL_SWITCH_TAG | SWITCH_MORE_SCREEN_TAG;
                if (obj != null && obj.length > 0) {
                    // SN content always comes from the given device, then snMode builds its
                    // channel list and places it.
                    info = (EqupInfo) obj[0];
                    snMode();
                }
                break;
            case SN_VR:
                playContstsMode = RECOED_TAG | TAKE_PHOTO_TAG | VOICE_TAG | VR_TAG | RECONNECT_TAG;
                if (obj != null) {
                    info = (EqupInfo) obj[0];
                    snMode();
                }
                break;
        }
    }

    private ExecutorService executorService = Executors.newSingleThreadExecutor();

    /**
     * Returns null unless playback time switching is enabled and the selected slot has a config;
     * otherwise a Calendar set to that config's stored start time in milliseconds.
     */
    public java.util.Calendar getPlayerCalendar() {
        java.util.Calendar c = null;
        if ((playContstsMode & PLAY_BACK_SWITCH_TIME) != 0) {
            PlayerConfig config = mPlayerConfigs.get(mScreenList[computeSixteenPosition(mScreenPosition)]);
            if (config != null) {
                c = java.util.Calendar.getInstance();
                c.setTimeInMillis(config.getStartTime());
            }
        }
        return c;
    }

    public Calendar getBackPlayNowTime() {
        // Asks DevicePlayer for the current position of playback on the selected slot.
        return devicePlayer.getBackPlayNowTime(mScreenList[computeSixteenPosition(mScreenPosition)]);
    }

    public List<TVideoFile> getChooseBackplayRecordTime() {
        return devicePlayer.getbackplayTime(mScreenList[computeSixteenPosition(mScreenPosition)]);
    }

    /**
     * Seeks the selected slot's playback to the given time; a null Calendar does nothing.
     */
    public void skipTime(final Calendar c) {
        if (c != null) {
            LogUtil.debugLog("skipTime##tag" + TAG + "##skipTime RUN");
            devicePlayer.skipBackplay(c, mScreenList[computeSixteenPosition(mScreenPosition)]);
        }
    }

    /**
     * Restarts playback of the selected tile's slot at a new time: the player is closed, the local
     * config gets the new start time and end time 0, DevicePlayer's config gets the new start
     * time, and startPlay then re-requests players for every visible slot.
     */
    public void backplayTimeChanged(final Calendar c) {
        if (c == null) {
            LogUtil.debugLog(TAG + "##backplayTimeChanged c is null");
            return;
        } else {
            if (mChooseScreen != null) {
                mChooseScreen.reset();
                LogUtil.debugLog(TAG + "##closeChooseScreen chooseID = %d,computeID = %d", mScreenList[computeSixteenPosition(mChooseScreen.getId())], mScreenList[computeSixteenPosition(mScreenPosition)]);
                devicePlayer.closePlayer(mScreenList[computeSixteenPosition(mChooseScreen.getId())]);

            } else {
                LogUtil.debugLog(TAG + "##backplayTimeChanged mChooseScreen is null");
            }
            // The slot is taken from mChooseScreen's tile index, not from mScreenPosition, and the
            // restart happens only when DevicePlayer still holds a config for it.
            PlayerConfig config = devicePlayer.getConfig(mScreenList[computeSixteenPosition(mChooseScreen.getId())]);
            if (config != null) {
                mPlayerConfigs.get(mScreenList[computeSixteenPosition(mChooseScreen.getId())]).setStartTime(c.getTimeInMillis());
                mPlayerConfigs.get(mScreenList[computeSixteenPosition(mChooseScreen.getId())]).setEndTime(0);
                config.setStartTime(c.getTimeInMillis());
                startPlay();
            }
        }
    }

    public void setChooseScreenChangedListener(ChooseScreenChangedListener listener) {
        this.listener = listener;
    }

    /**
     * 添加重联标识
     *
     * @param ID
     * @return
     */
    public boolean addReconnectTag(int ID) {
        // Counts attempts per slot: with no entry the count goes 0 to 1, then 1 to 2, both
        // returning true; at 2 it returns false, so a slot is reconnected at most twice until a
        // success removes its entry.
        boolean added = false;
        int now = getReconnectTagNum(ID);
        LogUtil.debugLog("FrameLayoutScreenView##addReconnectTag now = %d , playPosition = %d", now, computeScreenPosition(ID));
        if (now != 2) {
            mReconnectTag.put(ID, ++now);
            added = true;
        }
        return added;
    }


    private int getReconnectTagNum(Integer ID) {
        // Missing or null IDs count as zero attempts.
        return ID == null ? 0 : mReconnectTag.containsKey(ID) ? mReconnectTag.get(ID) : 0;
    }

    /**
     * Keeps the window awake while DevicePlayer holds any player view, loading ones included; does
     * nothing when the context is not an Activity.
     */
    private void screenOn() {
        if (getContext() != null && getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            Window win = activity.getWindow();
            if (win != null) {
                if (isPlaying()) {
                    LogUtil.debugLog(TAG + "##screenOn keep screen on");
                    // Clearing before adding makes the call idempotent when the flag is already
                    // set.
                    win.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    LogUtil.debugLog(TAG + "##screenOn keep screen on close");
                    win.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        }
    }

    @Override
    public void action(final Intent intent) {
        // Status reports may come from a player thread; tile and window changes must run on the
        // main thread, so other threads post the work to this view's handler.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            actionRun(intent);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    actionRun(intent);
                }
            });
        }
    }

    private void actionRun(Intent intent) {
        // Refreshes the keep-screen-on flag before anything else, so it follows the player count
        // after every report.
        screenOn();
        if (intent != null) {
            if (listener != null) {
                LogUtil.debugLog("changed password dialog framelayoutscreenview action = %s", intent.getAction());
                LogUtil.debugLog("prewvideo deviceplayer##changedstr 000 stream = %s", intent.getAction());
                // The listener sees every intent, including ones this method later ignores because
                // their slot is off the current page.
                listener.action(intent);
            }
            String ac = intent.getAction();
            // Device deleted: all slots of that device lose their config, player resources and
            // backup entries, then the listener is told whether the page still has something to
            // reconnect.
            if ("com.longse.acesmart.deldevice".equals(ac)) {
                Bundle b = intent.getBundleExtra("responseDatakey");
                if (b == null) return;
                String deviceId = b.getString("responseDatakey");
                if (!TextUtils.isEmpty(deviceId)) {
                    delCacheData(deviceId);
                    if (listener != null) {
                        listener.reConnectStatus(isCanReConnect());
                        listener.chooseScreenChanged(devicePlayer.getStream(mScreenList[computeSixteenPosition(mScreenPosition)]));
                    }
                }
                return;
            }
            if (RECONNECT_ACTION.equals(ac)) {
                int ID = intent.getIntExtra("responseDatakey", -1);
                LogUtil.debugLog("player##connect###FrameLayoutScreenView##onReceive reconn ID = %d", ID);
                // Global slot range of the current page; e.g. four-tile page 2 gives 4..7 and
                // nine-tile page 2 gives 7..15.
                int nStart = computeSixteenPosition(0);
                int nLength = computeSixteenPosition(mScreenNum - 1);
                int psc = computeScreenPosition(ID);
                PlayerScreen ps = mScreenCache.get(psc);
                // The player is closed even when its slot is not visible; only the tile reset
                // below depends on visibility.
                devicePlayer.closePlayer(ID);
                boolean isReset = true;
                if (mScreenNum == ONE_SCREEN_MODE) {
                    // In single-screen mode the only visible slot is index mPage-1; e.g. page 3
                    // shows ID 0x4.
                    if (ID != mScreenList[mPage - 1]) {
                        isReset = false;
                    }
                } else {
                    if (ID < mScreenList[nStart] || ID > mScreenList[nLength]) {
                        isReset = false;
                    }
                }
                // ps comes from computeScreenPosition, which can map an off-page ID onto a visible
                // tile index, so the visibility check keeps another slot's tile from being reset.
                if (ps != null && isReset) {
                    ps.reset();
                }
                final PlayerConfig pc = mPlayerConfigs.get(ID);
                // Playback slots are not reconnected automatically; only the listener is
                // refreshed.
                if (pc != null && pc.isPlayback()) {
                    if (listener != null) {
                        listener.reConnectStatus(isCanReConnect());
                        listener.chooseScreenChanged(devicePlayer.getStream(mScreenList[computeSixteenPosition(mScreenPosition)]));
                    }
                } else {
                    // Each request starts a new attempt until two have been made; after that the
                    // slot stays closed.
                    if (addReconnectTag(ID)) {
                        reConnect(ID);
                    }
                    if (listener != null) {
                        listener.reConnectStatus(isCanReConnect());
                        listener.chooseScreenChanged(devicePlayer.getStream(mScreenList[computeSixteenPosition(mScreenPosition)]));
                    }
                }
            } else {

                LogUtil.debugLog("FrameLayoutScreenView##onReceive intent = " + intent.toString());
                // Status branch: p is the slot ID the report concerns, result 0 means success.
                int t = intent.getIntExtra(playerStatusBroadcastReceiverIntentActionKey, -1);
                int p = intent.getIntExtra(playerStatusBroadcastReceiverIntentScreenPositionKey, -1);
                int result = intent.getIntExtra(playerStatusBroadcastReceiverIntentResultKey, -1);
                int actionType = intent.getIntExtra(PARAMS_TYPE_KEY, -1);

                int nStart = computeSixteenPosition(0);
                int nLength = computeSixteenPosition(mScreenNum - 1);
                int psc = computeScreenPosition(p);


                LogUtil.debugLog("FrameLayoutScreenView##onReceive p = %d computescreenP = %d", p, psc);
                // only handle players shown on the current page
                if (mScreenNum == ONE_SCREEN_MODE) {
                    if (p != mScreenList[mPage - 1]) {
                        return;
                    }
                } else {
                    if (p < mScreenList[nStart] || p > mScreenList[nLength]) {
                        return;
                    }
                }

                // On success, the tile's stream label is updated.
                if (actionType == CHANGED_STREAM_MODE) {
                    if (result == 0) {
                        int stream = intent.getIntExtra(streamIDKey, -1);
                        setScreenStream(p, stream);
                    }
                } else if (actionType == 3) {
                    int swP = computeScreenPosition(p);
                    LogUtil.debugLog("FrameLayoutScreenView##onReceive p = %d computescreenP = %d", p, swP);
                    PlayerScreen ps = mScreenCache.get(swP);
                    if (result == 0) {
                        // On success in preview mode DevicePlayer takes a background snapshot of
                        // the slot, and the slot's reconnect count is cleared.
                        if (resourceType == PRE_VIEW) {
                            devicePlayer.takePhotoDeviceBackground(p);
                        }
                        mReconnectTag.remove(p);
                        if (ps != null) {
                            LogUtil.debugLog("FrameLayoutScreenView##onReceive player start p = %d computeP = %d", p, swP);
                            ps.showLoadingBar(false);
                            PlayerConfig pc = mPlayerConfigs.get(p);
                            if (pc != null) {
                                String name = pc.getDeviceName();
                                // Configs with mode 2001 or more count as multi-channel devices
                                // (isNvr uses the same test); their title gets a channel suffix,
                                // e.g. gettMode() 2 gives "Name,CH3" in direct mode or with a
                                // device set, otherwise the stored channel name.
                                if (pc.getMode() >= 2001) {
                                    if (resourceType == DIRECT || info != null) {
                                        name += ",CH" + (pc.gettMode() + 1);
                                    } else {
                                        name += "," + pc.getChannelName();
                                    }
                                }
                                ps.setStreamText(pc.getStream());
                                ps.setTitle(name);
                                LogUtil.debugLog("FrameLayoutScreenView##onReceive settitle");
                                // A tile that has no GL view, e.g. after its layout was rebuilt,
                                // gets DevicePlayer's view for p attached again.
                                if (ps.getGlView() == null) {
                                    LogUtil.debugLog("FrameLayoutScreenView##onReceive glview == null play again ps == " + ps.toString());
                                    ps.play(devicePlayer.getPlayerView(p));
                                }
                                // For playback slots voiceAction is called on the selected tile's
                                // slot, and a second time if the first call returns nonzero.
                                if (pc.isPlayback()) {
                                    int r = voiceAction();
                                    if (r != 0) {
                                        voiceAction();
                                    }
                                }

                            }
                        } else {
                            LogUtil.debugLog("FrameLayoutScreenView##onReceive ID = %d ps == null", p);
                        }

                    } else {
                        // Failure: the tile is reset and, if DevicePlayer still has a view for p,
                        // reattached with its title; this only happens when isSureValue confirms p
                        // is on the current page.
                        LogUtil.debugLog("FrameLayoutScreenView##onReceive player error start p = %d computeP = %d", p, computeScreenPosition(p));
                        if (ps != null && isSureValue(p)) {
                            LogUtil.debugLog("FrameLayoutScreenView##onReceive player error reset start p = %d computeP = %d", p, computeScreenPosition(p));
                            ps.reset();
                            PlayerConfig pc = mPlayerConfigs.get(p);
                            if (pc != null) {
                                String name = pc.getDeviceName();
                                if (pc.getMode() >= 2001) {
                                    if (resourceType == DIRECT || info != null) {
                                        name += ",CH" + (pc.gettMode() + 1);
                                    } else {
                                        name += "," + pc.getChannelName();
                                    }
                                }
                                ps.setStreamText(pc.getStream());
                                if (devicePlayer.getPlayerView(p) != null) {
                                    ps.play(devicePlayer.getPlayerView(p));
                                    ps.setTitle(name);
                                } else {
                                    ps.reset();
                                }
                            }
                            int isplayerFaild = intent.getIntExtra(playerFaild, -1);
                        }
                        // The failed player is closed in all cases, and the listener's playFaild
                        // fires whether or not the slot was visible.
                        devicePlayer.closePlayer(p);
                        if (listener != null) {
                            listener.playFaild();
                        }
                    }
                    if (listener != null) {
                        LogUtil.debugLog("testallconn33333333333333");
                        listener.reConnectStatus(isCanReConnect());
                        listener.chooseScreenChanged(devicePlayer.getStream(mScreenList[computeSixteenPosition(mScreenPosition)]));
                    }
                }

                // After each status report on a visible slot, every tile's recording marker is
                // resynced with DevicePlayer.
                for (Map.Entry<Integer, PlayerScreen> e : mScreenCache.entrySet()) {
                    if (devicePlayer.isRecording(mScreenList[computeSixteenPosition(e.getKey())])) {
                        e.getValue().showRecordingImg(true);
                    } else {
                        e.getValue().showRecordingImg(false);
                    }
                }
            }
        }
    }

    /**
     * ************************
     * 设备适配
     **************************
     */
    public void snMode() {
        // Builds one ChooseItem per channel for a device whose model number is 2000 or more, e.g.
        // model 2150 gives 8 channels and items with modes 0..7; smaller model numbers give one
        // item with default mode and a switch to single-screen. A model that is not a number
        // throws, which is caught and logged, leaving content unchanged.
        EqupInfo info = this.info;
        try {
            if (info != null) {
                List<ChooseItem> list = new ArrayList<>();
                if (Integer.parseInt(this.info.getEquoModle()) >= 2000) {
                    int channel = createTotalChannel(this.info.getEquoModle());
                    for (int i = 0; i < channel; i++) {
                        ChooseItem c = new ChooseItem();
                        c.setInfo(this.info);
                        c.setMode(i);
                        c.setLocalePlayer(this.info.isLocalePlayer());
                        list.add(c);
                        // Caps the list at 16 items because there are only sixteen slots; a
                        // 32-channel device gives modes 0..15.
                        if (i == 15) {
                            break;
                        }
                    }
                } else {
                    // Takes effect only if SWITCH_MORE_SCREEN_TAG is set, so SN_VR, which lacks
                    // it, keeps its current layout.
                    switchScreen(ONE_SCREEN_MODE);
                    ChooseItem c = new ChooseItem();
                    c.setInfo(this.info);
                    c.setLocalePlayer(this.info.isLocalePlayer());

                    list.add(c);
                }
                LogUtil.debugLog("framelayoutscreen##snmode list = %s", list.toString());
                if (list != null && list.size() != 0) {
                    // In multi-tile layouts the old configs are snapshotted and the intercept flag
                    // is raised; requestNowPagePlayer lowers both when it fills the page.
                    if(mScreenNum != ONE_SCREEN_MODE) {
                        mPlayerConfigsBackup.clear();
                        mPlayerConfigsBackup.putAll(mPlayerConfigs);
                        isShouldIntercept = true;
                    }
                    // Each new item is appended unless an entry with the same device and channel
                    // is already in the backup.
                    if (playerContentBackup.size() > 0) {
                        List<ChooseItem> lists = new ArrayList<>();
                        for (ChooseItem c : list) {
                            boolean found = false;
                            for (ChooseItem c1 : playerContentBackup) {
                                if (c1.getInfo().getEqupId().equals(c.getInfo().getEqupId()) && c1.getMode() == c.getMode()) {
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                lists.add(c);
                            }
                        }
                        // Only items whose device ID and mode are not already recorded are
                        // appended, so repeated calls do not duplicate backup entries.
                        playerContentBackup.addAll(lists);
                    } else {
                        playerContentBackup.addAll(list);
                    }

                    setContentData(list);
                    // Configs are pushed to DevicePlayer but no player is requested here, unlike
                    // setContentDataAndPlay, which calls startPlay.
                    devicePlayer.setConfigs(mPlayerConfigs);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void setShowNoSupportToast(boolean show) {
        devicePlayer.setShowNoSupportToast(show);
    }

    public void setPreView(boolean show) {
        devicePlayer.setPreView(show);
    }

    public void setNativeHandler() {
        devicePlayer.setNativeHandler();
    }

    /**
     * Ignored when the layout already matches or when the resource type does not allow layout
     * switching.
     */
    public void switchScreen(int screenNumber) {
        if (mScreenNum != screenNumber) {
            if ((playContstsMode & SWITCH_MORE_SCREEN_TAG) != 0) {
                switchScreenH(screenNumber);
            }
        }
    }

    private void switchScreenH(int screenNumber) {
        // Any pan offset is dropped because the tile sizes are about to change.
        devicePlayer.resetScroll();
        // Slot index of the selected tile under the old layout, used to pick the page in the new
        // one.
        int sixteenPosition = computeSixteenPosition(mScreenPosition);
        // While in a double-click single view, switchAfternum already holds the multi-tile layout
        // to go back to, so it is kept.
        if (!isSingScreen) {
            switchAfternum = mScreenNum;
        }
        mScreenNum = screenNumber;
        isSingScreen = false;
        switch (screenNumber) {
            case SIXTEEN_SCREEN_MODE:
                mPage = 1;
                break;
            case NINE_SCREEN_MODE:
                // Nine-tile pages overlap: page 1 shows slots 0..8 and page 2 shows 7..15, so slot
                // 8 stays on page 1 and slot 9 selects page 2.
                if (sixteenPosition <= 8) {
                    mPage = 1;
                } else {
                    mPage = 2;
                }
                break;
            case FOUR_SCREEN_MODE:
                // E.g. selected slot 10 gives page 10/4+1 = 3, which shows slots 8..11; in
                // single-screen slot 10 gives page 11.
                mPage = (sixteenPosition / 4) + 1;
                break;
            case ONE_SCREEN_MODE:
                mPage = sixteenPosition + 1;
                isSingScreen = true;
                break;
        }
        view2Screen();
        if (mScreenView != null) {
            // Old children are removed before adding; mScreenView may be a cached view and a view
            // with a parent cannot be added again.
            removeAllViews();
            addView(mScreenView);
        }
        // Players are requested only after login, with a device set, or in direct mode; otherwise
        // the new layout shows empty tiles.
        if (Contsts.aceApplication.getBooleanPreference("islogin") || info != null || resourceType == DIRECT) {
            if (mScreenNum == ONE_SCREEN_MODE) {
                requestSingPagePlayer();
            } else {
                requestNowPagePlayer();
            }
        }
        if (listener != null) {
            LogUtil.debugLog("testallconn4444444444444");
            listener.reConnectStatus(isCanReConnect());
            listener.screenNumberChanged(mScreenNum);
        }
    }

    public int getStream() {
        // Stream of the selected tile's slot as reported by DevicePlayer.
        return devicePlayer.getStream(mScreenList[computeSixteenPosition(mScreenPosition)]);
    }

    private void allScreenReset() {
        // Clears every tile's view state without closing players, then reports whether the page
        // still has configs.
        for (Map.Entry<Integer, PlayerScreen> p : mScreenCache.entrySet()) {
            p.getValue().reset();
        }
        if (listener != null) {
            LogUtil.debugLog("testallconn5555555555555");
            listener.reConnectStatus(isCanReConnect());
        }

    }


    /**
     * *********************
     * 单画面显示，单画面显示要显示 mpage画面内容
     * ***********************
     */
    private void requestSingPagePlayer() {
        // Single-screen fill: the slot comes from mPage (index mPage-1), tile 0 is used as the
        // selected tile, and the player is requested with the tile's measured size inside a post
        // so layout has run first. requestPlayer's result decides the loading bar, and VR configs
        // are not attached to the tile.
        devicePlayer.resetScroll();
        final int ID = mScreenList[mPage - 1];
        LogUtil.debugLog("FrameLayoutScreenView##requestSingPagePlayer ID = %d, mPage = %d", ID, mPage);
        mChooseScreen = mScreenCache.get(0);
        if (mChooseScreen != null)
            mChooseScreen.reset();
        // Posting defers the request until the layout pass has given the tile its measured width
        // and height.
        mChooseScreen.getVideoLayout().post(new Runnable() {
            @Override
            public void run() {
                int width = mChooseScreen.getVideoLayout().getMeasuredWidth();
                int height = mChooseScreen.getVideoLayout().getMeasuredHeight();
                boolean showBar = devicePlayer.requestPlayer(ID, width, height);
                GLSurfaceView gl = devicePlayer.getPlayerView(ID);
                PlayerConfig pc = mPlayerConfigs.get(ID);
                if (mChooseScreen != null) {
                    mChooseScreen.reset();
                }
                if (mChooseScreen != null && gl != null) {
                    if (pc != null) {


                        String name = pc.getDeviceName();
                        if (pc.getMode() >= 2001) {
                            if (resourceType == DIRECT || info != null) {
                                name += ",CH" + (pc.gettMode() + 1);
                            } else {
                                name += "," + pc.getChannelName();
                            }
                        }
                        mChooseScreen.setStreamText(pc.getStream());
                        mChooseScreen.setTitle(name);
                    }
                    if (devicePlayer.isRecording(ID)) {
                        mChooseScreen.showRecordingImg(true);
                    } else {
                        mChooseScreen.showRecordingImg(false);
                    }
                    // requestPlayer's boolean is shown directly as the loading bar state.
                    mChooseScreen.showLoadingBar(showBar);
                    if (pc != null && !pc.isVR()) {
                        mChooseScreen.play(gl);
                    }
                }
                devicePlayer.closeAllVoice(ID);
                if (listener != null) {
                    LogUtil.debugLog("testallconn66666666666");
                    listener.reConnectStatus(isCanReConnect());
                    // -1 is passed as the stream in single-screen mode instead of a stream value.
                    listener.chooseScreenChanged(-1);
                }
            }
        });
    }


    /**
     * *********************
     * 单画面横竖屏切换
     * ***********************
     */
    public void vrHvChange() {
        // Re-requests the single-screen player with the tile's new measured size after an
        // orientation change, without resetting the tile or its title.
        devicePlayer.resetScroll();
        final int ID = mScreenList[mPage - 1];
        LogUtil.debugLog("FrameLayoutScreenView##requestSingPagePlayer ID = %d, mPage = %d", ID, mPage);
        mChooseScreen = mScreenCache.get(0);
        mChooseScreen.getVideoLayout().post(new Runnable() {
            @Override
            public void run() {
                int width = mChooseScreen.getVideoLayout().getMeasuredWidth();
                int height = mChooseScreen.getVideoLayout().getMeasuredHeight();
                devicePlayer.requestPlayer(ID, width, height);
                if (listener != null) {
                    LogUtil.debugLog("testallconn66666666666");
                    listener.reConnectStatus(isCanReConnect());
                    listener.chooseScreenChanged(-1);
                }
            }
        });
    }

    public void clearConfig() {
        // Drops all slot configs locally; DevicePlayer and the saved list are not touched.
        if (mPlayerConfigs != null) {
            mPlayerConfigs.clear();
        }
    }

    /**
     * Stores the device used by SN and playback modes; for models below 2000 tile 0 gets the play
     * icon instead of its add icon. Needs tile 0 in mScreenCache; a non-numeric model is caught
     * and logged.
     */
    public void setInfo(EqupInfo info) {
        this.info = info;
        if (info != null) {
            try {
                if (Integer.parseInt(info.getEquoModle()) < 2000) {
                    mScreenCache.get(0).setAddActionImgResource(R.drawable.play_ico);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Returns the live map, so changes by the caller affect playback state directly.
     */
    public Map<Integer, PlayerConfig> getmPlayerConfigs() {
        return mPlayerConfigs;
    }

    /**
     * Marks each given config as playback exactly when resourceType is PLAY_BACK, adopts the given
     * map instance as mPlayerConfigs, pushes it to DevicePlayer and snapshots it; null is ignored.
     */
    public void setmPlayerConfigs(Map<Integer, PlayerConfig> mPlayerConfigs) {
        if (mPlayerConfigs != null) {
            for (Map.Entry<Integer, PlayerConfig> m : mPlayerConfigs.entrySet()) {
                m.getValue().setPlayback(resourceType == FrameLayoutScreenView.PLAY_BACK);
            }
            this.mPlayerConfigs = mPlayerConfigs;
            devicePlayer.setConfigs(mPlayerConfigs);
            mPlayerConfigsBackup.clear();
            mPlayerConfigsBackup.putAll(mPlayerConfigs);
        }
    }

    public int getmScreenPosition() {
        return mScreenPosition;
    }

    /**
     * Takes a tile index; mChooseScreen becomes null when that index is not in the current cache.
     */
    public void setmScreenPosition(int mScreenPosition) {
        this.mScreenPosition = mScreenPosition;
        mChooseScreen = mScreenCache.get(mScreenPosition);
    }

    /**
     * Stored without range checks; callers should stay within 1..maxPage() for the current layout.
     */
    public void setmPage(int mPage) {
        this.mPage = mPage;
    }

    public int getmPage() {
        return mPage;
    }

    /**
     * *********************
     * 多画面显示 排布信息
     * **********************
     **/

    private void requestNowPagePlayer() {
        // Multi-tile fill: inside a post on tile 0 (so measured sizes exist) it walks the page's
        // slots, requests a player for each at tile 0's size, and attaches each returned view to
        // the matching tile with title, stream label and recording marker. Slots without a view
        // only get their tile reset.
        LogUtil.debugLog(TAG + "##requestNowPagePlayer start" + " mScreenNum = " + mScreenNum);
        devicePlayer.resetScroll();

        final PlayerScreen ps = mScreenCache.get(0);
        if (ps != null) {
            ps.getVideoLayout().post(new Runnable() {
                @Override
                public void run() {
                    // Bitmask of slot IDs that got a view, e.g. slots 0 and 2 give 0x5; passed to
                    // savePlayer after the loop.
                    int saves = 0;
                    int width = ps.getVideoLayout().getMeasuredWidth();
                    int height = ps.getVideoLayout().getMeasuredHeight();
                    int i = computeSixteenPosition(0);
                    int j = 0;
                    // i walks global slot indexes and j the tile indexes in step; e.g. nine-tile
                    // page 2 runs i 7..15 while j runs 0..8.
                    for (; i <= computeSixteenPosition(mScreenNum - 1) && j < mScreenNum; i++, j++) {
                        final int ID_f = mScreenList[i];
                        LogUtil.debugLog(TAG + "##requestNowPagePlayer for i = %d, j = %d, ID_f = %d , mplayerConfigs = %s", i, j, ID_f, mPlayerConfigs.toString());
                        boolean showbar = devicePlayer.requestPlayer(ID_f, width, height);
                        final GLSurfaceView gl_f = devicePlayer.getPlayerView(ID_f);
                        final PlayerConfig pc = mPlayerConfigs.get(ID_f);
                        final PlayerScreen mScreen = mScreenCache.get(j);
                        if (mScreen != null) {
                            mScreen.reset();
                        }
                        if (mScreen != null && gl_f != null) {
                            // Adding the bit with OR is enough because each slot ID is a distinct
                            // bit.
                            saves |= ID_f;
                            if (pc != null) {
                                LogUtil.debugLog(TAG + "##requestNowPagePlayer for config = " + pc.toString());
                                String name = pc.getDeviceName();
                                LogUtil.debugLog(TAG + "##requestNowPagePlayer for config get name = %s", name);
                                if (pc.getMode() >= 2001) {
                                    if (resourceType == DIRECT || info != null) {
                                        name += ",CH" + (pc.gettMode() + 1);
                                    } else {
                                        name += "," + pc.getChannelName();
                                    }
                                }
                                mScreen.setStreamText(pc.getStream());
                                mScreen.setTitle(name);
                                LogUtil.debugLog(TAG + "##requestNowPagePlayer for config name = %s", name);
                                if (devicePlayer.isRecording(ID_f)) {
                                    mScreen.showRecordingImg(true);
                                } else {
                                    mScreen.showRecordingImg(false);
                                }
                            }
                            LogUtil.debugLog(TAG + "##requestNowPagePlayer for player start i = %d, j = %d, ID_f = %d", i, j, ID_f);
                            mScreen.showLoadingBar(showbar);
                            // VR configs and slots without a config get the loading bar state but
                            // no view attached.
                            if (!(pc == null || pc.isVR())) {
                                mScreen.play(gl_f);
                            }
                            // A true result from requestPlayer also resets the slot's reconnect
                            // count.
                            if (showbar) {
                                mReconnectTag.remove(ID_f);
                            }
                        }
                        // Outside playback, multi-channel configs get changedStream(ID, 1) each
                        // time the page is filled, whether or not a view was attached.
                        if (pc != null && resourceType != PLAY_BACK && pc.getMode() >= 2001) {
                            devicePlayer.changedStream(ID_f, 1);
                        }
                    }
                    // Page filling ends here, so the intercept flag and the snapshot taken before
                    // new content are cleared.
                    isShouldIntercept = false;
                    mPlayerConfigsBackup.clear();
                    devicePlayer.savePlayer(saves);
                    for (Map.Entry<Integer, PlayerScreen> e : mScreenCache.entrySet()) {
                        if (e.getValue().getGlView() == null)
                            LogUtil.debugLog(TAG + "##requestNowPagePlayer glview == null pos = %d", e.getKey());
                        else
                            LogUtil.debugLog(TAG + "##requestNowPagePlayer glview != null pos = %d screen = %s", e.getKey(), e.getValue().toString());
                    }
                    if (listener != null) {
                        LogUtil.debugLog("testallconn777777777777777");
                        listener.reConnectStatus(isCanReConnect());
                        listener.screenNumberChanged(mScreenNum);
                    }
                }
            });
        }

    }

    /**
     * Re-requests one slot's player and refreshes its tile; does nothing unless the resource type
     * allows reconnects or the slot maps to no tile.
     */
    private void reConnect(final int ID) {
        if ((playContstsMode & RECONNECT_TAG) != 0) {
            LogUtil.debugLog(TAG + "##reConnect ID = %d", ID);
            // The tile index comes from the slot ID under the current layout and page, e.g. ID
            // 0x20 in four-tile mode gives 5%4 = 1.
            int pos = computeScreenPosition(ID);
            devicePlayer.resetScroll();
            final PlayerScreen ps = mScreenCache.get(pos);
            if (ps != null) {
                ps.getVideoLayout().post(new Runnable() {
                    @Override
                    public void run() {
                        int width = ps.getVideoLayout().getMeasuredWidth();
                        int height = ps.getVideoLayout().getMeasuredHeight();
                        final int ID_f = ID;
                        boolean showbar = devicePlayer.requestPlayer(ID_f, width, height);
                        // In single-screen mode, outside direct mode, the player is still
                        // requested but the tile is left alone when the slot is not the one shown.
                        if (mScreenNum == ONE_SCREEN_MODE && resourceType != DIRECT && ID != mChooseScreen.getID()) {
                            return;
                        }
                        final GLSurfaceView gl_f = devicePlayer.getPlayerView(ID_f);
                        final PlayerConfig pc = mPlayerConfigs.get(ID_f);
                        final PlayerScreen mScreen = ps;
                        if (mScreen != null) {
                            mScreen.reset();
                        }
                        if (mScreen != null && gl_f != null) {
                            if (pc != null) {
                                LogUtil.debugLog(TAG + "##requestNowPagePlayer reconnect for config = " + pc.toString());
                                String name = pc.getDeviceName();
                                if (pc.getMode() >= 2001) {
                                    if (resourceType == DIRECT || info != null) {
                                        name += ",CH" + (pc.gettMode() + 1);
                                    } else {
                                        name += "," + pc.getChannelName();
                                    }
                                }
                                mScreen.setStreamText(pc.getStream());
                                mScreen.setTitle(name);
                                if (devicePlayer.isRecording(ID_f)) {
                                    mScreen.showRecordingImg(true);
                                } else {
                                    mScreen.showRecordingImg(false);
                                }
                            }
                            mScreen.showLoadingBar(showbar);
                            if (!pc.isVR()) {
                                mScreen.play(gl_f);
                            }
                        }
                        if (listener != null) {
                            listener.reConnectStatus(isCanReConnect());
                        }
                    }
                });
            } else {
                LogUtil.debugLog("reConnect screen == null");
            }

        }

    }

    /**
     * Checks that a slot ID is on the page now shown. On nine-screen page 2 only slots 7..15 pass
     * here. Unknown layouts and pages fail.
     */
    private boolean isSureValue(int ID) {
        switch (mScreenNum) {
            case ONE_SCREEN_MODE:
                if (ID != mScreenList[mPage - 1]) {
                    return false;
                }
                break;
            case FOUR_SCREEN_MODE:
                // Four-tile page p covers slots (p-1)*4..p*4-1, e.g. page 2 accepts IDs
                // 0x10..0x80.
                if (ID < mScreenList[(mPage - 1) * mScreenNum] || ID > mScreenList[mPage * mScreenNum - 1]) {
                    return false;
                }
                break;
            case NINE_SCREEN_MODE:
                if (mPage == 1) {
                    if (ID < mScreenList[0] || ID > mScreenList[8]) {
                        return false;
                    }
                } else if (mPage == 2) {
                    if (ID < mScreenList[7] || ID > mScreenList[15]) {
                        return false;
                    }
                } else {
                    return false;
                }
                break;
            case SIXTEEN_SCREEN_MODE:
                if (ID < mScreenList[0] || ID > mScreenList[15]) {
                    return false;
                }
                break;
            default:
                return false;
        }
        return true;
    }


    public Map<Integer, PlayerScreen> getScreen() {
        // Live map of tile index to tile for the current layout.
        return mScreenCache;
    }

    public int getScreenSize() {
        return mScreenNum;
    }

    private void view2Screen() {
        // Rebuilds mScreenCache from the layout for mScreenNum: tiles are found by id name, get
        // tile index and slot ID for the current page, and the selection highlight is set. The
        // single-screen case returns early, so only multi-tile rebuilds notify the listener.
        LogUtil.debugLog("FrameLayoutScreenView##view2Screen start");
        int oneID = 0;
        // Leaving single-screen: remember the shown slot's ID so the same slot stays selected,
        // e.g. ID 0x400 in four-tile page 3 maps to tile 2; a value of 0 falls back to tile 0.
        if (mScreenCache.size() == 1) {
            oneID = mChooseScreen.getID();
        }
        mScreenView = getContentView();
        if (mScreenView != null) {
            mScreenCache.clear();
            PlayerScreen s;
            String baseName = "frame_screen";
            int id, maxLength = 1;
            // Cases fall through on purpose: each one sets maxLength only if a larger layout above
            // it has not, then all share the tile lookup loop.
            switch (mScreenNum) {
                case SIXTEEN_SCREEN_MODE:
                    maxLength = SIXTEEN_SCREEN_MODE;
                case NINE_SCREEN_MODE:
                    if (maxLength == 1)
                        maxLength = NINE_SCREEN_MODE;
                case FOUR_SCREEN_MODE:
                    if (maxLength == 1)
                        maxLength = FOUR_SCREEN_MODE;

                    for (int i = 1; i <= maxLength; i++) {
                        // screen views are named frame_screen1 .. frame_screenN in the layout
                        id = getResources().getIdentifier(baseName + i, "id", getContext().getPackageName());
                        LogUtil.debugLog("FrameLayoutScreenView##view2Screen for id = " + id);
                        if (id != 0) {
                            View v = mScreenView.findViewById(id);
                            if (v != null) {
                                s = findScreen(v);
                                if (s != null) {
                                    LogUtil.debugLog("FrameLayoutScreenView##view2Screen put into cache");
                                    s.setId(i - 1);
                                    // Each tile's slot ID depends on mPage, so page changes need a
                                    // rebuild or setID to keep tile and slot in step.
                                    s.setID(mScreenList[computeSixteenPosition(i - 1)]);
                                    s.showBDHD(resourceType != FrameLayoutScreenView.PLAY_BACK);
                                    // The type number given to a tile follows the layout: 0 for
                                    // single, 1 for four tiles, none for nine or sixteen.
                                    if (mScreenNum == FOUR_SCREEN_MODE) {
                                        s.setType(1);
                                    } else if (mScreenNum == TWO_SCREEN_TAG) {
                                        s.setType(2);
                                    } else if (mScreenNum == 3) {
                                        s.setType(3);
                                    }
                                    s.getVideoLayout().setScreenPosition(i - 1);
                                    mScreenCache.put(i - 1, s);
                                }
                            }
                        }
                    }
                    mChooseScreen = mScreenCache.get((oneID == 0) ? 0 : computeScreenPosition(oneID));
                    for (Map.Entry<Integer, PlayerScreen> e : mScreenCache.entrySet()) {
                        if (e.getValue() == mChooseScreen) {
                            e.getValue().showChooseShape(true);
                        } else {
                            e.getValue().showChooseShape(false);
                        }
                    }
                    break;
                case ONE_SCREEN_MODE:
                    LogUtil.debugLog("FrameLayoutScreenView##view2Screen run ONE_SCREEN_MODE");
                    s = findScreen(mScreenView);
                    if (s != null) {
                        s.setID(mScreenList[computeSixteenPosition(0)]);
                        s.setId(0);
                        s.setType(0);
                        // Only the single tile gets small/big scroll enabled, which the pan
                        // handling in dispatchTouchEvent relies on.
                        s.getVideoLayout().setScrollSmallBig(true);
                        s.showBDHD(resourceType != FrameLayoutScreenView.PLAY_BACK);
                        mChooseScreen = s;
                        mChooseScreen.showChooseShape(true);
                        s.getVideoLayout().setScreenPosition(0);
                        mScreenCache.put(0, s);
                        LogUtil.debugLog("FrameLayoutScreenView##view2Screen run ONE_SCREEN_MODE return");
                        return;
                    }
                    break;
            }
            if (listener != null) {
                LogUtil.debugLog("FrameLayoutScreenView##view2Screen screenNum = %d", mScreenNum);
                listener.chooseScreenChanged(devicePlayer.getStream(mScreenList[computeSixteenPosition(mScreenPosition)]));
            }
        }
    }

    public boolean isNvr() {
        // True when the selected tile's slot has a config with mode 2001 or more.
        return isNvr(mScreenList[computeSixteenPosition(mScreenPosition)]);
    }

    private boolean isNvr(int ID) {
        boolean nvr = false;
        LogUtil.debugLog("FrameLayoutScreenView##isNvr ID = %d", ID);
        // A slot without a config counts as not multi-channel.
        PlayerConfig pc = mPlayerConfigs.get(ID);
        if (pc != null) {
            LogUtil.debugLog("FrameLayoutScreenView##isNvr mode = %d", pc.getMode());
            if (pc.getMode() >= 2001) {
                nvr = true;
            }
        }
        return nvr;
    }

    private View getContentView() {
        // Inflates each layout the first time it is needed and reuses it afterwards; any
        // mScreenNum other than 1, 4, 9 or 16 returns null, which makes view2Screen leave
        // everything unchanged.
        LogUtil.debugLog("FrameLayoutScreenView##getContentView start");
        View v = null;
        switch (mScreenNum) {
            case ONE_SCREEN_MODE:
                LogUtil.debugLog("FrameLayoutScreenView##getContentView  run ONE_SCREEN_MODE");
                if (mOneScreenView != null) {
                    v = mOneScreenView;
                } else {
                    LogUtil.debugLog("FrameLayoutScreenView##getContentView  init ONE_SCREEN_MODE");
                    v = View.inflate(getContext(),
                            R.layout.video_conn_item_layout, null);
                    mOneScreenView = v;
                }
                break;
            case FOUR_SCREEN_MODE:
                LogUtil.debugLog("FrameLayoutScreenView##getContentView  run FOUR_SCREEN_MODE");
                if (mFourScreenView != null) {
                    v = mFourScreenView;
                } else {
                    LogUtil.debugLog("FrameLayoutScreenView##getContentView  init FOUR_SCREEN_MODE");
                    v = View.inflate(getContext(),
                            R.layout.frame_two_screen_layout, null);
                    mFourScreenView = v;
                }
                break;
            case NINE_SCREEN_MODE:
                LogUtil.debugLog("FrameLayoutScreenView##getContentView  run NINE_SCREEN_MODE");
                if (mNineScreenView != null) {
                    v = mNineScreenView;
                } else {
                    LogUtil.debugLog("FrameLayoutScreenView##getContentView  init NINE_SCREEN_MODE");
                    v = View.inflate(getContext(),
                            R.layout.frame_thr_screen_layout, null);
                    mNineScreenView = v;
                }
                break;
            case SIXTEEN_SCREEN_MODE:

                LogUtil.debugLog("FrameLayoutScreenView##getContentView  run SIXTEEN_SCREEN_MODE");
                if (mSixteenScreenView != null) {
                    v = mSixteenScreenView;
                } else {
                    LogUtil.debugLog("FrameLayoutScreenView##getContentView  init SIXTEEN_SCREEN_MODE");
                    v = View.inflate(getContext(),
                            R.layout.frame_four_screen_layout, null);
                    mSixteenScreenView = v;

                }
                break;
        }
        return v;
    }

    private PlayerScreen findScreen(View v) {
        // Wraps a view in a new PlayerScreen bound to the shared DevicePlayer and to this
        // listener; a null view gives null.
        LogUtil.debugLog("FrameLayoutScreenView##findScreen start");
        PlayerScreen screen;
        if (v == null) {
            screen = null;
        } else {
            screen = new PlayerScreen(v, devicePlayer);
            screen.setScreenClickListener(this);
            LogUtil.debugLog("FrameLayoutScreenView##findScreen return");
        }
        return screen;
    }

    /********************
     * Screen 事件处理
     * **************************/

    @Override
    public void chooseScreenListener(PlayerScreen screen) {
        // Moves the highlight to the clicked tile; in single-screen the position stays as is,
        // since the slot there comes from mPage.
        if (screen != null && mChooseScreen != screen) {
            LogUtil.debugLog("FrameLayoutScreenView##chooseScreenListener start");
            for (Map.Entry<Integer, PlayerScreen> e : mScreenCache.entrySet()) {
                if (e.getValue() == screen) {
                    e.getValue().showChooseShape(true);
                } else {
                    e.getValue().showChooseShape(false);
                }
            }
            mChooseScreen = screen;
            if (mScreenNum != ONE_SCREEN_MODE)
                mScreenPosition = screen.getId();
            if (listener != null)
                listener.chooseScreenChanged(devicePlayer.getStream(mScreenList[computeSixteenPosition(mScreenPosition)]));
        }
    }

    @Override
    public void addImgClickListener(PlayerScreen screen) {
        LogUtil.debugLog("FrameLayoutScreenView##addImgClickListener start");
        // The config checked here belongs to the previously selected slot; the selection only
        // moves to the clicked tile at the end of the method.
        PlayerConfig pc = devicePlayer.getConfig(mScreenList[computeSixteenPosition(mScreenPosition)]);
        // Same access rule as reConnect(): logged in, device set, direct mode, or a local-player
        // config; otherwise the login screen opens.
        if (Contsts.aceApplication.getBooleanPreference("islogin") || info != null || resourceType == DIRECT || (pc != null && pc.isLocalePlayer())) {
            LogUtil.debugLog("FrameLayoutScreenView##addImgClickListener start1111111111");
            if (listener != null) {
                LogUtil.debugLog("FrameLayoutScreenView##addImgClickListener start2222222222");
                listener.clickAddView(null, -1);
            }
        } else {
            Intent in = new Intent(getContext(), LoginActivity.class);
            getContext().startActivity(in);
        }
        mChooseScreen = screen;
        mScreenPosition = screen.getId();
        if (listener != null)
            listener.chooseScreenChanged(devicePlayer.getStream(mScreenList[computeSixteenPosition(mScreenPosition)]));
    }

    @Override
    public void screenDoubleClickListener(PlayerScreen screen) {
        LogUtil.debugLog("FrameLayoutScreenView##screenDoubleClickListener start");
        // Double-click toggles between single tile and the earlier layout; ignored for
        // single-channel devices (model below 2000), and an unparsable model is logged and treated
        // as multi-channel.
        if ((playContstsMode & SWITCH_MORE_SCREEN_TAG) != 0) {
            if (info != null) {
                try {
                    if (Integer.parseInt(info.getEquoModle()) < 2000) {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mChooseScreen = screen;
            mScreenPosition = screen.getId();
            if (!isSingScreen) {
                switchScreen(ONE_SCREEN_MODE);
            } else {
                if (mChooseScreen != null)
                    mChooseScreen.getVideoLayout().clearScroll();
                // The position is set before switching back so switchScreenH picks the page
                // holding this tile's slot.
                mScreenPosition = screen.getId();
                switchScreen(switchAfternum);
            }
            if (listener != null)
                listener.chooseScreenChanged(devicePlayer.getStream(mScreenList[computeSixteenPosition(mScreenPosition)]));
        }
    }

    public void ptzContsts() {
        // The PTZ panel only toggles in single-screen with the selected slot playing.
        if (isSingScreen() && isChoosePlaying()) {
            LogUtil.debugLog("FrameLayoutScreenView##onClick ptzlin start");
            if (mChooseScreen.ptzIsShowing()) {
                LogUtil.debugLog("FrameLayoutScreenView##onClick ptzlin dismiss");
                mChooseScreen.showPtz(false);
            } else {
                LogUtil.debugLog("FrameLayoutScreenView##onClick ptzlin show");
                mChooseScreen.showPtz(true);
            }
        }
    }

    public PlayerConfig getPlayerConfig() {
        return devicePlayer.getConfig(mScreenList[computeSixteenPosition(mScreenPosition)]);
    }

    private int computeScreenPosition(int ID) {
        // Finds the index of the highest set bit of ID, then maps it to a tile on the current
        // layout: e.g. ID 0x400 gives slot 10, tile 10%4 = 2 in four-tile mode and 10-7 = 3 on
        // nine-tile page 2. Slots outside a nine-tile page map to tile 0.
        int pos = 0;
        for (int i = 0; i < mScreenList.length; i++) {
            if ((mScreenList[i] & ID) != 0) pos = i;
        }
        int result = 0;
        switch (mScreenNum) {
            case SIXTEEN_SCREEN_MODE:
                result = pos;
                break;
            case NINE_SCREEN_MODE:
                if (mPage == 1) {
                    if (pos >= 0 && pos < 9)
                        result = pos;
                } else if (mPage == 2) {
                    if (pos >= 7 && pos < 16)
                        result = pos - 7;
                }
                break;
            case FOUR_SCREEN_MODE:
                if (pos < 4) {
                    result = pos;
                } else {
                    result = pos % 4;
                }
                break;
            case ONE_SCREEN_MODE:
                result = 0;
                break;
        }
        return result;
    }

    public int computeSixteenPosition(int p) {
        // Maps a tile index to a slot index for the current page, clamped to 0..15: four-tile page
        // 3 tile 2 gives (3-1)*4+2 = 10, nine-tile page 2 adds 7, and single-screen ignores p and
        // gives mPage-1.
        int r = 0;
        switch (mScreenNum) {
            case SIXTEEN_SCREEN_MODE:
                r = p;
                break;
            case NINE_SCREEN_MODE:
                if (mPage == 1) {
                    r = p;
                } else if (mPage == 2) {
                    r = p + 7;
                }
                break;
            case FOUR_SCREEN_MODE:
                r = ((mPage - 1) * 4) + p;
                break;
            case ONE_SCREEN_MODE:
                r = mPage - 1;
                break;
        }
        if (r < 0) r = 0;
        if (r > 15) r = 15;
        return r;
    }

    /**
     * Places the given items into slots and starts players for the page; an empty or null list
     * does nothing.
     */
    public void setContentDataAndPlay(List<ChooseItem> list) {
        if (list != null && list.size() != 0) {
            if(mScreenNum != ONE_SCREEN_MODE) {
                mPlayerConfigsBackup.clear();
                mPlayerConfigsBackup.putAll(mPlayerConfigs);
                isShouldIntercept = true;
            }
            // Same dedup as snMode: items already recorded by device ID and mode are not appended
            // to the backup list again.
            if (playerContentBackup.size() > 0) {
                List<ChooseItem> lists = new ArrayList<>();
                for (ChooseItem c : list) {
                    boolean found = false;
                    for (ChooseItem c1 : playerContentBackup) {
                        if (c1.getInfo().getEqupId().equals(c.getInfo().getEqupId()) && c1.getMode() == c.getMode()) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        lists.add(c);
                    }
                }
                playerContentBackup.addAll(lists);
            } else {
                playerContentBackup.addAll(list);
            }

            setContentData(list);
            startPlay();
        }
    }

    /**
     * 根据ID对应的播放数据清理画面内容备份
     *
     * @param ID
     */
    private void removePlayerContentBackup(int ID) {
        // Removes every backup entry with the same device ID and mode as the slot's config; a slot
        // without config changes nothing and errors are caught and logged.
        try {
            PlayerConfig pc = mPlayerConfigs.get(ID);
            if (pc != null) {
                for (Iterator<ChooseItem> iterator = playerContentBackup.iterator(); iterator.hasNext(); ) {
                    ChooseItem item = iterator.next();
                    if (item.getInfo().getEqupId().equals(pc.getDeviceId())) {
                        if (item.getMode() == pc.gettMode()) {
                            iterator.remove();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public int getChooseID() {
        // Slot ID of the selected tile; needs mChooseScreen set.
        return mScreenList[computeSixteenPosition(mChooseScreen.getId())];
    }

    public java.util.Calendar getNowPlayCalender() {
        // Null when DevicePlayer has no config for the selected slot; otherwise a Calendar at the
        // config's stored start time.
        java.util.Calendar c = null;
        long startTime = 0;
        PlayerConfig config = devicePlayer.getConfig(mScreenList[computeSixteenPosition(mChooseScreen.getId())]);
        if (config == null) {
        } else {
            startTime = config.getStartTime();
            c = java.util.Calendar.getInstance();
            c.setTimeInMillis(startTime);
        }
        return c;
    }

    /**
     * 是否在播放
     *
     * @return
     */
    public boolean isPlaying() {
        // True while DevicePlayer holds any player view, including ones still loading.
        LogUtil.debugLog("FrameLayoutScreenView##isPlaying size = " + devicePlayer.getViews().size());
        return devicePlayer.getViews().size() > 0;
    }

    public boolean isPlayingAndLoading(int ID) {
        // True once DevicePlayer has a view for the slot, whether or not frames are playing.
        return devicePlayer.getViews().containsKey(ID);
    }

    public boolean isPlayingBest() {
        return devicePlayer.isPlaying();
    }

    public boolean isChoosePlaying() {
        // Whether DevicePlayer reports the selected tile's slot as playing.
        return devicePlayer.isplaying(mScreenList[computeSixteenPosition(mChooseScreen.getId())]);
    }


    public void reConnect() {
        // Restarts every slot on the current page under the same access rule as the add button.
        PlayerConfig pc = devicePlayer.getConfig(mScreenList[computeSixteenPosition(mScreenPosition)]);
        if (Contsts.aceApplication.getBooleanPreference("islogin") || info != null || resourceType == DIRECT || (pc != null && pc.isLocalePlayer()))
            startPlay();
    }


    public void closeChooseScreen() {
        // Closes the selected tile's player and clears its reconnect count; outside SN mode and
        // without a device set the slot's config and backup entry are also dropped and the
        // remaining list is saved.
        LogUtil.debugLog(TAG + "##closeChooseScreen start");
        if (mChooseScreen != null) {
            mChooseScreen.reset();
            LogUtil.debugLog(TAG + "##closeChooseScreen chooseID = %d,computeID = %d", mScreenList[computeSixteenPosition(mChooseScreen.getId())], mScreenList[computeSixteenPosition(mScreenPosition)]);
            devicePlayer.closePlayer(mScreenList[computeSixteenPosition(mChooseScreen.getId())],true);
            mReconnectTag.remove(mScreenList[computeSixteenPosition(mChooseScreen.getId())]);
            if (resourceType != SN && info == null) {
                // Must run before the config is removed, because it finds backup entries through
                // that config.
                removePlayerContentBackup(mScreenList[computeSixteenPosition(mChooseScreen.getId())]);
                mPlayerConfigs.remove(mScreenList[computeSixteenPosition(mChooseScreen.getId())]);
                LogUtil.debugLog("FrameLayoutScreenView##closeChooseScreen save start");
                saveLocalContentData();
            }

            if (listener != null) {
                LogUtil.debugLog("testallconn88888888888888");
                listener.reConnectStatus(isCanReConnect());
            }

        }
    }

    public void closeAllScreen() {
        // Resets every tile and closes all players and reconnect counts, then refreshes the
        // keep-screen-on flag, which clears it once no player views remain.
        for (Map.Entry<Integer, PlayerScreen> e : mScreenCache.entrySet()) {
            e.getValue().reset();
        }
        System.out.println("reset all................................");

        devicePlayer.closeAll();
        devicePlayer.resetScroll();
        mReconnectTag.clear();
        if (listener != null) {
            listener.reConnectStatus(isCanReConnect());
        }
        screenOn();
    }

    @Override
    public void scale(int scaleType, int scaleStatus) {
        // Zoom applies only in single-screen, to the shown slot.
        if (isSingScreen()) {
            devicePlayer.scale(mScreenList[computeSixteenPosition(0)], scaleType, scaleStatus);
        }
    }

    public boolean isSingScreen() {
        return mScreenNum == ONE_SCREEN_MODE;
    }

    public boolean isOpeningVoice() {
        // Audio state of the selected tile's slot.
        return devicePlayer.isOpeningVoice(mScreenList[computeSixteenPosition(mScreenPosition)]);
    }

    public void hvChanged() {
        // Waits 500 ms so the layout after a rotation has its new measured sizes before players
        // are re-requested.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isCanconn()) {
                    if (mScreenNum == ONE_SCREEN_MODE) {
                        requestSingPagePlayer();
                    } else {
                        requestNowPagePlayer();
                    }
                }
            }
        }, 500);
    }

    public void setBackplayTag(boolean backplay) {
        // Only configs not yet marked as playback are changed, so passing false leaves playback
        // configs as they are; needs PLAY_BACK_SWITCH_TIME.
        if ((playContstsMode & PLAY_BACK_SWITCH_TIME) != 0) {
            for (Map.Entry<Integer, PlayerConfig> m : mPlayerConfigs.entrySet()) {
                if (!m.getValue().isPlayback()) {
                    m.getValue().setPlayback(backplay);
                }
            }
            devicePlayer.setConfigs(mPlayerConfigs);
        }
    }

    public void setLocaleplayTag(boolean locale) {
        // Playback configs keep their local-player setting.
        for (Map.Entry<Integer, PlayerConfig> m : mPlayerConfigs.entrySet()) {
            if (!m.getValue().isPlayback()) {
                m.getValue().setLocalePlayer(locale);
            }
        }
        devicePlayer.setConfigs(mPlayerConfigs);
    }

    private void startPlay() {
        // Does nothing while no slot has a config; otherwise pushes configs to DevicePlayer and
        // fills the page.
        LogUtil.debugLog(TAG + "##startPlay config size = %d", mPlayerConfigs.size());
        if (isCanconn()) {
            devicePlayer.setConfigs(mPlayerConfigs);
            if (mScreenNum == ONE_SCREEN_MODE) {
                requestSingPagePlayer();
            } else {
                requestNowPagePlayer();
            }
        }
    }

    /**
     * ********************
     * VR 控制代码
     * **********************
     */

    public void setVRMode(int mode) {
        // Applies to the selected slot only when its renderer and surface are GLFrameRenderer and
        // GLFrameSurface; the mode values are written into static renderer fields, so they are
        // shared by every renderer of that class.
        GLSurfaceView.Renderer renderer = devicePlayer.getRenderer(mScreenList[computeSixteenPosition(mScreenPosition)]);
        GLSurfaceView glSurfaceView = devicePlayer.getPlayerView(mScreenList[computeSixteenPosition(mScreenPosition)]);
        if (renderer != null && renderer instanceof GLFrameRenderer && glSurfaceView != null && glSurfaceView instanceof GLFrameSurface) {
            GLFrameRenderer renderer1 = (GLFrameRenderer) renderer;
            GLFrameSurface glFrameSurface = (GLFrameSurface) glSurfaceView;
            switch (mode) {
                case VR_DEFAULT_MODE:
                    GLFrameRenderer.vDegrees = 0;
                    GLFrameRenderer.hDegrees = 0;
                    break;
                case VR_SENSOR_MODE:
                    GLFrameRenderer.displayMode = 0;
                    GLFrameRenderer.eyeMode = 3;
                    // Sensor mode limits vertical angle to the maximum reported by FHSDK for the
                    // renderer's handle.
                    GLFrameRenderer.vDegrees = FHSDK.getMaxVDegress(GLFrameRenderer.hwin);
                    glFrameSurface.isRun = false;
                    break;
                case VR_FISH_MODE:
                    GLFrameRenderer.displayMode = 0;
                    GLFrameRenderer.eyeMode = 0;
                    glFrameSurface.isRun = false;
                    break;
                case VR_DAN_ZHAN_MODE:
                    GLFrameRenderer.displayMode = 3;
                    GLFrameRenderer.eyeMode = 0;
                    break;
                case VR_SI_PING_MODE:
                    GLFrameRenderer.displayMode = 0;
                    GLFrameRenderer.eyeMode = 2;
                    glFrameSurface.isRun = false;
                    glFrameSurface.runSmooth();
                    break;
                case VR_SHUANG_ZHAN_MODE:
                    GLFrameRenderer.displayMode = 4;
                    GLFrameRenderer.eyeMode = 0;
                    glFrameSurface.isRun = false;
                    break;
                case VR_YUAN_TONG_MODE:
                    GLFrameRenderer.displayMode = 5;
                    GLFrameRenderer.eyeMode = 0;
                    break;
                case VR_BI_GUA_MODE:
                    GLFrameRenderer.displayMode = 6;
                    GLFrameRenderer.eyeMode = 0;
                    glFrameSurface.isRun = false;
                    break;
                case VR_JIAO_ZHENG_MODE:
                    GLFrameRenderer.displayMode = 7;
                    GLFrameRenderer.eyeMode = 0;
                    glFrameSurface.isRun = false;
                    break;
                case VR_GUANG_JIAO_MODE:
                    // Wide-angle mode sets the imaging type through FHSDK before reading the
                    // maximum depth.
                    FHSDK.setImagingType(GLFrameRenderer.hwin, 1);
                    GLFrameRenderer.displayMode = 6;
                    GLFrameRenderer.depth = FHSDK.getMaxZDepth(GLFrameRenderer.hwin);
                    glFrameSurface.isRun = false;
                    break;
                case VR_BAN_YUAN_MODE:
                    GLFrameRenderer.displayMode = 8;
                    GLFrameRenderer.eyeMode = 0;
                    glFrameSurface.isRun = false;
                    break;
            }
        }
    }

    public boolean setXunHang() {
        GLSurfaceView glSurfaceView = devicePlayer.getPlayerView(mScreenList[computeSixteenPosition(mScreenPosition)]);
        boolean running = false;
        if (glSurfaceView != null && glSurfaceView instanceof GLFrameSurface) {
            GLFrameSurface glFrameSurface = (GLFrameSurface) glSurfaceView;
            glFrameSurface.isRun = false;
            running = glFrameSurface.isRun;
        }
        return running;
    }


    /*********************************
     * 操作调用
     * *****************************
     */
    public int talkClick() {
        // Passes the selected tile's slot to DevicePlayer and returns its result code.
        return devicePlayer.voiceTalkAction(mScreenList[computeSixteenPosition(mChooseScreen.getId())]);
    }

    public void closeTalk() {
        devicePlayer.closeTalk();
    }


    private boolean isPlaying(int ID) {
        // Whether DevicePlayer reports the given slot as playing.
        return devicePlayer.isplaying(ID);
    }

    /**
     * **************
     * 数据处理
     * ******************
     */
    private void setContentData(List<ChooseItem> list) {
        // Replaces the slot map with new items: the old map is snapshotted and cleared,
        // contentDataSort assigns items to slot IDs, placeholders keep their old config, and real
        // items become new configs. The result is pushed to DevicePlayer and saved when no device
        // is set.
        if (list != null && list.size() != 0) {

            Map<Integer, PlayerConfig> backup = new HashMap<>();
            Map<Integer, PlayerConfig> backupResult = new HashMap<>();
            backup.putAll(mPlayerConfigs);
            mPlayerConfigs.clear();
            Map<Integer, ChooseItem> datas = contentDataSort(list, mScreenPosition);
            LogUtil.debugLog("FrameLayoutScreenView##setContentData sort datas = " + datas.toString());
            if (datas != null && datas.size() > 0) {
                for (Map.Entry<Integer, ChooseItem> e : datas.entrySet()) {
                    int x = e.getKey();
                    ChooseItem c = e.getValue();
                    PlayerConfig p;
                    // A placeholder marks a slot already playing; it keeps its old config unless
                    // the same device and channel is among the new items, in which case that slot
                    // is closed and emptied so the channel is not shown twice.
                    if (c.isNULLChoose()) {
                        p = backup.get(x);
                        for (int i = 0; i < list.size(); i++) {
                            if(p != null && p.getDeviceId().equals(list.get(i).getInfo().getEqupId())){
                                if(  p.gettMode() == Integer.valueOf(list.get(i).getMode())){
                                    mScreenCache.get(computeScreenPosition(x)).reset();
                                    devicePlayer.closePlayer(x);
                                    p = null;
                                    break;
                                }
                            }
                        }
                    } else {
                        // Real items become fresh configs built from the item's device data.
                        p = ChooseItem2PlayerConfig(c);
                        isSamePlayerConfigDel(p);
                    }
                    if (p != null) {
                        // In playback every kept or new config is marked as playback.
                        if (resourceType == FrameLayoutScreenView.PLAY_BACK) {
                            p.setPlayback(true);
                        }
                        backupResult.put(x, p);
                    }
                }
                mPlayerConfigs.putAll(backupResult);
            }
            if (mPlayerConfigs.size() > 0 && info == null) {
                saveLocalContentData();
            }
            devicePlayer.setConfigs(mPlayerConfigs);
            LogUtil.debugLog("FrameLayoutScreenView##setContentData configs = " + mPlayerConfigs.toString());
        }
    }

    /**
     * 判断是否存在重复数据,存在移除
     *
     * @param pc
     * @return
     */
    private boolean isSamePlayerConfigDel(PlayerConfig pc) {
        // Removes the first config equal to pc, closing its player and forgetting its resources
        // and backup entry; the loop stops right after the removal, since going on after changing
        // the map during iteration would fail.
        boolean removed = false;
        if (pc != null) {
            for (Map.Entry<Integer, PlayerConfig> e : mPlayerConfigs.entrySet()) {
                if (pc.equals(e.getValue())) {
                    devicePlayer.closePlayer(e.getKey(),true);
                    devicePlayer.rmConfig(e.getKey());
                    removePlayerContentBackup(e.getKey());
                    mPlayerConfigs.remove(e.getKey());
                    removed = true;
                    break;
                }
            }
        }
        return removed;
    }

    private Map<Integer, ChooseItem> contentDataSort(List<ChooseItem> list, int position) {
        // Assigns items to slot IDs in a LinkedHashMap: first the selected slot, then the page's
        // other slots (playing ones get placeholders), then slots after the page, then slots
        // before it. E.g. four-tile page 1, selected tile 1, slots 0 and 3 playing, items A,B,C,D:
        // slot 1 gets A, 0 placeholder, 2 gets B, 3 placeholder, 4 gets C, 5 gets D.
        Map<Integer, ChooseItem> result = null;
        if (list == null || list.size() == 0) {

        } else {
            result = new LinkedHashMap<>();
            int length = list.size();
            int p = 0;
            int i;
            int nStart;
            int nLength;
            switch (mScreenNum) {
                case ONE_SCREEN_MODE:
                    for (i = 0; i < list.size(); i++) {
                        // Single-screen places items from slot 0 upward, independent of the
                        // current page.
                        result.put(mScreenList[i], list.get(i));
                    }
                    break;
                case FOUR_SCREEN_MODE:
                case NINE_SCREEN_MODE:
                case SIXTEEN_SCREEN_MODE:
                    nStart = computeSixteenPosition(0);
                    nLength = computeSixteenPosition(mScreenNum - 1);
                    result.put(mScreenList[computeSixteenPosition(mScreenPosition)], list.get(p++));
                    for (i = nStart; i <= nLength; i++) {
                        if (i != computeSixteenPosition(mScreenPosition)) {
                            LogUtil.debugLog("FrameLayoutScreenView##contentDataSort for1 p = %d, i = %d", p, i);
                            if (isPlayingAndLoading(mScreenList[i])) {
                                LogUtil.debugLog("FrameLayoutScreenView##contentDataSort playing for1 p = %d, i = %d", p, i);
                                ChooseItem c = new ChooseItem();
                                c.setNULLChoose(true);
                                result.put(mScreenList[i], c);
                            } else {
                                if (p < length) {
                                    result.put(mScreenList[i], list.get(p++));
                                }
                            }
                        }
                    }
                    if (nLength <= 15) {
                        for (i = nLength + 1; i <= 15; i++) {
                            if (p < length) {
                                result.put(mScreenList[i], list.get(p++));
                            }
                        }
                    }
                    if (nStart > 0) {
                        for (i = 0; i < nStart; i++) {
                            if (p < length) {
                                result.put(mScreenList[i], list.get(p++));
                            }
                        }
                    }
                    // Items left after all sixteen slots replace placeholders, and those slots'
                    // players are closed.
                    if (p < length) {
                        for (Map.Entry<Integer, ChooseItem> e : result.entrySet()) {
                            if (e.getValue().isNULLChoose() && p < length) {
                                // Replacing a value of an existing key is not a structural change,
                                // so the entry iteration may continue.
                                result.put(e.getKey(), list.get(p++));
                                LogUtil.debugLog("FrameLayoutScreenView##contentDataSort key = %d,computeScreenPos = %d,msl = %d", e.getKey(), computeScreenPosition(e.getKey()), e.getKey());
                                mScreenCache.get(computeScreenPosition(e.getKey())).reset();
                                devicePlayer.closePlayer(e.getKey(),true);
                            }
                        }
                    }
                    break;
            }
        }
        return result;
    }

    private PlayerConfig ChooseItem2PlayerConfig(ChooseItem c) {
        // A null item gives null. Mode -1 builds a config for channel 0 with a total channel count
        // from the model; any other mode uses that mode as channel and total 0. An empty model
        // counts as "0".
        PlayerConfig config;
        if (c == null) {
            config = null;
        } else {
            String devModle = c.getInfo().getEquoModle() == null ? "" : c.getInfo().getEquoModle();
            if (TextUtils.isEmpty(devModle)) {
                devModle = "0";
            }
            if (c.getMode() == -1) {
                config = new PlayerConfig(c.getMode() + 1, Integer.valueOf(devModle), c.getInfo().getEqupId(), createTotalChannel(devModle),
                        c.getInfo().getDeviceName(), c.getPrivateName(), c.getPrivatePwd(), c.getPrivateServer(), 0, c.getInfo().getDeviceName(), c.getInfo().getLocalUser(), c.getInfo().getLocalPwd());
                config.setChannel(c.getMode() + 1);
            } else {
                config = new PlayerConfig(c.getMode(), Integer.valueOf(devModle), c.getInfo().getEqupId(), 0,
                        c.getInfo().getDeviceName(), c.getPrivateName(), c.getPrivatePwd(), c.getPrivateServer(), 0, c.getInfo().getDeviceName(), c.getInfo().getLocalUser(), c.getInfo().getLocalPwd());
                config.setChannel(c.getMode());
            }
            config.setLocalePlayer(c.getInfo().isLocalePlayer());
            config.setLocaleDeviceIp(c.getInfo().getLocaleDeviceIp());
            config.setLocaleDevicePort(c.getInfo().getLocaleDevicePort());
            // Direct mode also copies type, connect server URL and port; playback mode marks the
            // config as playback.
            if (resourceType == DIRECT) {
                config.setTypeString(c.getInfo().getDeviceType());
                config.setDirect(true);
                config.setUrl(c.getInfo().getDeviceConnectServer());
                config.setPrivatePort(c.getPort());
            } else if (PLAY_BACK == resourceType) {
                config.setPlayback(true);
            }
        }
        return config;
    }

    private int createTotalChannel(String deviceModle) {
        // Channel count from model number ranges, e.g. 2001..2100 and 4001..4100 give 4,
        // 2101..2200 give 8, 4601..4700 give 9; any other number keeps the default 4. A
        // non-numeric model throws NumberFormatException.
        int chann = 4;
        int modle = Integer.parseInt(deviceModle);
        if (modle > 2000 && modle < 2101 || modle > 4000 && modle < 4101) {
            chann = 4;
        } else if (modle > 2100 && modle < 2201 || modle > 4100 && modle < 4201) {
            chann = 8;
        } else if (modle > 2200 && modle < 2301 || modle > 4200 && modle < 4301) {
            chann = 16;
        } else if (modle > 2300 && modle < 2401) {
            chann = 24;
        } else if (modle > 2400 && modle < 2501 || modle > 4400 && modle < 4501) {
            chann = 32;
        } else if (modle > 4500 && modle < 4601 || modle > 4300 && modle < 4401) {
            chann = 25;
        } else if (modle > 4600 && modle < 4701) {
            chann = 9;
        } else if (modle > 4700 && modle < 4801) {
            chann = 36;
        } else if (modle > 4800 && modle < 4901) {
            chann = 64;
        }
        return chann;
    }


    /**
     * 是否包含重联数据
     *
     * @return
     */
    private boolean isCanReConnect() {
        // Tells whether the current page has at least one configured slot: single-screen checks
        // slot mPage-1, other layouts scan the page range and return true on the first hit; a page
        // with no configs gives false.
        boolean connected = true;
        if (mScreenNum == ONE_SCREEN_MODE) {
            connected = mPlayerConfigs.containsKey(mScreenList[computeSixteenPosition(0)]);
        } else {
            int nStart = computeSixteenPosition(0);
            int nLength = computeSixteenPosition(mScreenNum - 1);
            for (int i = nStart; i <= nLength; i++) {
                if (mPlayerConfigs.containsKey(mScreenList[i])) {
                    connected = true;
                    return connected;
                }
                connected = false;
            }
        }
        return connected;
    }


    /**
     * Current page, starting at 1; its range depends on the layout through maxPage().
     */
    private int mPage = 1;

    /**
     * 当前排列方式下的最大页数
     */
    private int maxPage() {
        // Pages per layout: sixteen tiles 1, nine tiles 2 (overlapping), four tiles 4, single tile
        // 16; unknown layouts give 0.
        int max = 0;
        switch (mScreenNum) {
            case SIXTEEN_SCREEN_MODE:
                max = 1;
                break;
            case NINE_SCREEN_MODE:
                max = 2;
                break;
            case FOUR_SCREEN_MODE:
                max = 4;
                break;
            case ONE_SCREEN_MODE:
                max = 16;
                break;
        }
        return max;
    }

    /**
     * Raised while new content waits to be shown in a multi-tile layout; requestNowPagePlayer
     * lowers it.
     */
    private boolean isShouldIntercept = false;

    private void scrollUpPage() {
        // Paging back is allowed in single-screen even when the resource type disables multi-tile
        // paging.
        if (((playContstsMode & SCREEN_SCROLL_SWITCH_TAG) != 0) || mScreenNum == ONE_SCREEN_MODE) {
            if (mPage > 1) {
                mPage--;
                switch (mScreenNum) {
                    case ONE_SCREEN_MODE:
                        // Holds the page already decremented, so restoring mPageBackup + 1 returns
                        // to where the swipe started.
                        int mPageBackup = mPage;
                        int p = 1;
                        if (mPlayerConfigs.containsKey(mScreenList[computeSixteenPosition(mPage - 1)])) {
                            int ID = mScreenList[computeSixteenPosition(mPage - 1)];
                            // A configured slot without a player view cancels the move.
                            if (devicePlayer.getPlayerView(ID) == null) {
                                mPage = mPageBackup + 1;
                                return;
                            }
                            mChooseScreen.setID(mScreenList[mPage - 1]);
                            requestSingPagePlayer();
                        } else {
                            // Searches downward for the nearest configured slot; finding one sets
                            // i and p to 0, which both ends the loop and marks success (p starts
                            // at 1).
                            for (int i = mPage; i > 0; i--) {
                                mPage = i;
                                if (mPlayerConfigs.containsKey(mScreenList[computeSixteenPosition(mPage - 1)])) {
                                    i = 0;
                                    p = i;
                                }
                            }
                            int ID = mScreenList[computeSixteenPosition(mPage - 1)];
                            if (devicePlayer.getPlayerView(ID) == null) {
                                mPage = mPageBackup + 1;
                                return;
                            }

                            if (p == 0) {
                                mChooseScreen.setID(mScreenList[mPage - 1]);
                                requestSingPagePlayer();
                            } else {
                                mPage = mPageBackup + 1;
                            }
                        }
                        break;
                    case FOUR_SCREEN_MODE:
                    case NINE_SCREEN_MODE:
                    case SIXTEEN_SCREEN_MODE:
                        // Multi-tile paging selects the first tile and fills the new page.
                        mScreenPosition = 0;
                        requestNowPagePlayer();
                        break;
                }

            }
        }
    }

    private void scrollDownPage() {

        // Mirror of scrollUpPage; forward paging stops at maxPage().
        if ((playContstsMode & SCREEN_SCROLL_SWITCH_TAG) != 0 || mScreenNum == ONE_SCREEN_MODE) {
            if (mPage < maxPage()) {
                mPage++;
                switch (mScreenNum) {
                    case ONE_SCREEN_MODE:
                        int mPageBackup = mPage;
                        int p = 0;
                        LogUtil.debugLog(TAG + "##scrollDownPage mPlayerConfigs = %s", mPlayerConfigs);
                        if (mPlayerConfigs.containsKey(mScreenList[computeSixteenPosition(mPage - 1)])) {
                            int ID = mScreenList[computeSixteenPosition(mPage - 1)];
                            if (devicePlayer.getPlayerView(ID) == null) {
                                mPage = mPageBackup - 1;
                                return;
                            }

                            mChooseScreen.setID(mScreenList[mPage - 1]);
                            requestSingPagePlayer();
                        } else {
                            // Searches upward to slot 16; finding one sets i and p to 17, which
                            // ends the loop and marks success (p starts at 0).
                            for (int i = mPage; i <= 16; i++) {
                                mPage = i;
                                LogUtil.debugLog("FrameLayoutScreenView##scrollDownPage for i = %d", mPage);
                                if (mPlayerConfigs.containsKey(mScreenList[computeSixteenPosition(mPage - 1)])) {
                                    i = 17;
                                    p = i;
                                    LogUtil.debugLog("FrameLayoutScreenView##scrollDownPage for has video i = %d", mPage);
                                }
                            }

                            int ID = mScreenList[computeSixteenPosition(mPage - 1)];
                            if (devicePlayer.getPlayerView(ID) == null) {
                                mPage = mPageBackup - 1;
                                return;
                            }

                            if (p == 17) {
                                mChooseScreen.setID(mScreenList[mPage - 1]);
                                requestSingPagePlayer();
                            } else {
                                mPage = mPageBackup - 1;
                            }
                        }
                        break;
                    case FOUR_SCREEN_MODE:
                    case NINE_SCREEN_MODE:
                    case SIXTEEN_SCREEN_MODE:
                        mScreenPosition = 0;
                        requestNowPagePlayer();
                        break;
                }
            }
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Tracks one-finger gestures before children see them: a horizontal swipe over 350 px with
        // no second finger changes the page, and a one-finger drag on a tile that refuses page
        // switching pans the picture. Events with more than one pointer go to the selected tile's
        // layout first.
        boolean handled = true;
        VideoLayoutFrameLayout f = null;
        if (mChooseScreen != null)
            f = mChooseScreen.getVideoLayout();
        boolean iscanPage = true;
        // The selected tile's layout decides whether swipes change page; when it refuses, drags
        // pan instead.
        if (f != null)
            iscanPage = f.requestSwitchPage();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchState = 0;
                touchState |= TOUCH_DOWN;
                // Every gesture starts with zero sums and the down point as the reference.
                lastX = lastY = moveX = moveY = sumX = sumY = 0;

                lastX = (int) event.getX();
                lastY = (int) event.getY();
                LogUtil.debugLog("FrameLayoutScreenView## lastX = " + lastX);
                LogUtil.debugLog("FrameLayoutScreenViewfg## lastY = " + lastY);
                break;
            case MotionEvent.ACTION_POINTER_2_DOWN:
                touchState |= TOUCH_POINTER_DOWN;
                break;
            case MotionEvent.ACTION_MOVE:
                // Any extra pointer zeroes the sums so a pinch never counts as a swipe.
                if (event.getPointerCount() > 1) {
                    lastX = lastY =  moveY = moveX = sumY = sumX = 0;
                } else if (event.getPointerCount() == 1) {
                    // The previous sample becomes the reference, so sums add per-step distances;
                    // the first move measures from the down point.
                    if (moveX != 0) {
                        lastX = moveX;
                    }
                    if (moveY != 0) {
                        lastY = moveY;
                    }
                    moveY = (int) event.getY();
                    moveX = (int) event.getX();
                    sumY += Math.abs(moveY - lastY);
                    sumX += Math.abs(moveX - lastX);
                    LogUtil.debugLog("FrameLayoutScreenView## moveX = " + moveX + " moveY = " + moveY + " lastX = " + lastX + " lastY = " + lastY);
                    LogUtil.debugLog("FrameLayoutScreenView## sumX = " + sumX + " sumY = " + sumY);
                    LogUtil.debugLog("FrameLayoutScreenView##" + "iscanPage = " + iscanPage + "#getChildCount = " + f.getChildCount() + "#getPointerCount() = " + event.getPointerCount());
                    // the enlarged single screen moves the picture instead of switching pages
                    if (!iscanPage && f != null && f.getChildCount() >0 && event.getPointerCount() == 1 && (touchState & TOUCH_POINTER_DOWN) == 0) {
                        LogUtil.debugLog("FrameLayoutScreenView##scroll start");
                        int scrollX = moveX - lastX;
                        int scrollY = moveY - lastY;
                        // Pan offsets are clamped: x to -lessWidth..0 and y to 0..lessHeight, e.g.
                        // lessWidth 200 turns a total of -260 into -200.
                        sumXS += scrollX;
                        sumYS += scrollY;
                        if (sumXS > 0) {
                            sumXS = 0;
                        }
                        if (Math.abs(sumXS) > f.getmComputeLessWidth()) {
                            sumXS = -f.getmComputeLessWidth();
                        }
                        if (sumYS < 0) {
                            sumYS = 0;
                        }
                        if (sumYS > f.getmComputeLessHeight()) {
                            sumYS = f.getmComputeLessHeight();
                        }
                        mChooseScreen.getVideoLayout().post(new Runnable() {
                            @Override
                            public void run() {
                                int width = mChooseScreen.getVideoLayout().getMeasuredWidth();
                                int height = mChooseScreen.getVideoLayout().getMeasuredHeight();
                                int glWidth = devicePlayer.getConfig(mScreenList[computeSixteenPosition(mScreenPosition)]).getWidth();
                                int glHeight = devicePlayer.getConfig(mScreenList[computeSixteenPosition(mScreenPosition)]).getHeight();
                                // The offset is sent only when the config's frame size exceeds the
                                // tile by more than 5 px in either direction.
                                if (glWidth - width > 5 || glHeight - height > 5)
                                    devicePlayer.changedScreenXY(mScreenList[computeSixteenPosition(mScreenPosition)], sumXS, -sumYS);
                            }
                        });
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (iscanPage) {
                    // The swipe must be mostly horizontal; the direction comes from the last move
                    // step (moveX against lastX), not the whole gesture, and left means the next
                    // page.
                    if (Math.abs(sumX) >= Math.abs(sumY)) {
                        if ((touchState & TOUCH_POINTER_DOWN) == 0) {
                            if (Math.abs(sumX) > 350) {
                                LogUtil.debugLog("FrameLayoutScreenView## up sumX = " + sumX + " move = " + moveX + " lastX = " + lastX);
                                if (moveX < lastX) {
                                    scrollDownPage();
                                } else if (moveX > lastX) {
                                    scrollUpPage();
                                }
                                if (listener != null) {
                                    LogUtil.debugLog("testallconn9999999999999");
                                    listener.reConnectStatus(isCanReConnect());
                                }
                            }
                        }
                    }
                }
                break;
        }
        // Multi-pointer events fall back to normal dispatch when the tile layout does not take
        // them.
        if (event.getPointerCount() > 1) {
            if (mChooseScreen != null && f != null && f.dispatchTouchEvent(event)) {
                return handled;
            } else {
                return super.dispatchTouchEvent(event);
            }
        } else {
            return super.dispatchTouchEvent(event);
        }
    }

    /*******************
     * 设备参数修改
     ********************/

    public void changedAccountPassword(int ID, String account, String password) {
        // Empty account or password is ignored; otherwise every config of the same device as slot
        // ID gets the new local credentials, the list is saved and pushed to DevicePlayer.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {

        } else {
            if (mPlayerConfigs.containsKey(ID)) {
                PlayerConfig pc = mPlayerConfigs.get(ID);
                if (pc != null) {
                    for (Map.Entry<Integer, PlayerConfig> p : mPlayerConfigs.entrySet()) {
                        if (pc.getDeviceId().equals(p.getValue().getDeviceId())) {
                            p.getValue().setLocalName(account);
                            p.getValue().setLocalPwd(password);
                        }
                    }
                    mPlayerConfigsBackup.clear();
                    mPlayerConfigsBackup.putAll(mPlayerConfigs);
                    saveLocalContentData();
                    devicePlayer.setConfigs(mPlayerConfigs);
                }
            }
        }
    }
    /**
     * Device given for SN and playback modes; while set, the slot list is not saved and channel
     * titles use the CH suffix.
     */
    private EqupInfo info;

    private void delCacheData(String deviceId) {
        // Only when saving is enabled; keys are collected first and removed afterwards so the map
        // is not changed while being iterated.
        if (!TextUtils.isEmpty(deviceId)) {
            if ((playContstsMode & SAVE_LOCALE_DATA) != 0) {
                List<Integer> keys = new ArrayList<>();
                for (Map.Entry<Integer, PlayerConfig> e : mPlayerConfigs.entrySet()) {
                    if (e.getValue() != null && deviceId.equals(e.getValue().getDeviceId())) {
                        keys.add(e.getKey());
                    }
                }
                if (keys.size() > 0) {
                    for (Integer i : keys) {
                        removePlayerContentBackup(i);
                        mPlayerConfigs.remove(i);
                        devicePlayer.delResourse(i);
                    }
                    saveLocalContentData();
                }
            }
        }
    }

    /*****************
     * 保存并记录上次播放的设备列表
     *******************/

    private void saveLocalContentData() {
        // Skipped when a device is set or saving is disabled; an empty map still gives a non-empty
        // JSON string with an empty list, so it is saved.
        if (info == null && (playContstsMode & SAVE_LOCALE_DATA) != 0) {
            String data = playerList2String(mPlayerConfigs);
            LogUtil.debugLog("FrameLayoutScreenView##saveLocalContentData save data = %s", data);
            if (!TextUtils.isEmpty(data)) {
                savePlayerListString(data);
            }
        }
    }

    public void readLocalContentData() {
        // Needs saving enabled and the "islogin" preference; saved configs are merged into
        // mPlayerConfigs, overwriting configs with the same slot ID.
        if ((playContstsMode & SAVE_LOCALE_DATA) != 0) {
            if (Contsts.aceApplication.getBooleanPreference("islogin")) {
                String data = readPlayerListString();
                if (!TextUtils.isEmpty(data)) {
                    Map<Integer, PlayerConfig> da = new HashMap<>();
                    da.putAll(PlayerConfig.parase(data));
                    LogUtil.debugLog("FrameLayoutScreenView##readLocalContentData local data = " + da.toString());
                    if (da.size() > 0) {
                        mPlayerConfigs.putAll(da);
                    }
                }

                // For every config, the channel is derived from tMode (-1 becomes 0), and a backup
                // entry with device ID and mode is appended.
                for (Map.Entry<Integer, PlayerConfig> e : mPlayerConfigs.entrySet()) {
                    if (e.getValue().gettMode() == -1) {
                        e.getValue().setChannel(e.getValue().gettMode() + 1);
                    } else {
                        e.getValue().setChannel(e.getValue().gettMode());
                    }

                    ChooseItem chooseItem = new ChooseItem();
                    EqupInfo equpInfo = new EqupInfo();
                    equpInfo.setEqupId(e.getValue().getDeviceId());
                    chooseItem.setInfo(equpInfo);
                    chooseItem.setMode(e.getValue().gettMode());
                    playerContentBackup.add(chooseItem);
                }
                devicePlayer.setConfigs(mPlayerConfigs);
                // The listener learns whether anything can be reconnected from whether any config
                // exists.
                if (listener != null)
                    listener.reConnectStatus(mPlayerConfigs.size() > 0);
            }

        }
    }

    private String playerList2String(Map<Integer, PlayerConfig> c) {
        // Writes {"playerlist": [..]} with each config's createJSONStr for its slot ID and a comma
        // between entries; a null map gives "".
        String s;
        if (c == null) {
            s = "";
        } else {
            String startStr = "{\"playerlist\": [";
            String endStr = "]}";
            StringBuilder result = new StringBuilder();
            result.append(startStr);
            int i = 0;
            for (Map.Entry<Integer, PlayerConfig> e : c.entrySet()) {
                result.append(e.getValue().createJSONStr(e.getKey()));
                if (++i < c.size()) {
                    result.append(",");
                }
            }
            result.append(endStr);
            LogUtil.debugLog("FrameLayoutScreenView##playerList2String result = %s", result.toString());
            s = result.toString();
        }
        return s;
    }

    /*************
     * 播放器管理
     *******************/

    public boolean isCanconn() {
        // True when at least one slot has a config, regardless of page.
        return mPlayerConfigs.size() > 0;
    }


    /**
     * ***********
     * 保存播放播放数据
     **************/
    private void savePlayerListString(String value) {
        // The file name joins the key, resourceType and the user name preference, e.g.
        // "playerlistsavekey1" plus the name in preview mode; apply() writes asynchronously.
        if (!TextUtils.isEmpty(value)) {
            LogUtil.debugLog("FrameLayoutScreenView##savePlayerListString value = " + value);
            SharedPreferences mCachePreferences = getContext().getSharedPreferences(PLAYER_LIST_KEY + resourceType + Contsts.aceApplication.getPreference("user_name"), Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = mCachePreferences.edit();
            ed.putString(PLAYER_LIST_KEY, value);
            ed.apply();
        }
    }

    public String readPlayerListString() {
        // Reads from the same file name as savePlayerListString; returns "" when nothing was
        // saved.
        SharedPreferences mCachePreferences = getContext().getSharedPreferences(PLAYER_LIST_KEY + resourceType + Contsts.aceApplication.getPreference("user_name"), Context.MODE_PRIVATE);
        return mCachePreferences.getString(PLAYER_LIST_KEY, "");
    }


    @Override
    public void directChangeStream(int stream) {
        // Changes the stream of the selected playing tile: if it differs from DevicePlayer's
        // config, the player is closed, both configs get the new stream, and the slot is
        // reconnected, which needs RECONNECT_TAG.
        if (isChoosePlaying()) {

            PlayerConfig config = mPlayerConfigs.get(mScreenList[computeSixteenPosition(mChooseScreen.getId())]);
            PlayerConfig conf = devicePlayer.getConfig(mScreenList[computeSixteenPosition(mChooseScreen.getId())]);
            if (config != null && conf.getStream() != stream) {
                int ID = mScreenList[computeSixteenPosition(mChooseScreen.getId())];
                devicePlayer.closePlayer(mScreenList[computeSixteenPosition(mChooseScreen.getId())]);
                config.setStream(stream);
                conf.setStream(stream);
                mChooseScreen.reset();
                LogUtil.debugLog(TAG + "##closeChooseScreen chooseID = %d,computeID = %d", mScreenList[computeSixteenPosition(mChooseScreen.getId())], mScreenList[computeSixteenPosition(mScreenPosition)]);
                LogUtil.debugLog("DevicePlayer##createPlayer create player config  localconfig = %d , ID = %d", stream, ID);
                reConnect(ID);
            }
        }
    }

    public void setScreenStream(int ID, int stream) {
        // Updates the stream label of the tile showing slot ID, if that tile exists.
        PlayerScreen ps = mScreenCache.get(computeScreenPosition(ID));
        if (ps != null) {
            ps.setStreamText(stream);
        }
    }

    public void changedStream(int stream) {
        // Asks DevicePlayer to switch the selected tile's slot to the given stream.
        devicePlayer.changedStream(mScreenList[computeSixteenPosition(mChooseScreen.getId())], stream);
    }

    public boolean takePhoto() {
        // Snapshot of the selected tile's slot; returns DevicePlayer's result.
        return devicePlayer.takePhoto(mScreenList[computeSixteenPosition(mChooseScreen.getId())]);
    }

    public boolean isRecording() {
        return devicePlayer.isRecording(mScreenList[computeSixteenPosition(mChooseScreen.getId())]);
    }

    public int recordAction() {
        // Toggles recording on the selected slot; 0 means recording began, which shows the marker
        // and a toast, any other result hides the marker.
        int r = devicePlayer.actionRecord(mScreenList[computeSixteenPosition(mChooseScreen.getId())]);
        LogUtil.debugLog(TAG + "##recordAction result = " + r);
        if (r == 0) {
            mChooseScreen.showRecordingImg(true);
            Toast.makeText(getContext(),
                    getResources().getString(R.string.beginRecord), Toast.LENGTH_SHORT)
                    .show();
        } else {
            mChooseScreen.showRecordingImg(false);
        }
        return r;
    }

    public void closeAll() {
        // Calls the native close for handles 1 to 16 directly, without going through DevicePlayer
        // or the tiles.
        for (int i = 0; i < 16; i++) {
            NativeMediaPlayer.JniCloseVideoPlay(i + 1, "");
        }
    }

    /**
     * Callbacks to the hosting screen about selection, stream, reconnect availability, add
     * requests, failures, layout changes and raw status intents.
     */
    public interface ChooseScreenChangedListener {
        void chooseScreenChanged(int stream);

        void reConnectStatus(boolean isCanConnect);

        void clickAddView(Intent intent, int type);

        void playFaild();

        void screenNumberChanged(int screenNum);

        void action(Intent intent);
    }

    public int voiceAction() {
        // Passes the selected tile's slot to DevicePlayer and returns its result code.
        return devicePlayer.voiceAction(mScreenList[computeSixteenPosition(mChooseScreen.getId())]);
    }

    public void clearResource() {
        // Tiles and players are closed first, then DevicePlayer releases its resources, then the
        // slot configs are dropped.
        closeAllScreen();
        if (devicePlayer != null) {
            devicePlayer.clear();
        }
        if (mPlayerConfigs != null) {
            mPlayerConfigs.clear();
        }
    }

    /**
     *************************
     * 画面内容备份
     ***********************/
    private List<ChooseItem> playerContentBackup = Collections.synchronizedList(new ArrayList<ChooseItem>());
}
