/*
 * Shows recorded video of one device through a FrameLayoutScreenView, with a ScalePanel timeline,
 * a date label, day-switch and date-picker controls, snapshot and record buttons, and two popups
 * of view-mode buttons. start packs the device and its names into the Intent, onCreate builds the
 * views and measures the button and bottom bar that the popups are sized and placed from, and 100
 * ms later initData hands a single ChooseItem to the player. Player callbacks push recorded
 * segments and the current play time into the scale, and releasing the scale seeks the player
 * within those segments. The calendar cn is the shared day that the label, the day buttons, the
 * date picker and clickAddView work from, while currModle and currSelect record which popup group
 * and which mode button are active, and setWinSel redraws both. Intents passed to action switch
 * the mode back, log stream changes, or open an account dialog whose input is checked by a request
 * on a worker thread.
 */
package com.vallenix.smartcam.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.base.BaseActivity;
import com.vallenix.smartcam.bean.ChooseItem;
import com.vallenix.smartcam.bean.EqupInfo;
import com.vallenix.smartcam.bean.LocalDevice;
import com.vallenix.smartcam.bean.TVideoFile;
import com.vallenix.smartcam.dialog.ChangedDeviceAccoutInfoDialog;
import com.vallenix.smartcam.net.HttpInferaceFactory;
import com.vallenix.smartcam.utils.ButtonUtil;
import com.vallenix.smartcam.utils.LogUtil;
import com.vallenix.smartcam.view.ScalePanel;
import com.vallenix.smartcam.view.TitleView;
import com.vallenix.smartcam.view.player.DevicePlayer;
import com.vallenix.smartcam.view.player.FrameLayoutScreenView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the listener for clicks, scale drags, screen-choice changes and playback
 * events. initView, initToListener and setPopListener register it on the views, and the account
 * dialog's complete button is routed here too, so every click lands in the single onClick switch
 * below.
 */
public class PlaybackActivity extends BaseActivity implements View.OnClickListener,
        ScalePanel.OnValueChangeListener,FrameLayoutScreenView.ChooseScreenChangedListener, DevicePlayer.PlaybackListener{

    /**
     * Kept from onCreate and used by the toasts in the complete branch of onClick.
     */
    private Context context;
    private LinearLayout parent;
    private TitleView titleView;
    private FrameLayoutScreenView scview;
    private ImageView video, screenShot;
    private View recording_tag;
    private ScalePanel scale;
    private TextView date;
    private ImageView dingshiLin,biguaLin;
    /**
     * Is replaced by setTime, the date picker, onValueChangeEnd and the player callbacks, but
     * changPlayBackDay edits it in place, so any holder of the same Calendar object sees that
     * change.
     */
    private Calendar cn;// 当前显示日历
    private ImageView shuangzhanImg,danzhanImg,sipingImg,yuantongImg,vSensorImg,fishNor,jiaozhengImg,popbigua,
            guangjiaoImg,banyuanImg;

    /**
     * Both stay null until the runnable posted from onCreate runs, which happens after dingshiLin
     * has been laid out; dissmissPop and a few branches check for null before touching them.
     */
    private PopupWindow dingshiPop,biguaPop;
    private LinearLayout btmLin;
    private LinearLayout xunhangLin;
    private ImageView vrxunhang;
    /**
     * The measured width of dingshiLin: it is used as the width of both popups and as the x offset
     * of biguaPop, so biguaPop opens just to the right of where dingshiPop opens.
     */
    private int dingshiWidth = 0;
    /**
     * The measured height of the bottom bar, used as the y offset from the bottom edge so that a
     * portrait popup sits directly above the bar instead of over it.
     */
    private int btmHeight = 0 ;

    /**
     * currModle is 1 for the dingshi group and 2 for the bigua group; currSelect is 1 to 6 for the
     * dingshi buttons and 7 to 10 for the bigua buttons. Selections 1 and 2 send VR modes 2 and 1,
     * and every other selection sends its own number.
     */
    private int currSelect=1,currModle=1;//当前模式
    /**
     * Decides which of the two popups is reopened at the right edge when the screen turns to
     * landscape.
     */
    private boolean isBiguaMode=false;//是否为壁挂模式
    /**
     * Holds the last non-null segment list reported for each player ID; being concurrent, it lets
     * queryRecordTimeResult store entries while onConfigurationChanged reads them back after a
     * rotation without extra locking.
     */
    private Map<Integer, List<TVideoFile>> recordTimes = new ConcurrentHashMap<>();//录像段时间集合
    private ChangedDeviceAccoutInfoDialog changedDeviceAccountDialog;
    /**
     * Created while the activity is constructed, so its runnables run on the main looper; it only
     * delays initData.
     */
    private Handler handler = new Handler();

    private LocalDevice selectdevice;
    private String model;
    private String devicename;

    /**
     * initData reads back the same three keys, "deviceitem", "model" and "devicename"; the device
     * must be Parcelable for the Bundle.
     */
    public static void start(Context context, LocalDevice selectdevice,String model,String devicename) {
        Intent starter = new Intent(context, PlaybackActivity.class);
        Bundle bundle=new Bundle();
        bundle.putParcelable("deviceitem",selectdevice);
        starter.putExtras(bundle);
        starter.putExtra("model",model);
        starter.putExtra("devicename",devicename);
        context.startActivity(starter);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playback);
        context=this;
        // initView must come first, because the posted runnable and the layout listener below both
        // use views it looks up.
        initView();
        // A posted runnable runs after the first layout pass, so getWidth returns the real width
        // here rather than 0; the popups are built with that width, and setPopListener must follow
        // them because it uses the image views they assign.
        dingshiLin.post(new Runnable() {
            @Override
            public void run() {
                dingshiWidth = dingshiLin.getWidth();
                dingshiPop = getTopModlePop();
                biguaPop = getBiguaModlePop();
                setPopListener();
            }
        });

        // A one-shot listener: it removes itself on its first callback, so btmHeight keeps the
        // first measured height and is not rewritten on each later layout.
        ViewTreeObserver btmob = btmLin.getViewTreeObserver();
        btmob.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                btmLin.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                btmHeight = btmLin.getHeight();
            }
        });

        // Playback starts only from this delayed call, 100 ms after onCreate, on the main looper.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initData();
            }
        }, 100);

    }

    /**
     * Builds a one-item list from the Intent; a missing "deviceitem" extra, a null device or a
     * null EqupInfo all leave the player empty with no message.
     */
    private void initData() {
        Intent intent = getIntent();
        if(intent != null && intent.hasExtra("deviceitem")){
            selectdevice = intent.getParcelableExtra("deviceitem");
            LogUtil.e("playback====2",String.valueOf(selectdevice));
            model = intent.getStringExtra("model");
            devicename = intent.getStringExtra("devicename");
            if(selectdevice != null){
                EqupInfo info = selectdevice.item2EqupInfo();
                if(info != null){
                    ChooseItem item = new ChooseItem();
                    item.setInfo(info);
                    item.setVR(true);
                    // Device type 355 switches on the local-player flag on both the ChooseItem and
                    // its EqupInfo; every other type switches it off on both, so the two objects
                    // always agree.
                    if(selectdevice.getType() == 355){
                        item.setLocalePlayer(true);
                        info.setLocalePlayer(true);
                    }else{
                        item.setLocalePlayer(false);
                        info.setLocalePlayer(false);
                    }
                    List<ChooseItem> lists = new ArrayList<>();
                    lists.add(item);
                    LogUtil.e("playback====lists",String.valueOf(lists.size()));
                    if (lists.size() > 0) {
                        StartPlayBack(lists);
                    }
                }
            }
        }
    }

    @Override
    public boolean shouldScreenChanged() {
        return true;
    }

    /**
     * Looks up the views, wires the fixed buttons and the player and scale listeners, and shows
     * today's date; the popup buttons are wired later in setPopListener, once their popups exist.
     */
    private void initView(){
        titleView = (TitleView) findViewById(R.id.playback_title);
        titleView.setStatusHeight();
        scview = (FrameLayoutScreenView) findViewById(R.id.player);
        video = (ImageView) findViewById(R.id.video);
        screenShot = (ImageView) findViewById(R.id.take);
        recording_tag = findViewById(R.id.recording_tag);
        scale = (ScalePanel) findViewById(R.id.scale);
        date = (TextView) findViewById(R.id.date);
        dingshiLin = (ImageView) findViewById(R.id.dingshiImg);
        biguaLin = (ImageView) findViewById(R.id.biguaImg);
        btmLin = (LinearLayout) findViewById(R.id.playback_btmLin);
        parent = (LinearLayout) findViewById(R.id.parent);
        xunhangLin = (LinearLayout) findViewById(R.id.xunhangLin);
        vrxunhang = (ImageView) findViewById(R.id.vr_xunhan);

        date.setOnClickListener(this);
        findViewById(R.id.vr_close).setOnClickListener(this);
        findViewById(R.id.left_switch).setOnClickListener(this);
        findViewById(R.id.right_switch).setOnClickListener(this);
        findViewById(R.id.playback).setOnClickListener(this);

        titleView.setTitle(getString(R.string.playback));
        titleView.setLeftButtonVisibility(View.GONE);

        scview.setNativeHandler();//初始化通知
        scview.setShowNoSupportToast(false);
        scview.setPreView(true);
        scview.setChooseScreenChangedListener(this);//选中屏幕变化监听器
        scview.setAddImgResourceType(2,this);
        scale.setValueChangeListener(this);//设置进度条监听器
        // getNowTime already stores a new calendar in cn, and setTime stores the same object again
        // and prints it as yyyy-MM-dd.
        setTime(getNowTime());//设置时间
        initToListener();
    }

    private void initToListener() {
        dingshiLin.setOnClickListener(this);
        biguaLin.setOnClickListener(this);
        screenShot.setOnClickListener(this);
        video.setOnClickListener(this);
    }

    /**
     * Must run only after getTopModlePop and getBiguaModlePop, because the ten image views are
     * assigned while the popups are inflated.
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


    /*
     * 顶视模式切换弹窗
     */
    private PopupWindow getTopModlePop(){
        // Inflates the dingshi popup at the measured button width and, as a side effect, assigns
        // the six dingshi image-view fields that setPopListener, topModleSel and setWinSel use.
        PopupWindow pop = null;
        View view = LayoutInflater.from(this).inflate(R.layout.topmodle_pop_layout, null);
        pop = new PopupWindow(view, dingshiWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        shuangzhanImg = (ImageView) view.findViewById(R.id.shuangzhanImg);
        danzhanImg = (ImageView) view.findViewById(R.id.danzhanImg);
        sipingImg = (ImageView) view.findViewById(R.id.sipingImg);
        yuantongImg = (ImageView) view.findViewById(R.id.yuantongImg);
        vSensorImg = (ImageView) view.findViewById(R.id.vrsensor);
        fishNor = (ImageView)view.findViewById(R.id.fishNor);

        // A background drawable is set and outside touches are turned off, so a touch outside the
        // popup does not close it; the click branches and dissmissPop close it instead.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(false);
        return pop;
    }

    /*
     * 壁挂模式弹窗
     */
    private PopupWindow getBiguaModlePop(){
        // Same construction as the dingshi popup, but for the four bigua buttons; it shares the
        // width of dingshiLin.
        PopupWindow pop = null;
        View v = LayoutInflater.from(this).inflate(R.layout.bigugmodle_pop_layout, null);
        pop = new PopupWindow(v, dingshiWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        jiaozhengImg = (ImageView) v.findViewById(R.id.jiaozhengImg);
        popbigua = (ImageView) v.findViewById(R.id.popbigua);
        guangjiaoImg = (ImageView) v.findViewById(R.id.guangjiaoImg);
        banyuanImg = (ImageView) v.findViewById(R.id.banyuanImg);

        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(false);
        return pop;
    }

    /**
     * 获取当前时间
     *
     * @return
     */
    private Calendar getNowTime() {
        // Replaces cn with a Calendar for the current moment and also returns it, so callers can
        // feed it straight to setTime.
        cn = Calendar.getInstance();
        return cn;
    }

    /**
     * 设置时间
     *
     * @param c
     */
    private void setTime(Calendar c) {
        // A null calendar or one at epoch millisecond 0 is ignored, leaving both cn and the date
        // label on their previous value.
        if(c == null || c.getTimeInMillis() == 0){
            return;
        }
        cn = c;
        date.setText(formatDate(c.getTime()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_switch:
                // Compares the calendar day of now with the day in cn; when they match, the
                // forward step is skipped, so stepping forward stops at today. With cn one day
                // back, the branch calls changPlayBackDay(1) and cn moves to today.
                Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int date = c.get(Calendar.DAY_OF_MONTH);
                if (year == cn.get(Calendar.YEAR) && month == cn.get(Calendar.MONTH) && date == cn.get(Calendar.DAY_OF_MONTH)) {
                    // 已是今天，不再后移
                } else {
                    changPlayBackDay(1);
                }
                break;
            case R.id.left_switch:// 前一天
                // The backward step has no lower bound and can go back any number of days.
                changPlayBackDay(0);
                break;
            case R.id.date:
                // The picker opens on today's date, not on the day in cn; the chosen date reaches
                // dateListener.
                Calendar calendar = Calendar.getInstance();
                MyDatePickerDialog dataDialog = new MyDatePickerDialog(this, dateListener,
                        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                dataDialog.show();
                break;
            case R.id.take:
                // The double-click guard is keyed by the view id, and a snapshot is taken only
                // while the player reports isPlayingBest.
                if(!ButtonUtil.isFastDoubleClick(R.id.take)){
                    if(scview.isPlayingBest()){
                        scview.takePhoto();
                    }
                }
                break;
            case R.id.video:
                if(!ButtonUtil.isFastDoubleClick(R.id.video)){
                    if(scview.isPlayingBest()){
                        if (scview != null) {
                            if(scview.isChoosePlaying()){
                                // A return of 0 shows the recording tag and any other value hides
                                // it, so the tag follows what recordAction reports rather than
                                // being toggled locally.
                                int re = scview.recordAction();
                                if(re == 0){
                                    recording_tag.setVisibility(View.VISIBLE);
                                }else{
                                    recording_tag.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }
                break;
            case R.id.complete:
                // The clicked view's tag is read as the device id string; without a tag the click
                // does nothing.
                if(v.getTag() != null){
                    final String deviceId = (String)v.getTag();
                    final String account = changedDeviceAccountDialog.getInputAccount();
                    final String password = changedDeviceAccountDialog.getInputPassword();
                    // An empty account or password shows a toast, moves focus to that field and
                    // leaves the switch with no request sent and the dialog still open.
                    if(TextUtils.isEmpty(account)){
                        Toast.makeText(context, R.string.account_is_null, Toast.LENGTH_SHORT).show();
                        changedDeviceAccountDialog.requestInputAccountFocus();
                        break;
                    }
                    if(TextUtils.isEmpty(password)){
                        Toast.makeText(context, R.string.password_is_null, Toast.LENGTH_SHORT).show();
                        changedDeviceAccountDialog.requestInputPasswordFocus();
                        break;
                    }
                    showProgressDialog();
                    // The request sends the device id and the trimmed account and password; the
                    // same trimmed values are later passed to the player on success.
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
                            // The channel ID is read from the dialog before the request is issued,
                            // so the success callback uses the ID that was current when the button
                            // was pressed.
                            final int changedID = changedDeviceAccountDialog.getID();
                            HttpInferaceFactory.getPostResponse("device/checkDeviceLocalUserPwd", params, new HttpInferaceFactory.postCallBack() {
                                @Override
                                public void responseSuccess(String response) {
                                    // The progress dialog is closed on the UI thread, while the
                                    // rest of this callback keeps running on the thread that
                                    // invoked it.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissProgressDialog();
                                        }
                                    });
                                    if(TextUtils.isEmpty(response)){
                                        toastOnUiThread(getString(R.string.operateFaile));
                                    }else{
                                        try {
                                            JSONObject json = new JSONObject(response);
                                            if(json != null){
                                                int code = json.optInt("code");
                                                // A code of 0 pushes the new credentials to the
                                                // player for that channel ID; any other code shows
                                                // the server's "msg" text as a toast.
                                                if(code == 0){
                                                    if(scview != null){
                                                        scview.changedAccountPassword(changedID, account.trim(), password.trim());
                                                    }
                                                }else{
                                                    String msg = json.optString("msg");
                                                    toastOnUiThread(msg);
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            toastOnUiThread(getString(R.string.operateFaile));
                                        }
                                    }
                                    // Both callbacks end by quitting the worker's Looper, which
                                    // makes Looper.loop return and lets the thread finish.
                                    looper.quit();
                                }

                                @Override
                                public void responseError(int errorCode) {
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
                            // The dialog fields are cleared from the worker thread right after the
                            // request is issued, and Looper.loop then blocks until a callback
                            // quits it.
                            changedDeviceAccountDialog.clear();
                            Looper.loop();
                        }
                    }).start();
                    // The dialog closes as soon as the thread is started, without waiting for the
                    // request's result.
                    changedDeviceAccountDialog.dismiss();
                }
                break;
            case R.id.playback:
                // Stops the chosen screen, opens CommonPlayerActivity for the same device and
                // name, and finishes this activity so it does not stay on the back stack.
                if(scview != null){
                    scview.closeChooseScreen();
                }
                CommonPlayerActivity.starter(this,selectdevice,devicename);
                finish();
                break;
            case R.id.vr_close:
                if(!ButtonUtil.isFastDoubleClick(R.id.vr_close)){
                    // Closes every screen and clears the scale's segments; the redraw makes the
                    // timeline empty straight away.
                    if(scview != null){
                        scview.closeAllScreen();
                        scale.setTimeData(null);
                        scale.invalidate();
                    }
                }
                break;
            case R.id.dingshiImg://顶视模式
                // Opens or closes the dingshi popup while something is playing; when opening, it
                // closes biguaPop first and places the popup at the bottom-left, btmHeight above
                // the bottom edge.
                if(scview.isPlayingBest()){
                    if (dingshiPop.isShowing()) {
                        dingshiPop.dismiss();
                    } else {
                        if(biguaPop != null && biguaPop.isShowing()) {
                            biguaPop.dismiss();
                        }
                        dingshiPop.showAtLocation(parent, Gravity.BOTTOM
                                | Gravity.LEFT, 0, btmHeight);
                        isBiguaMode=false;
                        // Switching from the bigua group resets the selection to fish-normal. With
                        // currModle 2 and currSelect 9, currModle and currSelect become 1,
                        // setWinSel(1, 1) sets VR mode 0, closes biguaPop and highlights fishNor,
                        // and VR mode 2 is then set.
                        if(currModle!=1){
                            currModle = 1;
                            if(currSelect!=1){
                                currSelect=1;
                                isShowXunhang(false);
                                setWinSel(currModle, currSelect);
                                scview.setVRMode(2);
                            }
                        }
                    }
                }
                break;
            case R.id.biguaImg://壁挂模式
                if(scview.isPlayingBest()){
                    if (biguaPop.isShowing()) {
                        // Mirrors the dingshi branch, but opens at x offset dingshiWidth;
                        // switching from the dingshi group selects button 7 and sets VR mode 7.
                        biguaPop.dismiss();
                    } else {
                        if(dingshiPop != null && dingshiPop.isShowing()) {
                            dingshiPop.dismiss();
                        }
                        biguaPop.showAtLocation(parent, Gravity.BOTTOM
                                | Gravity.LEFT, dingshiWidth, btmHeight);
                        isBiguaMode=true;
                        if(currModle!=2){
                            currModle = 2;
                            if(currSelect != 7){
                                isShowXunhang(false);
                                currSelect = 7 ;
                                setWinSel(currModle, currSelect);
                                scview.setVRMode(7);
                            }
                        }
                    }
                }
                break;
            case R.id.shuangzhanImg:
                // Every mode button below follows one pattern: nothing happens if it is already
                // selected or nothing is playing best; otherwise currSelect is stored, setWinSel
                // resets the VR mode to 0 and redraws the icons, and the button's own VR mode is
                // then set. Here selection 5 sends mode 5.
                if(currSelect!=5){
                    if(scview.isPlayingBest()){
                        currSelect = 5;
                        setWinSel(currModle, currSelect);
                        scview.setVRMode(5);
                        isShowXunhang(false);
                        // The popup closes after a choice only in portrait; in landscape it stays
                        // open at the right edge so the user can keep switching.
                        if(dingshiPop.isShowing() && !CommonPlayerActivity.isScreenOriatationLandscape(this)) {
                            dingshiPop.dismiss();
                        }
                    }
                }
                break;
            case R.id.danzhanImg:
                // Selection 3 sends VR mode 3.
                if(currSelect!=3){
                    if(scview.isPlayingBest()){
                        currSelect =3 ;
                        isShowXunhang(false);
                        setWinSel(currModle, currSelect);
                        scview.setVRMode(3);
                        if(dingshiPop.isShowing() && !CommonPlayerActivity.isScreenOriatationLandscape(this)) {
                            dingshiPop.dismiss();
                        }
                    }
                }
                break;
            case R.id.sipingImg:
                // Selection 4 sends VR mode 4, and this is the one branch that calls isShowXunhang
                // with true.
                if(currSelect!=4){
                    if(scview.isPlayingBest()){
                        currSelect =4 ;
                        setWinSel(currModle, currSelect);
                        scview.setVRMode(4);
                        isShowXunhang(true);
                        if(dingshiPop.isShowing()&&!CommonPlayerActivity.isScreenOriatationLandscape(this)) {
                            dingshiPop.dismiss();
                        }
                    }
                }
                break;
            case R.id.yuantongImg:
                // Selection 6 sends VR mode 6.
                if(currSelect !=6 ){
                    if(scview.isPlayingBest()) {
                        currSelect = 6;
                        setWinSel(currModle, currSelect);
                        scview.setVRMode(6);
                        isShowXunhang(false);
                        if (dingshiPop.isShowing() && !CommonPlayerActivity.isScreenOriatationLandscape(this)) {
                            dingshiPop.dismiss();
                        }
                    }
                }
                break;
            case R.id.vrsensor:
                // Selection 2 sends VR mode 1, not 2.
                if(currSelect!=2){
                    if(scview.isPlayingBest()){
                        currSelect =2 ;
                        isShowXunhang(false);
                        setWinSel(currModle, currSelect);
                        scview.setVRMode(1);
                        if(dingshiPop.isShowing()&&!CommonPlayerActivity.isScreenOriatationLandscape(this)) {
                            dingshiPop.dismiss();
                        }
                    }
                }
                break;
            case R.id.fishNor:
                // Selection 1 sends VR mode 2, the same mode the dingshi button and action use
                // when they reset to fish-normal.
                if(currSelect!=1){
                    if(scview.isPlayingBest()){
                        currSelect =1 ;
                        setWinSel(currModle, currSelect);
                        scview.setVRMode(2);
                        isShowXunhang(false);
                        if(dingshiPop.isShowing()&&!CommonPlayerActivity.isScreenOriatationLandscape(this)) {
                            dingshiPop.dismiss();
                        }
                    }
                }
                break;
            case R.id.popbigua:
                // Selection 7, the first bigua button, sends VR mode 7; this branch closes
                // biguaPop rather than dingshiPop.
                if(currSelect != 7){
                    if(scview.isPlayingBest()) {
                        if (currSelect != 7) {
                            currSelect = 7;
                            isShowXunhang(false);
                            setWinSel(currModle, currSelect);
                            scview.setVRMode(7);
                            if (biguaPop.isShowing() && !CommonPlayerActivity.isScreenOriatationLandscape(this)) {
                                biguaPop.dismiss();
                            }
                        }
                    }
                }
                break;
            case R.id.jiaozhengImg:
                // Selection 8 sends VR mode 8.
                if(currSelect!=8){
                    if(scview.isPlayingBest()){
                        currSelect =8;
                        isShowXunhang(false);
                        setWinSel(currModle, currSelect);
                        scview.setVRMode(8);
                        if(biguaPop.isShowing() && !CommonPlayerActivity.isScreenOriatationLandscape(this)) {
                            biguaPop.dismiss();
                        }
                    }
                }
                break;
            case R.id.guangjiaoImg:
                // Selection 9 sends VR mode 9.
                if(currSelect!=9){
                    if(scview.isPlayingBest()){
                        currSelect = 9;
                        setWinSel(currModle, currSelect);
                        isShowXunhang(false);
                        scview.setVRMode(9);
                        if(biguaPop.isShowing()&&!CommonPlayerActivity.isScreenOriatationLandscape(this)&&!CommonPlayerActivity.isScreenOriatationLandscape(this)) {
                            biguaPop.dismiss();
                        }
                    }
                }
                break;
            case R.id.banyuanImg:
                // Selection 10 sends VR mode 10.
                if(currSelect!=10){
                    if(scview.isPlayingBest()){
                        currSelect = 10;
                        setWinSel(currModle, currSelect);
                        isShowXunhang(false);
                        scview.setVRMode(10);
                        if(biguaPop.isShowing()&&!CommonPlayerActivity.isScreenOriatationLandscape(this)) {
                            biguaPop.dismiss();
                        }
                    }
                }
                break;
            case R.id.xunhangLin:
                if(scview.isPlayingBest()){
                    // The icon follows the boolean that setXunHang returns: false shows the normal
                    // icon and true shows the touched icon.
                    if(!scview.setXunHang()){
                        vrxunhang.setImageResource(R.drawable.xunhan_nor);
                    }else{
                        vrxunhang.setImageResource(R.drawable.xunhang_touch);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sets the "on" icon on the chosen dingshi button, 1 to 6, and the normal icon on the other
     * five.
     */
    private void topModleSel(int currSel){
        if(currSelect == 1){
            fishNor.setImageResource(R.drawable.icon_fishnor_on);
            shuangzhanImg.setImageResource(R.drawable.icon_vrshuangzhan_nor);
            danzhanImg.setImageResource(R.drawable.icon_vrdanzhan_nor);
            sipingImg.setImageResource(R.drawable.icon_vrsiping_nor);
            yuantongImg.setImageResource(R.drawable.icon_yuantong_nor);
            vSensorImg.setImageResource(R.drawable.icon_vrsensor_nor);
        }else if(currSelect == 2){
            vSensorImg.setImageResource(R.drawable.icon_vrsensor_on);
            fishNor.setImageResource(R.drawable.icon_fishnor_nor);
            shuangzhanImg.setImageResource(R.drawable.icon_vrshuangzhan_nor);
            danzhanImg.setImageResource(R.drawable.icon_vrdanzhan_nor);
            sipingImg.setImageResource(R.drawable.icon_vrsiping_nor);
            yuantongImg.setImageResource(R.drawable.icon_yuantong_nor);
        }else if(currSelect == 3){
            vSensorImg.setImageResource(R.drawable.icon_vrsensor_nor);
            fishNor.setImageResource(R.drawable.icon_fishnor_nor);
            shuangzhanImg.setImageResource(R.drawable.icon_vrshuangzhan_nor);
            danzhanImg.setImageResource(R.drawable.icon_vrdanzhan_on);
            sipingImg.setImageResource(R.drawable.icon_vrsiping_nor);
            yuantongImg.setImageResource(R.drawable.icon_yuantong_nor);
        }else if(currSel == 4){
            vSensorImg.setImageResource(R.drawable.icon_vrsensor_nor);
            fishNor.setImageResource(R.drawable.icon_fishnor_nor);
            shuangzhanImg.setImageResource(R.drawable.icon_vrshuangzhan_nor);
            danzhanImg.setImageResource(R.drawable.icon_vrdanzhan_nor);
            sipingImg.setImageResource(R.drawable.icon_vrsiping_on);
            yuantongImg.setImageResource(R.drawable.icon_yuantong_nor);
        }else if(currSel == 5){
            vSensorImg.setImageResource(R.drawable.icon_vrsensor_nor);
            fishNor.setImageResource(R.drawable.icon_fishnor_nor);
            shuangzhanImg.setImageResource(R.drawable.icon_vrshuangzhan_on);
            danzhanImg.setImageResource(R.drawable.icon_vrdanzhan_nor);
            sipingImg.setImageResource(R.drawable.icon_vrsiping_nor);
            yuantongImg.setImageResource(R.drawable.icon_yuantong_nor);
        }else if(currSel == 6){
            vSensorImg.setImageResource(R.drawable.icon_vrsensor_nor);
            fishNor.setImageResource(R.drawable.icon_fishnor_nor);
            shuangzhanImg.setImageResource(R.drawable.icon_vrshuangzhan_nor);
            danzhanImg.setImageResource(R.drawable.icon_vrdanzhan_nor);
            sipingImg.setImageResource(R.drawable.icon_vrsiping_nor);
            yuantongImg.setImageResource(R.drawable.icon_yuantong_on);
        }
    }

    /**
     * Sets the "on" icon on one of the four bigua buttons, 7 to 10, and the normal icon on the
     * other three; any other value leaves all four unchanged.
     */
    private void biguaModleSel(int currSel){
        if(currSel == 7){
            jiaozhengImg.setImageResource(R.drawable.icon_vrjiaozheng_nor);
            popbigua.setImageResource(R.drawable.icon_bigua_on);
            guangjiaoImg.setImageResource(R.drawable.icon_guangjiao_nor);
            banyuanImg.setImageResource(R.drawable.icon_banyuan_nor);
        }else if(currSel == 8){
            jiaozhengImg.setImageResource(R.drawable.icon_vrjiaozheng_on);
            popbigua.setImageResource(R.drawable.icon_bigua_nor);
            guangjiaoImg.setImageResource(R.drawable.icon_guangjiao_nor);
            banyuanImg.setImageResource(R.drawable.icon_banyuan_nor);
        }else if(currSel == 9){
            jiaozhengImg.setImageResource(R.drawable.icon_vrjiaozheng_nor);
            popbigua.setImageResource(R.drawable.icon_bigua_nor);
            guangjiaoImg.setImageResource(R.drawable.icon_guangjiao_on);
            banyuanImg.setImageResource(R.drawable.icon_banyuan_nor);
        }else if(currSel == 10){
            jiaozhengImg.setImageResource(R.drawable.icon_vrjiaozheng_nor);
            popbigua.setImageResource(R.drawable.icon_bigua_nor);
            guangjiaoImg.setImageResource(R.drawable.icon_guangjiao_nor);
            banyuanImg.setImageResource(R.drawable.icon_banyuan_on);
        }
    }

    public void isShowXunhang(boolean show){
        xunhangLin.setVisibility(View.GONE);//巡航入口始终隐藏
    }

    /**
     * The parameter currModle hides the field of the same name. While playing, it first sets VR
     * mode 0, so callers must set the real mode afterwards; it then shades the active group button
     * #efefef and the other one white, closes the other group's popup and redraws that group's
     * icons.
     */
    private void setWinSel(int currModle,int currSel){
        if(scview.isPlayingBest()){
            scview.setVRMode(0);
            if(currModle == 1){
                dingshiLin.setBackgroundColor(Color.parseColor("#efefef"));
                biguaLin.setBackgroundColor(Color.parseColor("#ffffff"));
                if(biguaPop.isShowing()) {
                    biguaPop.dismiss();
                }
                topModleSel(currSel);
            }else if(currModle == 2){
                dingshiLin.setBackgroundColor(Color.parseColor("#ffffff"));
                biguaLin.setBackgroundColor(Color.parseColor("#efefef"));
                if(dingshiPop.isShowing()) {
                    dingshiPop.dismiss();
                }
                biguaModleSel(currSel);
            }
        }else{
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
     * 日期
     */
    DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker datePicker, int year, int month,
                              int dayOfMonth) {
            // The new Calendar carries today's time of day with the picked date, and
            // Calendar.equals compares the exact time value and settings, so the check is against
            // the player calendar as a whole, not just its date.
            Calendar cn = Calendar.getInstance();
            cn.set(year, month, dayOfMonth);
            Calendar c = scview.getPlayerCalendar();
            if (cn.equals(c)) {// 相同
            } else {// 前后两次日期不同
                // The picked date is written into the calendar returned by getPlayerCalendar,
                // which keeps that calendar's time of day; the object then becomes cn and moves
                // the scale, the player and the label together. A null player calendar ignores the
                // pick.
                if (c != null) {
                    c.set(year, month, dayOfMonth);
                    PlaybackActivity.this.cn = c;
                    scale.setCalendar(c, false);
                    scview.backplayTimeChanged(c);// 设置播放时间
                    setTime(c);
                }

            }
        }
    };

    @Override
    public String getSystemServiceName(Class<?> serviceClass) {
        return super.getSystemServiceName(serviceClass);
    }

    /**
     * @param day 0 为前一天 1 为后一天
     *
     */
    private void changPlayBackDay(int day) {
        // With a lenient Calendar, out-of-range days roll over: day 1 minus one becomes day 0,
        // the last day of the previous month, and day 31 plus one becomes day 1 of the next month.
        final int dayOfMonth = cn.get(Calendar.DAY_OF_MONTH);
        // Example: cn on day 15 with day 0 becomes day 14, and with day 1 becomes day 16.
        int newDay;
        if (day == 0) {
            newDay = dayOfMonth - 1;
        } else {
            newDay = dayOfMonth + 1;
        }
        cn.set(Calendar.DAY_OF_MONTH, newDay);
        // Order matters: the scale is moved first, then the player is told the new playback time,
        // then cn is printed to the label.
        scale.setCalendar(cn, false);
        scview.backplayTimeChanged(cn);// 设置播放时间
        setTime(cn);
        LogUtil.e("changPlayBackDay------cn2",formatDate(cn.getTime()));
    }

    private static String formatDate(Date date) {
        // A new SimpleDateFormat is built on each call, because instances of that class must not
        // be shared between threads; the output is a four-digit year, then the month and day as
        // two digits each.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(date);
    }

    @Override
    public void onValueChange(float value) {

    }

    /**
     * 当手指在滚动条上离开
     *
     **/
    @Override
    public void onValueChangeEnd(Calendar mCalendar) {
        if(scview != null){
            if(mCalendar != null){
                long t = mCalendar.getTimeInMillis();
                List<TVideoFile> ts = scview.getChooseBackplayRecordTime();
                // A null or empty segment list skips both bound checks, so the seek goes ahead
                // unchecked.
                if(ts != null && ts.size() > 0){
                    int len = ts.size();
                    if(ts.get(0).startTime != null){
                        long tStart = ts.get(0).startTime.getTimeInMillis();
                        if( t < tStart ){
                            LogUtil.debugLog("skipTime##tagplayback##onValueChangeEnd skip < start");
                            scale.setCalendar(scview.getBackPlayNowTime(), false);
                            return;
                        }
                    }
                    if(ts.get(len-1).endTime != null){
                        long tStart = ts.get(len-1).endTime.getTimeInMillis();
                        if( t > tStart ){
                            LogUtil.debugLog("skipTime##tagplayback##onValueChangeEnd skip > start");
                            scale.setCalendar(scview.getBackPlayNowTime(), false);
                            return;
                        }
                    }
                }
            }
            scview.getBackPlayNowTime();
            LogUtil.debugLog("skipTime##tag##playback##onValueChangeEnd skip = %s",
                    DateFormat.getDateTimeInstance().format(new Date(mCalendar.getTimeInMillis())));
            // After seeking, cn becomes the scale's own Calendar object and the date label follows
            // it, so dragging across midnight also changes the shown day.
            scview.skipTime(mCalendar);
            cn = mCalendar;
            setTime(cn);
        }
    }

    @Override
    public void queryRecordTimeResult(final List<TVideoFile> tVideoFiles, int ID) {
        if (tVideoFiles != null) {
            recordTimes.put(ID, tVideoFiles);
            LogUtil.debugLog("playback## player length is %d", recordTimes.size());
            // Only the currently chosen screen updates the timeline; lists for other IDs are just
            // cached, ready for onConfigurationChanged to read back.
            if(ID == scview.getChooseID()){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.debugLog("playback## time length is %d", tVideoFiles.size());
                        scale.setTimeData(tVideoFiles);//获取录像时间的片段-即是将数据传进物理尺中
                        scale.invalidate();
                        //返回当前的回归日期
                        LogUtil.debugLog("playback##nowPlayTime scalepanel##drawtimetext 8888888888 time = %s", DateFormat.getDateTimeInstance().format(new Date(scview.getNowPlayCalender().getTimeInMillis())));
                        // Unlike nowPlayTime, this call passes true to setCalendar, and cn and the
                        // label also move to the player's current time.
                        scale.setCalendar(scview.getNowPlayCalender(), true);
                        cn = scview.getNowPlayCalender();
                        setTime(cn);
                    }
                });
            }
        }
    }

    /**
     * @param mCalendar 当前播放日历时间
     */
    @Override
    public void nowPlayTime(int ID, Calendar mCalendar) {
        if(scale != null && scview != null){
            if(scview.getChooseID() == ID){
                if(mCalendar != null){
                    LogUtil.debugLog("playback##nowPlayTime scalepanel##drawtimetext 7777777777777 time = %s", DateFormat.getDateTimeInstance().format(new Date(mCalendar.getTimeInMillis())));
                    scale.setCalendar(mCalendar, false);
                }
            }
        }
    }

    @Override
    public void clickAddView(Intent showChanneListIntent,
                             int currentChooseStreamtype) {
        scview.backplayTimeChanged(cn);
    }

    /**
     * A null list is ignored; otherwise the player gets the list and starts playing it.
     */
    public void StartPlayBack(List<ChooseItem> list) {
        if (list != null) {
            scview.setContentDataAndPlay(list);
        }
    }

    @Override
    public void chooseScreenChanged(int stream) {
        if (scview != null) {
            if(scview.isRecording()){
                recording_tag.setVisibility(View.VISIBLE);
            }else{
                recording_tag.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void screenNumberChanged(int number) {

    }

    @Override
    public void playFaild() {
        recording_tag.setVisibility(View.GONE);
        scale.setTimeData(null);//清空物理尺中的录像时间片段
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        scale.setCalendar(c, false);
        scale.invalidate();
        dissmissPop();
    }

    @Override
    public void reConnectStatus(boolean isCanReConnect) {
        if(!scview.isChoosePlaying()){
            recording_tag.setVisibility(View.GONE);
            scale.setTimeData(null);//清空物理尺中的录像时间片段
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(System.currentTimeMillis());
            scale.setCalendar(c, false);
            scale.invalidate();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Settings.System.ACCELEROMETER_ROTATION is 1 when auto-rotate is on; if the setting
        // cannot be read, the exception is caught and no layout change is made beyond what super
        // already did.
        try {
            int screenchange = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
            LogUtil.e("screenchangescreenchange==",String.valueOf(screenchange));
            if (screenchange == 1) {//系统是否开启了自动旋转
                // Portrait restores the title, the bottom bar and the window chrome, then redraws
                // the scale from the cached segments of the chosen ID, since the cache is where
                // those segments survive a rotation.
                if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {//如果当前是竖屏
                    dissmissPop();
                    titleView.setVisibility(View.VISIBLE);
                    btmLin.setVisibility(View.VISIBLE);
                    full(false);
                    List<TVideoFile> tVideoFiles = recordTimes.get(scview.getChooseID());
                    if (tVideoFiles != null && tVideoFiles.size() != 0) {
                        scale.setTimeData(tVideoFiles);//获取录像时间的片段-即是将数据传进物理尺中
                        scale.invalidate();
                        scale.setCalendar(scview.getNowPlayCalender(), true);
                        cn = scview.getNowPlayCalender();
                        setTime(cn);
                    }

                }

                // Landscape hides the title and bottom bar, goes full screen and, while playing,
                // reopens the popup that isBiguaMode selects against the right edge; this is where
                // the popups stay open after each choice.
                if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {//如果当前是横屏
                    dissmissPop();
                    titleView.setVisibility(View.GONE);
                    btmLin.setVisibility(View.GONE);
                    full(true);
                    if(scview.isPlayingBest()){
                        if(isBiguaMode){
                            biguaPop.showAtLocation(parent, Gravity.RIGHT, 0, 0);
                            // A group switch runs here only when currModle disagrees with
                            // isBiguaMode; with the same trace as the bigua button, currSelect
                            // becomes 7 and VR mode 7 is set.
                            if(currModle!=2){
                                currModle = 2;
                                if(currSelect != 7){
                                    isShowXunhang(false);
                                    currSelect = 7 ;
                                    setWinSel(currModle, currSelect);
                                    scview.setVRMode(7);
                                }
                            }
                        }else{
                            dingshiPop.showAtLocation(parent, Gravity.RIGHT, 0, 0);
                            if(currModle!=1){
                                currModle = 1;
                                if(currSelect!=1){
                                    currSelect=1;
                                    isShowXunhang(false);
                                    setWinSel(currModle, currSelect);
                                    scview.setVRMode(2);
                                }
                            }
                        }
                    }else{
                        dissmissPop();
                    }
                }
                // The player is told about the orientation change after the popups and flags are
                // set, whether or not anything is playing.
                scview.vrHvChange();
            }else{
                // With auto-rotate off, the portrait layout is forced whatever orientation is
                // reported.
                dissmissPop();
                titleView.setVisibility(View.VISIBLE);
                btmLin.setVisibility(View.VISIBLE);
                full(false);
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets or clears FLAG_FULLSCREEN on the window; landscape turns it on and portrait turns it
     * off.
     */
    private void full(boolean enable) {
        if (enable) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Safe to call before the popups exist, because each one is null-checked.
     */
    private void dissmissPop() {
        if(dingshiPop != null && dingshiPop.isShowing()) {
            dingshiPop.dismiss();
        }
        if(biguaPop != null && biguaPop.isShowing()) {
            biguaPop.dismiss();
        }
        // The final setWinSel with selection 0 also sets VR mode 0 while playing, so closing the
        // popups this way resets the view mode as well as the icons.
        setWinSel(currModle,0);
    }

    /**
     * A DatePickerDialog that opens with the soft keyboard hidden; its onStop is overridden
     * without calling super, so the base class's stop handling does not run.
     */
    class MyDatePickerDialog extends DatePickerDialog {

        MyDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear,
                           int dayOfMonth) {
            super(context, callBack, year, monthOfYear, dayOfMonth);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }

        @Override
        protected void onStop() {
        }

    }


    @Override
    public void action(Intent intent) {
        if (intent != null) {
            final String actionStr = intent.getAction();
            if ("longse.screenview.PlayerStatusBroadcastReceiver"
                    .equals(actionStr)) {
                final int action = intent
                        .getIntExtra(
                                "longse.screenview.playerStatusBroadcastReceiverIntentAction",
                                -1);
                final int position = intent
                        .getIntExtra(
                                "longse.screenview.PlayerStatusBroadcastReceiverIntentScreenPosition",
                                -1);
                int result = intent
                        .getIntExtra(
                                "longse.screenview.playerStatusBroadcastReceiverIntentResult",
                                -1);
                int type = intent.getIntExtra(
                        "deviceplayeraction", -1);
                // Type 3 with result 0 resets the selection to fish-normal and syncs the recording
                // tag; currModle and isBiguaMode are not changed.
                if (type == 3) {
                    if (result == 0) {
                        currSelect =1 ;
                        setWinSel(currModle, currSelect);
                        scview.setVRMode(2);
                        isShowXunhang(false);
                        setWinSel(currModle, currSelect);
                        if(scview != null){
                            if(scview.isRecording()){
                                recording_tag.setVisibility(View.VISIBLE);
                            }else{
                                recording_tag.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            } else if("longse.action.PreviewActivity".equals(actionStr)) {
                LogUtil.debugLog("PrewVideo##onReceive intent = " + intent.toString());
                final int action = intent
                        .getIntExtra(
                                "longse.screenview.playerStatusBroadcastReceiverIntentAction",
                                -1);
                final int position = intent
                        .getIntExtra(
                                "longse.screenview.PlayerStatusBroadcastReceiverIntentScreenPosition",
                                -1);
                int result = intent
                        .getIntExtra(
                                "longse.screenview.playerStatusBroadcastReceiverIntentResult",
                                -1);
                int type = intent.getIntExtra(
                        "deviceplayeraction", -1);
                // A stream change only logs the stream id.
                if (type == FrameLayoutScreenView.CHANGED_STREAM_MODE) {
                    if (result == 0) {
                        int stream = intent.getIntExtra(
                                "longse.frame.screenview.streamidkey", -1);
                        LogUtil.debugLog("prewvideo deviceplayer##changedstr 000 stream = %d", stream);
                    }
                }
            } else if("longse.action.CHANGED_DEVICE_ACCOUNT_INFO_DIALOG".equals(actionStr)){
                // All screens are closed before the dialog opens, so playback stops while the user
                // re-enters the account.
                if(scview != null){
                    scview.closeAllScreen();
                }
                int ID = intent.getIntExtra("player_id", -1);//通道ID
                final String deviceId = intent.getStringExtra("player_deviceid");
                String deviceName = intent.getStringExtra("player_devicename");
                int type = intent.getIntExtra("player_action", -1);
                if(type == DevicePlayer.SHOW_CHANGED_ACCOUNT_DIALOG){//设备密码错误
                    // The dialog is created once, with this activity as its complete listener, so
                    // its button reaches the complete branch of onClick, which reads the channel
                    // ID back with getID.
                    if(changedDeviceAccountDialog == null){
                        changedDeviceAccountDialog = new ChangedDeviceAccoutInfoDialog(this);
                        changedDeviceAccountDialog.setCompleteOnClickListener(this);
                    }
                    // While the dialog is already showing, a second request is ignored and does
                    // not overwrite its title, ID or device id.
                    if(!changedDeviceAccountDialog.isShowing()){
                        changedDeviceAccountDialog.setTitle(getString(R.string.changed_account_dialog, deviceName, deviceId));
                        changedDeviceAccountDialog.setID(ID);
                        changedDeviceAccountDialog.setDeviceId(deviceId);
                        changedDeviceAccountDialog.show();
                    }
                }
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Reconnects and re-enables preview each time the activity returns to the foreground,
        // undoing what onPause does.
        scview.reConnect();
        scview.setPreView(true);
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Every screen is closed and preview is turned off whenever the activity leaves the
        // foreground, so playback does not run in the background.
        if(scview != null){
            scview.closeAllScreen();
            scview.setPreView(false);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Repeats the onPause cleanup so the player is closed even on paths where onPause did not
        // run.
        if(scview != null){
            scview.closeAllScreen();
            scview.setPreView(false);
        }
    }
}
