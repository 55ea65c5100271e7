/*
 * Plays the live stream of one camera device on a GL surface and lets the user switch between
 * fisheye display layouts, and toggle cruise, audio, snapshot and recording. On the first layout
 * pass the activity asks NativeMediaPlayer for the device's stream info. MyHandler receives the
 * replies and either opens the live video or closes it; the first frame-size message builds the
 * GLFrameRenderer and marks playback as active. The isConnecting and isPlayer flags gate most
 * click handlers, and closeVideoPlay returns the screen to an idle state that shows a replay
 * button. Two popup menus hold the layout icons, and setWinSel keeps their highlight in step with
 * currModle and currSelect.
 */
package com.vallenix.smartcam.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.base.BaseActivity;
import com.vallenix.smartcam.base.Contsts;
import com.vallenix.smartcam.bean.FrameSize;
import com.vallenix.smartcam.bean.JniResponseBean;
import com.vallenix.smartcam.bean.LocalDevice;
import com.vallenix.smartcam.managers.LocaleFileManager;
import com.vallenix.smartcam.utils.ButtonUtil;
import com.vallenix.smartcam.utils.JniRequestUtils;
import com.vallenix.smartcam.utils.ToastUtils;
import com.vallenix.smartcam.view.TitleView;
import com.android.opengles.GLFrameRenderer;
import com.android.opengles.GLFrameSurface;
import com.fh.lib.FHSDK;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Playback moves from idle to connecting when startConnVideoPlay sets isConnecting. It moves to
 * playing when the POSTFRAMESIZE message sets isPlayer and clears isConnecting. It returns to idle
 * when closeVideoPlay clears both flags. The click handlers that touch glSurface or mFrameRender
 * check isPlayer first, because both objects are only built during this cycle.
 */
public class VRPlayerActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Message code that makes MyHandler start the stream-info query; it is posted once, from the
     * first layout pass of the player area.
     */
    private static final int STARTPLAY = 20170323;
    /**
     * Measured from parentRel on its first layout, together with mHeight; both stay 0 until then
     * and are later passed to GLFrameRenderer and saved with the snapshot and recording keys.
     */
    private int mWidth = 0;//播放窗口的宽度
    private int mHeight = 0;//播放窗口的高度
    private NativeMediaPlayer nativePlayer;
    private LocalDevice selectdevice;
    private TitleView titleView;//标题
    private Context context;
    private ProgressBar videoprogress;
    private ImageView playerAgain;
    /**
     * Bound in initWedget to the looper of the thread running onCreate, so every case of
     * handleMessage runs on the main thread and may touch views directly.
     */
    private MyHandler handler;
    private RelativeLayout parentRel;//视频播放父布局
    /**
     * Used as the y offset when the popups are shown with bottom gravity, so they open btmHeight
     * pixels up from the bottom edge.
     */
    private int btmHeight = 0;//底部线性的高度
    /**
     * Stays 0; it is sent with the stream-info and audio requests, while the live-video request
     * writes its own literal 0.
     */
    private int channelId = 0;//要播放哪路通道
    /**
     * Window id passed to every native play, close, audio and record call, so all of them address
     * the same player.
     */
    private int playerId = 1;
    private int maxChannelId = 0;
    /**
     * Only passed to NativeCreateMediaPlayer; the play request itself sends stream_id 0.
     */
    private int streamId = 2;
    private String userName = "";
    private GLFrameSurface glSurface;
    /**
     * Width of the dingshiLin tab. It is used as the width of both popups and as the x offset of
     * the bigua popup.
     */
    private int dingshiWidth = 0;
    private LinearLayout dingshiLin;
    private LinearLayout biguaLin;//视图选择
    private LinearLayout xunhangLin;
    private LinearLayout voiceLin;
    private LinearLayout vrcloseLin;
    private PopupWindow dingshiPop;
    private PopupWindow biguaPop;
    private LinearLayout parent;
    private ImageView shuangzhanImg;//视图选择
    private ImageView danzhanImg;//视图选择
    private ImageView sipingImg;//视图选择
    private ImageView yuantongImg;//视图选择
    private ImageView vSensorImg;//视图选择
    private ImageView fishNor;//视图选择
    private ImageView jiaozhengImg;//视图选择
    private ImageView popbigua;//视图选择
    private ImageView guangjiaoImg;//视图选择
    private ImageView banyuanImg;//视图选择
    private ImageView leshiCamera;//拍照
    private ImageView leshi_video;
    private FrameLayout glContains;
    /**
     * True from startConnVideoPlay until the first frame-size message or closeVideoPlay.
     */
    private boolean isConnecting = false;
    /**
     * True only between the first frame-size message and closeVideoPlay; most click handlers do
     * nothing while it is false.
     */
    private boolean isPlayer = false;
    /**
     * Selected layout: values 1 to 6 belong to the dingshi popup and 7 to 10 to the bigua popup.
     * closeVideoPlay resets it to 1.
     */
    private int currSelect = 1;
    private int currModle = 1;//1为dingshi，2为bigua
    /**
     * Null until the first frame-size message. Click handlers write its displayMode, eyeMode,
     * degree and depth fields directly to change the picture.
     */
    public GLFrameRenderer mFrameRender;
    private String model;
    private String devicename;
    private LinearLayout btmLin;
    private ImageView vrxunhang;
    private ImageView vrVoice;
    private ImageView voice;
    private boolean isVoice = false;
    /**
     * Set by startRecord and cleared by stopRecord; closeVideoPlay checks it so that an open
     * recording is ended before the stream stops.
     */
    private boolean isRecording = false;
    /**
     * Does nothing if the context or device is null. The extra keys must match the ones onCreate
     * reads.
     */
    public static void startVRPlayerActivity(Context ctx, LocalDevice deviceitem, String model, String devicename) {
        if (ctx != null && deviceitem != null) {
            Intent intent = new Intent(ctx, VRPlayerActivity.class);
            intent.putExtra("LocalDevice", deviceitem);
            intent.putExtra("model", model);
            intent.putExtra("devicename", devicename);
            ctx.startActivity(intent);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vrplayer_layout);
        context = this;
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("LocalDevice")) {
                selectdevice = (LocalDevice) intent.getParcelableExtra("LocalDevice");
            }
        }
        model = intent.getStringExtra("model");
        devicename = intent.getStringExtra("devicename");
        // Without a device there is nothing to play, so the activity closes before any widget
        // setup or layout listener is registered.
        if (selectdevice == null) {
            finish();
        } else {
            initWedget();
            initToListener();
            // Each of the three layout listeners removes itself first, so it runs once; reading
            // these sizes before layout would give 0.
            ViewTreeObserver vto1 = parentRel.getViewTreeObserver();
            vto1.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    parentRel.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    mWidth = parentRel.getWidth();
                    mHeight = parentRel.getHeight();
                    // Stops the stream-info query from being posted a second time if a connection
                    // or playback has already begun.
                    if (!isConnecting && !isPlayer) {
                        Message m = new Message();
                        m.what = STARTPLAY;
                        handler.sendMessage(m);
                        videoprogress.setVisibility(View.VISIBLE);
                        playerAgain.setVisibility(View.GONE);
                    }
                }
            });


            // The popups are built here because their width needs dingshiWidth. The icon fields
            // inside them stay null until this runs, which is why setPopListener and any setWinSel
            // call must come after it.
            ViewTreeObserver dLin = dingshiLin.getViewTreeObserver();
            dLin.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    dingshiLin.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    dingshiWidth = dingshiLin.getWidth();
                    dingshiPop = getTopModlePop();
                    biguaPop = getBiguaModlePop();
                    setPopListener();
                }
            });
            // btmHeight is only needed when a popup is shown, so it is enough to capture it once
            // after the first layout.
            ViewTreeObserver btmob = btmLin.getViewTreeObserver();
            btmob.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    btmLin.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    btmHeight = btmLin.getHeight();
                }
            });
        }
    }

    /**
     * Dispatches the messages posted by the native player, the renderer and this activity, and
     * drives the connect, play and close sequence.
     */
    class MyHandler extends Handler {
        private MyHandler(Looper loop) {
            super(loop);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case STARTPLAY:
                    startgetStreamInfo(selectdevice);
                    break;
                // The first frame size means video is arriving. Only now are the account and
                // password stored as JSON under the device id, the flags switched to playing and
                // the renderer built.
                case Contsts.POSTFRAMESIZE://视频帧尺寸
                    FrameSize frameSize = (FrameSize) msg.obj;
                    Contsts.aceApplication.savePreference(selectdevice.getDeviceId(), stringToJson(selectdevice.getDeviceAccount(), selectdevice.getDevicePwd()));
                    isConnecting = false;
                    isPlayer = true;
                    videoprogress.setVisibility(View.GONE);
                    // initSurfaceView closes the stream instead if no surface exists.
                    initSurfaceView(frameSize.getFrameWidth(), frameSize.getFrameHeight());
                    System.out.println("POSTFRAMESIZE..........." + "getFrameWidth is." + frameSize.getFrameWidth() + "  getFrameHeight is " + frameSize.getFrameHeight());
                    mFrameRender.isPlayer = true;
                    // setWinSel with isPlayer true reads mFrameRender, so it must run after
                    // initSurfaceView has created the renderer.
                    setWinSel(isPlayer, currModle, currSelect);
                    Contsts.aceApplication.saveBusinessDate("cutDeviceBg", true);
                    Contsts.aceApplication.saveBusinessDate("CutWidth", mWidth);
                    Contsts.aceApplication.saveBusinessDate("CutHeight", mHeight);
                    Contsts.aceApplication.saveBusinessDate("deviceName", selectdevice.getDeviceId());
                    break;
                case Contsts.CONNFILURE:
                    closeVideoPlay(selectdevice);
                    break;
                // Replies branch on type and code: 200 closes the stream, and any other code moves
                // on. A session_status reply repeats the stream-info query, and a stream_info
                // reply opens the live video. A normal start therefore runs STARTPLAY, then a
                // non-200 stream_info reply, then startConnVideoPlay.
                case Contsts.JNIRESPONSECODE://JNI响应
                    JniResponseBean jnibean = (JniResponseBean) msg.obj;
                    System.out.println("JNIRESPONSECODE............................." + jnibean.getType());
                    if (jnibean.getType().equals("session_status")) {
                        if (jnibean.getResponseCode() == 200) {
                            closeVideoPlay(selectdevice);
                        } else {
                            startgetStreamInfo(selectdevice);

                        }
                    } else if (jnibean.getType().equals("stream_info")) {
                        if (jnibean.getResponseCode() == 200) {
                            closeVideoPlay(selectdevice);
                        } else {
                            startConnVideoPlay(selectdevice);
                        }
                    }
                    break;
                // Both snapshot results restore the camera icon that the local_camera click
                // switched to its on state.
                case Contsts.CUTSUCCESS://截图成功
                    leshiCamera.setImageResource(R.drawable.ico_connect_camera_nor_muilt);
                    ToastUtils.showToast(VRPlayerActivity.this, getResources().getString(R.string.cutSucc), Toast.LENGTH_SHORT);
                    System.out.println("cut success.......................");
                    break;
                case Contsts.CUTFAILURE://截图失败
                    leshiCamera.setImageResource(R.drawable.ico_connect_camera_nor_muilt);
                    ToastUtils.showToast(VRPlayerActivity.this, getResources().getString(R.string.cutFailure), Toast.LENGTH_SHORT);
                    System.out.println("cut success.......................");
                    break;
            }
        }
    }

    /**
     * Builds the request map that JniRequestUtils converts for the native call, keyed by device
     * id. For a device of type 355 the local IP and port are added.
     */
    private void startgetStreamInfo(LocalDevice local) {
        Map<String, Object> params = new HashMap<>();
        params.put("cmd", "cmd_get_stream_info");
        params.put("device_id", local.getDeviceId());
        params.put("dev_username", local.getDeviceAccount());
        params.put("dev_passwd", local.getDevicePwd());
        params.put("channel_id", channelId);
        if (355 == local.getType()) {
            params.put("dev_local_ip", local.getDeviceIp());
            params.put("dev_local_port", local.getDevicePort());
            System.out.println(".... deviceid = "+local.getDeviceId());
        }
        NativeMediaPlayer.JniGetDeviceStreamStates(local.getDeviceId(), JniRequestUtils.getRequestToJni(params));
    }

    /**
     * Routes the ten popup icons to onClick. It is called once, right after both popups have been
     * inflated, because the icon fields are null before that.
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
     * The views wired here are looked up in initWedget, which must run first.
     */
    private void initToListener() {
        dingshiLin.setOnClickListener(this);
        biguaLin.setOnClickListener(this);
        xunhangLin.setOnClickListener(this);
        playerAgain.setOnClickListener(this);
        voiceLin.setOnClickListener(this);
        vrcloseLin.setOnClickListener(this);
        leshiCamera.setOnClickListener(this);
        leshi_video.setOnClickListener(this);
    }

    /**
     * Also creates the handler and the first NativeMediaPlayer. The title falls back to the device
     * id when no device name was passed.
     */
    private void initWedget() {
        userName = Contsts.aceApplication.getPreference("user_name");
        titleView = (TitleView) findViewById(R.id.vrplay_title);
        if (!TextUtils.isEmpty(devicename)) {
            titleView.setTitle(devicename);
        } else {
            if (selectdevice != null) {
                titleView.setTitle(selectdevice.getDeviceId());
            }
        }
        titleView.setRightImg(R.drawable.icon_set_nor);
        // The back button stops any active stream before finishing, so the native player is not
        // left playing.
        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectdevice != null) {
                    closeVideoPlay(selectdevice);
                }
                finish();
            }
        });

        // Opens the settings screen with the same device, model and name extras this activity
        // received.
        titleView.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, SettingActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("deviceitem", selectdevice);
                i.putExtras(bundle);
                i.putExtra("model", model);
                i.putExtra("devicename", devicename);
                startActivity(i);
            }
        });
        parentRel = (RelativeLayout) findViewById(R.id.playerLin);
        handler = new MyHandler(Looper.myLooper());
        nativePlayer = new NativeMediaPlayer(handler);
        videoprogress = (ProgressBar) findViewById(R.id.videoprogress);
        playerAgain = (ImageView) findViewById(R.id.playerAgain);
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
        voice.setOnClickListener(this);
        findViewById(R.id.playback).setOnClickListener(this);
    }

    /**
     * Each attempt creates a fresh surface and player, because closeVideoPlay removes the old
     * surface from the container. The new surface is only added to the view tree when the first
     * frame-size message arrives.
     */
    private void startConnVideoPlay(LocalDevice local) {
        isConnecting = true;
        videoprogress.setVisibility(View.VISIBLE);
        playerAgain.setVisibility(View.GONE);
        glSurface = new GLFrameSurface(this);
        nativePlayer = new NativeMediaPlayer(handler);
        nativePlayer.NativeCreateMediaPlayer(glSurface, 2, "", local.getDeviceId(), channelId, maxChannelId, playerId, streamId, userName, "", "", "", 0, 1);
        Map<String, Object> params = new HashMap<>();
        params.put("cmd", "cmd_play_live_video");
        params.put("device_id", local.getDeviceId());
        params.put("dev_username", local.getDeviceAccount());
        params.put("dev_passwd", local.getDevicePwd());
        // The channel and stream ids here are literal 0s and do not read the channelId or streamId
        // fields.
        params.put("channel_id", 0);
        params.put("stream_id", 0);
        if (355 == local.getType()) {
            params.put("dev_local_ip", local.getDeviceIp());
            params.put("dev_local_port", local.getDevicePort());
        }
        NativeMediaPlayer.JniVideoPlay(playerId, JniRequestUtils.getRequestToJni(params));
    }

    /**
     * As a side effect it assigns the six dingshi icon fields. The popup is dingshiWidth wide and
     * wraps its content height.
     */
    private PopupWindow getTopModlePop() {
        View view = LayoutInflater.from(this).inflate(R.layout.topmodle_pop_layout, null);
        final PopupWindow pop = new PopupWindow(view, dingshiWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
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
     * As a side effect it assigns the four bigua icon fields. The popup has the same width as the
     * dingshi popup.
     */
    private PopupWindow getBiguaModlePop() {
        View v = LayoutInflater.from(this).inflate(R.layout.bigugmodle_pop_layout, null);
        final PopupWindow pop = new PopupWindow(v, dingshiWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        jiaozhengImg = (ImageView) v.findViewById(R.id.jiaozhengImg);
        popbigua = (ImageView) v.findViewById(R.id.popbigua);
        guangjiaoImg = (ImageView) v.findViewById(R.id.guangjiaoImg);
        banyuanImg = (ImageView) v.findViewById(R.id.banyuanImg);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(false);
        return pop;
    }

    /**
     * Returns a JSON object with the keys localName and localPwd, or an empty string if building
     * the object throws.
     */
    private String stringToJson(String deviceName, String devicePwd) {
        JSONObject object;
        String s = "";
        try {
            object = new JSONObject();
            object.put("localName", deviceName);
            object.put("localPwd", devicePwd);
            s = object.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * It requires both popups to have been built, and, when isPlyay is true, mFrameRender to
     * exist. The active tab gets #efefef and the other tab #ffffff.
     */
    private void setWinSel(boolean isPlyay, int currModle, int currSel) {
        if (isPlyay) {
            // The view angles are zeroed on every call. That is why the vrsensor click sets
            // vDegrees only after calling this method.
            mFrameRender.vDegrees = 0;
            mFrameRender.hDegrees = 0;
            if (currModle == 1) {
                dingshiLin.setBackgroundColor(Color.parseColor("#efefef"));
                biguaLin.setBackgroundColor(Color.parseColor("#ffffff"));
                if (biguaPop.isShowing()) {
                    biguaPop.dismiss();
                }
                topModleSel(currSel);
            } else if (currModle == 2) {
                dingshiLin.setBackgroundColor(Color.parseColor("#ffffff"));
                biguaLin.setBackgroundColor(Color.parseColor("#efefef"));
                if (dingshiPop.isShowing()) {
                    dingshiPop.dismiss();
                }
                biguaModleSel(currSel);
            }
        } else {
            // In the idle branch all ten icons go back to their normal image and neither tab is
            // marked.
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
     * Only tears down when a connection or playback exists. Otherwise it just hides the spinner
     * and shows the replay button.
     */
    public void closeVideoPlay(LocalDevice local) {
        if (isConnecting || isPlayer) {
            if (isRecording){
                // The recording is ended first, which starts the mp4 conversion of what was
                // captured so far.
                stopRecord(playerId);
            }
            glSurface.isRun = false;
            isShowXunhang(false);
            isVoice = false;
            vrVoice.setImageResource(R.drawable.icon_vrvoice_guanbi_nor);
            if ((isConnecting || isPlayer)) {
                Map<String, Object> params = new HashMap<>();
                params.put("cmd", "cmd_stop_live_video");
                params.put("device_id", local.getDeviceId());
                params.put("channel_id", 0);
                NativeMediaPlayer.JniCloseVideoPlay(playerId, JniRequestUtils.getRequestToJni(params));
            }
            isPlayer = false;
            // Resets the renderer modes so that a later session starts in the default fisheye
            // layout.
            if (mFrameRender != null) {
                mFrameRender.displayMode = 0;
                mFrameRender.isPlayer = false;
                mFrameRender.eyeMode = 0;
            }
            System.out.println("close 1111111111111111111111");
            if (glSurface!=null){
                glSurface.unRigisterListener();
            }
            // Detaching the surface is why startConnVideoPlay must build a new one on the next
            // attempt.
            glContains.removeView(glSurface);
            System.out.println("close 3333333333333333333");
            // currSelect returns to 1, but currModle keeps its value for the next session.
            currSelect = 1;

            isConnecting = false;
            videoprogress.setVisibility(View.GONE);
            playerAgain.setVisibility(View.VISIBLE);
            // isPlayer has already been cleared at this point, so the setWinSel call inside
            // dissmissPop takes its idle branch and resets every icon.
            dissmissPop();
        } else {
            videoprogress.setVisibility(View.GONE);
            playerAgain.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each popup is null-checked because this can run before the layout listener has built it.
     */
    private void dissmissPop() {
        if (dingshiPop != null && dingshiPop.isShowing()) {
            dingshiPop.dismiss();
        }
        if (biguaPop != null && biguaPop.isShowing()) {
            biguaPop.dismiss();
        }
        // Its only caller clears isPlayer first, so this call resets all icon highlights.
        setWinSel(isPlayer, currModle, 0);
    }

    /**
     * Updates the toast, the flag and the icon before handing the native side over to closeRecord.
     */
    private void stopRecord(int playerId) {
        ToastUtils.showToast(this, getResources().getString(R.string.stopRecord), Toast.LENGTH_SHORT);
        isRecording = false;
        leshi_video.setImageResource(R.drawable.cambignew_3x);
        closeRecord(playerId);
    }

    /**
     * Stops the native recorder, then converts the .h264 file to .mp4 on a worker thread so the UI
     * thread is not blocked.
     */
    private void closeRecord(final int playerId) {
        NativeMediaPlayer.JniVideoPlayerStopRecord(playerId);
        // The SD_CARD_VIDEO_H264_DIR, SD_CARD_VIDEO_FILE_DIR and SD_CARD_VIDEO_IMG_DIR directories
        // hold the .h264, the .mp4 and the .jpeg for the same orginStreamName.
        final String h264 = LocaleFileManager.getInstance().getPath(LocaleFileManager.SD_CARD_VIDEO_H264_DIR) + File.separator;
        final String mp4 = LocaleFileManager.getInstance().getPath(LocaleFileManager.SD_CARD_VIDEO_FILE_DIR) + File.separator;
        final String img = LocaleFileManager.getInstance().getPath(LocaleFileManager.SD_CARD_VIDEO_IMG_DIR) + File.separator;
        // The name is copied now, so a new recording started before the thread runs cannot change
        // which files are converted.
        final String streamName = orginStreamName;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int result = NativeMediaPlayer.JniToMp4File(h264 + streamName + ".h264", mp4 + streamName + ".mp4", playerId);
                // A negative result drops the .jpeg and .h264 for this name. On success both files
                // are kept next to the .mp4.
                if (result < 0) {
                    File file = new File(img + streamName + ".jpeg");
                    File file1 = new File(h264 + streamName + ".h264");
                    if (file.exists()) {
                        file.delete();
                    }
                    if (file1.exists()) {
                        file1.delete();
                    }
                }
            }
        }).start();
    }

    /**
     * Highlights one dingshi icon: 1 fishNor, 2 vSensorImg, 3 danzhanImg, 4 sipingImg, 5
     * shuangzhanImg, 6 yuantongImg.
     */
    private void topModleSel(int currSel) {
        if (currSelect == 1) {
            fishNor.setImageResource(R.drawable.icon_fishnor_on);
            shuangzhanImg.setImageResource(R.drawable.icon_vrshuangzhan_nor);
            danzhanImg.setImageResource(R.drawable.icon_vrdanzhan_nor);
            sipingImg.setImageResource(R.drawable.icon_vrsiping_nor);
            yuantongImg.setImageResource(R.drawable.icon_yuantong_nor);
            vSensorImg.setImageResource(R.drawable.icon_vrsensor_nor);
        } else if (currSelect == 2) {
            vSensorImg.setImageResource(R.drawable.icon_vrsensor_on);
            fishNor.setImageResource(R.drawable.icon_fishnor_nor);
            shuangzhanImg.setImageResource(R.drawable.icon_vrshuangzhan_nor);
            danzhanImg.setImageResource(R.drawable.icon_vrdanzhan_nor);
            sipingImg.setImageResource(R.drawable.icon_vrsiping_nor);
            yuantongImg.setImageResource(R.drawable.icon_yuantong_nor);
        } else if (currSelect == 3) {
            vSensorImg.setImageResource(R.drawable.icon_vrsensor_nor);
            fishNor.setImageResource(R.drawable.icon_fishnor_nor);
            shuangzhanImg.setImageResource(R.drawable.icon_vrshuangzhan_nor);
            danzhanImg.setImageResource(R.drawable.icon_vrdanzhan_on);
            sipingImg.setImageResource(R.drawable.icon_vrsiping_nor);
            yuantongImg.setImageResource(R.drawable.icon_yuantong_nor);
        } else if (currSel == 4) {
            vSensorImg.setImageResource(R.drawable.icon_vrsensor_nor);
            fishNor.setImageResource(R.drawable.icon_fishnor_nor);
            shuangzhanImg.setImageResource(R.drawable.icon_vrshuangzhan_nor);
            danzhanImg.setImageResource(R.drawable.icon_vrdanzhan_nor);
            sipingImg.setImageResource(R.drawable.icon_vrsiping_on);
            yuantongImg.setImageResource(R.drawable.icon_yuantong_nor);
        } else if (currSel == 5) {
            vSensorImg.setImageResource(R.drawable.icon_vrsensor_nor);
            fishNor.setImageResource(R.drawable.icon_fishnor_nor);
            shuangzhanImg.setImageResource(R.drawable.icon_vrshuangzhan_on);
            danzhanImg.setImageResource(R.drawable.icon_vrdanzhan_nor);
            sipingImg.setImageResource(R.drawable.icon_vrsiping_nor);
            yuantongImg.setImageResource(R.drawable.icon_yuantong_nor);
        } else if (currSel == 6) {
            vSensorImg.setImageResource(R.drawable.icon_vrsensor_nor);
            fishNor.setImageResource(R.drawable.icon_fishnor_nor);
            shuangzhanImg.setImageResource(R.drawable.icon_vrshuangzhan_nor);
            danzhanImg.setImageResource(R.drawable.icon_vrdanzhan_nor);
            sipingImg.setImageResource(R.drawable.icon_vrsiping_nor);
            yuantongImg.setImageResource(R.drawable.icon_yuantong_on);
        }
    }

    /**
     * Highlights one bigua icon: 7 popbigua, 8 jiaozhengImg, 9 guangjiaoImg, 10 banyuanImg. Any
     * other value leaves the icons as they are.
     */
    private void biguaModleSel(int currSel) {
        if (currSel == 7) {
            jiaozhengImg.setImageResource(R.drawable.icon_vrjiaozheng_nor);
            popbigua.setImageResource(R.drawable.icon_bigua_on);
            guangjiaoImg.setImageResource(R.drawable.icon_guangjiao_nor);
            banyuanImg.setImageResource(R.drawable.icon_banyuan_nor);
        } else if (currSel == 8) {
            jiaozhengImg.setImageResource(R.drawable.icon_vrjiaozheng_on);
            popbigua.setImageResource(R.drawable.icon_bigua_nor);
            guangjiaoImg.setImageResource(R.drawable.icon_guangjiao_nor);
            banyuanImg.setImageResource(R.drawable.icon_banyuan_nor);
        } else if (currSel == 9) {
            jiaozhengImg.setImageResource(R.drawable.icon_vrjiaozheng_nor);
            popbigua.setImageResource(R.drawable.icon_bigua_nor);
            guangjiaoImg.setImageResource(R.drawable.icon_guangjiao_on);
            banyuanImg.setImageResource(R.drawable.icon_banyuan_nor);
        } else if (currSel == 10) {
            jiaozhengImg.setImageResource(R.drawable.icon_vrjiaozheng_nor);
            popbigua.setImageResource(R.drawable.icon_bigua_nor);
            guangjiaoImg.setImageResource(R.drawable.icon_guangjiao_nor);
            banyuanImg.setImageResource(R.drawable.icon_banyuan_on);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The renderer receives both the view size (mWidth, mHeight) and the video frame size. The
     * surface is only shown once both are known.
     */
    private void initSurfaceView(int videoWidth, int videoHeight) {
        if (glSurface == null) {
            closeVideoPlay(selectdevice);
        } else {
            mFrameRender = new GLFrameRenderer(this, glSurface, mWidth, mHeight, handler, videoWidth, videoHeight);
            System.out.println("0000000000000000000000000000000000");
            glSurface.setRenderer(mFrameRender);
            glContains.addView(glSurface);
            System.out.println("22222222222222222222222222222222222");
        }
    }

    /**
     * Showing the panel also sets the cruise icon to its touch state. Hiding it leaves the icon
     * unchanged.
     */
    public void isShowXunhang(boolean show) {
        if (show) {
            xunhangLin.setVisibility(View.VISIBLE);
            vrxunhang.setImageResource(R.drawable.xunhang_touch);
        } else {
            xunhangLin.setVisibility(View.GONE);
        }
    }


    /**
     * The layout clicks set currSelect and then the renderer modes (displayMode/eyeMode).
     * Selection 1 gives 0/0, 2 gives 0/3, 3 gives 3/0, 4 gives 0/2 with cruise on, 5 gives 4/0 and
     * 6 gives 5/0. Selection 7 gives 6/0, 8 gives 7/0, 9 gives displayMode 6 with imaging type 1
     * and maximum depth, and 10 gives 8/0.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dingshiLin:
                if (isPlayer) {
                    if (dingshiPop.isShowing()) {
                        dingshiPop.dismiss();
                    } else {
                        if (biguaPop.isShowing()) {
                            biguaPop.dismiss();
                        }
                        // The popup opens at the left edge, raised by btmHeight.
                        dingshiPop.showAtLocation(parent, Gravity.LEFT | Gravity.BOTTOM, 0, btmHeight);
                        // The selection is only reset when coming from the other mode, so
                        // reopening the same tab keeps the current layout.
                        if (currModle != 1) {
                            currModle = 1;
                            if (currSelect != 1) {
                                currSelect = 1;
                                glSurface.isRun = false;
                                isShowXunhang(false);
                                setWinSel(isPlayer, currModle, currSelect);
                                mFrameRender.displayMode = 0;
                                mFrameRender.eyeMode = 0;
                            }
                        }
                    }
                }
                break;
            case R.id.biguaLin:
                if (isPlayer) {
                    if (biguaPop.isShowing()) {
                        biguaPop.dismiss();
                    } else {
                        if (dingshiPop.isShowing()) {
                            dingshiPop.dismiss();
                        }
                        // The x offset of dingshiWidth places this popup to the right of where the
                        // dingshi popup opens.
                        biguaPop.showAtLocation(parent, Gravity.LEFT | Gravity.BOTTOM, dingshiWidth, btmHeight);
                        if (currModle != 2) {
                            currModle = 2;
                            if (currSelect != 7) {
                                glSurface.isRun = false;
                                isShowXunhang(false);
                                currSelect = 7;
                                setWinSel(isPlayer, currModle, currSelect);
                                mFrameRender.displayMode = 6;
                                mFrameRender.eyeMode = 0;
                            }
                        }
                    }
                }
                break;
            case R.id.local_camera:
                // ButtonUtil filters rapid repeat taps on this id, like the other guarded buttons.
                if (!ButtonUtil.isFastDoubleClick(R.id.local_camera)) {
                    if (isPlayer) {
                        // Only flags and the icon are set here. The icon is restored when the
                        // handler receives CUTSUCCESS or CUTFAILURE.
                        Contsts.aceApplication.saveBusinessDate("cutPage", true);
                        Contsts.aceApplication.saveBusinessDate("CutWidth", mWidth);
                        Contsts.aceApplication.saveBusinessDate("CutHeight", mHeight);
                        leshiCamera.setImageResource(R.drawable.icon_vrcam_on);
                    }
                }
                break;
            case R.id.xunhangLin:
                // Toggles cruise; runSmooth is called only when cruise is being turned on.
                if (!ButtonUtil.isFastDoubleClick(R.id.xunhangLin) && isPlayer) {
                    if (glSurface.isRun) {
                        glSurface.isRun = false;
                        vrxunhang.setImageResource(R.drawable.xunhan_nor);
                    } else {
                        glSurface.isRun = true;
                        vrxunhang.setImageResource(R.drawable.xunhang_touch);
                        glSurface.runSmooth();
                    }
                }
                break;
            case R.id.playerAgain:
                // Replay goes straight to opening the live video and skips the stream-info query.
                if (!isPlayer && !isConnecting) {
                    startConnVideoPlay(selectdevice);
                }
                break;
            case R.id.vrcoleLin:
                if (!ButtonUtil.isFastDoubleClick(R.id.vrcoleLin)) {
                    if (isPlayer || isConnecting) {
                        closeVideoPlay(selectdevice);
                    }
                }

                break;
            case R.id.fishNor:
                if (currSelect != 1 && isPlayer) {
                    currSelect = 1;
                    setWinSel(isPlayer, currModle, currSelect);
                    mFrameRender.displayMode = 0;
                    mFrameRender.eyeMode = 0;
                    glSurface.isRun = false;
                    isShowXunhang(false);
                    if (dingshiPop.isShowing()) {
                        dingshiPop.dismiss();
                    }
                }
                break;
            case R.id.shuangzhanImg:
                if (currSelect != 5 && isPlayer) {
                    currSelect = 5;
                    setWinSel(isPlayer, currModle, currSelect);
                    mFrameRender.displayMode = 4;
                    mFrameRender.eyeMode = 0;
                    glSurface.isRun = false;
                    isShowXunhang(false);
                    if (dingshiPop.isShowing()) {
                        dingshiPop.dismiss();
                    }
                }
                break;
            case R.id.danzhanImg:
                if (currSelect != 3 && isPlayer) {
                    currSelect = 3;
                    glSurface.isRun = false;
                    isShowXunhang(false);
                    setWinSel(isPlayer, currModle, currSelect);
                    mFrameRender.displayMode = 3;
                    mFrameRender.eyeMode = 0;
                    if (dingshiPop.isShowing()) {
                        dingshiPop.dismiss();
                    }
                }
                break;
            case R.id.sipingImg:
                if (currSelect != 4 && isPlayer) {
                    currSelect = 4;
                    setWinSel(isPlayer, currModle, currSelect);
                    mFrameRender.displayMode = 0;
                    mFrameRender.eyeMode = 2;
                    // Selection 4 is the only layout that turns cruise on and shows its panel.
                    glSurface.isRun = true;
                    isShowXunhang(true);
                    glSurface.runSmooth();
                    if (dingshiPop.isShowing()) {
                        dingshiPop.dismiss();
                    }
                }
                break;
            case R.id.yuantongImg:
                if (currSelect != 6 && isPlayer) {
                    currSelect = 6;
                    setWinSel(isPlayer, currModle, currSelect);
                    mFrameRender.displayMode = 5;
                    mFrameRender.eyeMode = 0;
                    isShowXunhang(false);
                    if (dingshiPop.isShowing()) {
                        dingshiPop.dismiss();
                    }
                }
                break;
            case R.id.vrsensor:
                if (currSelect != 2 && isPlayer) {
                    currSelect = 2;
                    glSurface.isRun = false;
                    isShowXunhang(false);
                    setWinSel(isPlayer, currModle, currSelect);
                    mFrameRender.displayMode = 0;
                    mFrameRender.eyeMode = 3;
                    // Must follow setWinSel, which zeroes vDegrees; the maximum vertical angle
                    // comes from the SDK for the renderer's window.
                    mFrameRender.vDegrees = FHSDK.getMaxVDegress(mFrameRender.hwin);
                    if (dingshiPop.isShowing()) {
                        dingshiPop.dismiss();
                    }
                }
                break;
            case R.id.jiaozhengImg:
                if (currSelect != 8 && isPlayer) {
                    currSelect = 8;
                    glSurface.isRun = false;
                    isShowXunhang(false);
                    setWinSel(isPlayer, currModle, currSelect);
                    mFrameRender.displayMode = 7;
                    mFrameRender.eyeMode = 0;
                    if (biguaPop.isShowing()) {
                        biguaPop.dismiss();
                    }
                }
                break;
            case R.id.popbigua:
                if (currSelect != 7 && isPlayer) {
                    if (currSelect != 7) {
                        currSelect = 7;
                        glSurface.isRun = false;
                        isShowXunhang(false);
                        setWinSel(isPlayer, currModle, currSelect);
                        mFrameRender.displayMode = 6;
                        mFrameRender.eyeMode = 0;
                        if (biguaPop.isShowing()) {
                            biguaPop.dismiss();
                        }
                    }
                }
                break;
            case R.id.guangjiaoImg:
                if (currSelect != 9 && isPlayer) {
                    currSelect = 9;
                    setWinSel(isPlayer, currModle, currSelect);
                    FHSDK.setImagingType(mFrameRender.hwin, 1);
                    glSurface.isRun = false;
                    isShowXunhang(false);
                    mFrameRender.displayMode = 6;
                    // The depth is set after setWinSel and the imaging type, and is read from the
                    // SDK for the renderer's window.
                    mFrameRender.depth = FHSDK.getMaxZDepth(mFrameRender.hwin);
                    if (biguaPop.isShowing()) {
                        biguaPop.dismiss();
                    }
                }
                break;
            case R.id.banyuanImg:
                if (currSelect != 10 && isPlayer) {
                    currSelect = 10;
                    glSurface.isRun = false;
                    isShowXunhang(false);
                    setWinSel(isPlayer, currModle, currSelect);
                    mFrameRender.displayMode = 8;
                    mFrameRender.eyeMode = 0;
                    if (biguaPop.isShowing()) {
                        biguaPop.dismiss();
                    }
                }
                break;
            // Toggles live audio with a stop or play request on channelId. The account and
            // password are added only for devices of type 355.
            case R.id.voiceLin:
                if (!ButtonUtil.isFastDoubleClick(R.id.voiceLin)) {
                    if (isPlayer) {
                        if (isVoice) {
                            Map<String, Object> params = new HashMap<>();
                            params.put("cmd", "cmd_stop_live_audio");
                            params.put("device_id", selectdevice.getDeviceId());
                            params.put("channel_id", channelId);
                            if (355 == selectdevice.getType()) {
                                params.put("dev_username", selectdevice.getDeviceAccount());
                                params.put("dev_passwd", selectdevice.getDevicePwd());
                            }
                            NativeMediaPlayer.JniCloseAudio(playerId, JniRequestUtils.getRequestToJni(params));
                            isVoice = false;
                            vrVoice.setImageResource(R.drawable.icon_vrvoice_guanbi_nor);
                        } else {
                            Map<String, Object> param = new HashMap<>();
                            param.put("cmd", "cmd_play_live_audio");
                            param.put("device_id", selectdevice.getDeviceId());
                            param.put("channel_id", channelId);
                            if (355 == selectdevice.getType()) {
                                param.put("dev_username", selectdevice.getDeviceAccount());
                                param.put("dev_passwd", selectdevice.getDevicePwd());
                            }
                            NativeMediaPlayer.JniOpenAudio(playerId, JniRequestUtils.getRequestToJni(param));
                            isVoice = true;
                            vrVoice.setImageResource(R.drawable.icon_bofang);
                        }
                    }
                }
                break;
            // The same button starts and stops recording, depending on isRecording.
            case R.id.leshi_video:
                if (!ButtonUtil.isFastDoubleClick(R.id.leshi_video)) {
                    if (isPlayer) {
                        if (isRecording) {
                            stopRecord(playerId);
                        } else {
                            startRecord(playerId);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Set by openRecord and read by closeRecord. It stays empty until the first recording starts.
     */
    private String orginStreamName = "";

    private void startRecord(int playerId) {
        ToastUtils.showToast(this, getResources().getString(R.string.beginRecord), Toast.LENGTH_SHORT);
        isRecording = true;
        leshi_video.setImageResource(R.drawable.camingnew_3x);
        openRecord(playerId);
    }

    /**
     * The file name is thum_ followed by the timestamp, written in the h264 directory. The name
     * and view size are also saved under business keys.
     */
    private void openRecord(int winid) {
        String h264 = LocaleFileManager.getInstance().getPath(LocaleFileManager.SD_CARD_VIDEO_H264_DIR) + File.separator;
        orginStreamName = "thum_" + getCurrentTime();
        Contsts.aceApplication.saveBusinessDate("thumbName", orginStreamName);
        Contsts.aceApplication.saveBusinessDate("VideoCutWidth", mWidth);
        Contsts.aceApplication.saveBusinessDate("VideoCutHeight", mHeight);
        Contsts.aceApplication.saveBusinessDate("thubmills", true);
        NativeMediaPlayer.JniVideoPlayerStartRecord(winid, h264 + orginStreamName + ".h264");
        System.out.println("startRecord::::::winid==::" + winid + ":::path ==:" + h264 + orginStreamName + ".h264");
    }

    /**
     * Builds a yyyyMMdd_HHmmss stamp from the local calendar. The month gets +1 because Calendar
     * months count from 0.
     */
    public String getCurrentTime() {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.YEAR) + formatTime((c.get(Calendar.MONTH) + 1)) + formatTime(c.get(Calendar.DATE)) + "_" + formatTime(c.get(Calendar.HOUR_OF_DAY)) + formatTime(c.get(Calendar.MINUTE)) + formatTime(c.get(Calendar.SECOND));
    }

    /**
     * Pads single digits to two characters: 7 becomes "07", while 12 stays "12".
     */
    private String formatTime(int t) {
        return t >= 10 ? (t + "") : ("0" + t);
    }

    /**
     * The stream stops whenever the screen leaves the foreground, which leaves the replay button
     * showing.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (isPlayer || isConnecting) {
            closeVideoPlay(selectdevice);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Usually already idle after onPause, so the flag check avoids a second teardown.
        if (isPlayer||isConnecting) {
            closeVideoPlay(selectdevice);
        }
    }

    /**
     * Subscribes this screen to a single broadcast action.
     */
    @Override
    public List<String> getActions() {
        List<String> actions = new ArrayList<>();
        actions.add("com.longse.acesmart.setdevice");
        return actions;
    }

    /**
     * A result code of 200 on that action carries the saved device name in the responseDatakey
     * bundle, which replaces the title. Empty names are ignored.
     */
    @Override
    public void action(String action, Intent intent, BroadcastReceiver broadcastReceiver) {
        super.action(action, intent, broadcastReceiver);
        switch (intent.getIntExtra("com.longse.acesmartresultKey", -1)) {
            case 200:
                if (action.equals("com.longse.acesmart.setdevice")) {
                    Bundle bundle0 = intent.getBundleExtra("responseDatakey");
                    if (bundle0 != null) {
                        String successDeviceName = bundle0.getString("responseDatakey");
                        if (!TextUtils.isEmpty(successDeviceName)) {
                            titleView.setTitle(successDeviceName);
                        }
                    }
                }
                break;
        }
    }
}
