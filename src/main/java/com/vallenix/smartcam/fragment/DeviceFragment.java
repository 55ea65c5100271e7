/*
 * Shows the signed-in user's cameras one group at a time in a grid, with a popup list for choosing
 * the group, pull-to-refresh, and shake-to-find for devices on the local network. On first view
 * creation, groups and the device map are filled from the local cache through DeviceGroupManager,
 * and then both are requested again. The replies come back as broadcasts to action(), where
 * getGroupAndDev and getNum count the two replies so the spinner and progress dialog stop only
 * once both have arrived. showGroupDevice copies one group's devices from groupDevice into
 * deviceDatas, the list behind the grid adapter, and records nowShowGroup so that a reload keeps
 * the same group on screen. An accelerometer shake, listened for only while the tab is visible and
 * resumed, starts a background thread that vibrates, asks the native layer for local devices as
 * JSON, and hands the parsed list and a SEARCHOVER message to a main-looper handler that updates
 * the banner.
 */
package com.vallenix.smartcam.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.os.Vibrator;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.adapter.DeviceAdapter;
import com.vallenix.smartcam.adapter.DeviceGroupPopupWindowAdapter;
import com.vallenix.smartcam.base.BaseFragment;
import com.vallenix.smartcam.base.Contsts;
import com.vallenix.smartcam.bean.CateItem;
import com.vallenix.smartcam.bean.DeviceItem;
import com.vallenix.smartcam.bean.LocalDevice;
import com.vallenix.smartcam.managers.DeviceGroupManager;
import com.vallenix.smartcam.managers.DeviceNativeManager;
import com.vallenix.smartcam.ui.ChooseTypeSettingWifiActivity;
import com.vallenix.smartcam.ui.CommonPlayerActivity;
import com.vallenix.smartcam.ui.MainActivity;
import com.vallenix.smartcam.ui.SearchActivity;
import com.vallenix.smartcam.ui.SearchResultActivity;
import com.vallenix.smartcam.utils.LogUtil;
import com.vallenix.smartcam.utils.ToastUtils;
import com.vallenix.smartcam.view.DeviceFragmentLinearLayout;
import com.vallenix.smartcam.view.TitleView;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceFragment extends BaseFragment implements SensorEventListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Message code used by the shake thread and checked in MyHandler; only the match between these
     * two uses matters.
     */
    private static final int SEARCHOVER = 2017_03_28;
    private TitleView titleView;
    /**
     * Set by a cast in onAttach, so the host activity must be a MainActivity or attaching throws
     * ClassCastException.
     */
    private MainActivity context;
    private GridView deviceGroup;
    /**
     * This instance is handed to DeviceAdapter, so it is changed in place with clear and addAll
     * and never replaced; each change is followed by notifyDataSetChanged.
     */
    private List<DeviceItem> deviceDatas = new ArrayList<>();
    private DeviceAdapter adapter;
    /**
     * Mirrors the user-visible hint; onResume and onSensorChanged use it to decide whether shake
     * detection runs.
     */
    protected boolean isVisible;
    private PopupWindow deviceGroupMenu;
    private ListView deviceGroupListView;
    private DeviceGroupPopupWindowAdapter deviceGroupPopupWindowAdapter;
    /**
     * Devices keyed by group id, from the local cache or the device-list reply; the search button
     * flattens all of its values into one list.
     */
    private Map<String, List<DeviceItem>> groupDevice = new HashMap<>();
    /**
     * Groups shown in the popup, shared with DeviceGroupPopupWindowAdapter, so it too is only
     * mutated in place.
     */
    private List<CateItem> datas = new ArrayList<>();
    private TextView groupName;
    private TextView findDevice;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * True while a combined group and device fetch is outstanding; onRefresh refuses to start a
     * second one meanwhile.
     */
    private boolean getGroupAndDev = false;
    /**
     * Replies counted in the current fetch; for example, the group reply makes it 1, the device
     * reply makes it 2, and at 2 the wrap-up runs and both fields reset.
     */
    private int getNum = 0;

    private View menu;

    private boolean itRunOnCreateView = false;//控制是否为第一次执行onCreateView
    /**
     * Group whose devices fill the grid; it outlives view recreation so onCreateView can restore
     * the title, and showGroupDevice skips a group with the same id.
     */
    private CateItem nowShowGroup = null;

    @Override
    public void onAttach(Activity activity) {
        this.context = (MainActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // No parent is passed, so the layout_* attributes on the layout's root are not applied.
        View view = inflater.inflate(R.layout.device_fragment, null);
        // Returning false lets the touch continue to other handlers; the listener only closes an
        // open group popup.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                //dismiss PopupWindow as  outer touch
                if (deviceGroupMenu != null && deviceGroupMenu.isShowing()) {
                    deviceGroupMenu.dismiss();
                }
                return false;
            }
        });

        initWedget(view);
        DeviceFragmentLinearLayout pagePress = (DeviceFragmentLinearLayout) view.findViewById(R.id.page_press);
        // Presses reported by the page layout are a second path for closing the group popup.
        pagePress.setPageOnTouchListener(new DeviceFragmentLinearLayout.PageOnTouch() {
            @Override
            public void onPressed(LinearLayout view, MotionEvent ev) {
                if (deviceGroupMenu != null && deviceGroupMenu.isShowing()) {
                    deviceGroupMenu.dismiss();
                }
            }
        });
        // A fresh adapter is built each time the view is created, but over the same deviceDatas,
        // so the loaded devices reappear without a reload.
        adapter = new DeviceAdapter(getActivity(), deviceDatas);
        deviceGroup.setAdapter(adapter);

        // Loading happens on the first view creation only; later recreations reuse datas,
        // groupDevice and nowShowGroup held in fields.
        if (!itRunOnCreateView){
            getGroupAndDevice();
            itRunOnCreateView = true;
        }

        // groupName is a new TextView after recreation, so the remembered group's title is set
        // again here.
        if (nowShowGroup != null){
            groupName.setText(nowShowGroup.getCateName());
            LogUtil.debugLog("setGroupName name = %s , 11111", nowShowGroup.getCateName());
        }

        // These are fetched only after initWedget; until then listenShake returns early and the
        // shake thread cannot vibrate.
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted so the notify runs later on the UI thread, not inside onResume itself.
        if (adapter != null && deviceGroup != null) {
            deviceGroup.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
        // Registers for shakes if the tab is currently marked visible; otherwise this unregisters.
        listenShake(isVisible);

    }

    /**
     * Shake search listens to the accelerometer only while this tab is the one shown and resumed.
     */
    private void listenShake(boolean on) {
        // sensorManager stays null until onCreateView, and setUserVisibleHint can run before that.
        if (sensorManager == null) {
            return;
        }
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Without an accelerometer, or when off, the listener is just unregistered.
        if (on && accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        } else {
            sensorManager.unregisterListener(this);
        }
    }

    /**
     * 回到页面前台时执行
     */
    @Override
    public void onShow() {
        super.onShow();
        LogUtil.e("JNI=======","onShowonShow");
        // Contsts.isLogin is a shared sign-in flag; while signed in, the fragment re-registers
        // with the native layer each time it is shown.
        if (Contsts.isLogin) {
            DeviceNativeManager.getInstance().RegisterToJni();

        } else {
            //退出登录后 执行此操作 否则显示上次登录的设备
            datas.clear();
            deviceDatas.clear();
            // Both adapters exist only after the view is built; before that, emptying the lists is
            // enough because adapters created later read these same lists.
            if (deviceGroupPopupWindowAdapter != null && adapter != null) {
                deviceGroupPopupWindowAdapter.notifyDataSetChanged();
                adapter.notifyDataSetChanged();
            }


        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops accelerometer updates in the background; onResume registers again when the tab is
        // visible.
        listenShake(false);
    }

    /**
     * Cache first, then network: cached groups and devices fill the UI at once, then both requests
     * go out and their replies reach action(). It relies on deviceGroupPopupWindowAdapter, which
     * initWedget creates through initPopupWindow.
     */
    private void getGroupAndDevice(){
        if (Contsts.isLogin){
            getGroupAndDev = true;
            // Starts this fetch's reply count from zero, so it finishes when both replies have
            // been counted.
            getNum = 0;


            List<CateItem> cateItems = DeviceGroupManager.getInstance().getDeviceGroupListFromLocale();
            if (cateItems != null){
                datas.clear();
                datas.addAll(cateItems);
                deviceGroupPopupWindowAdapter.notifyDataSetChanged();
            }


            Map<String, List<DeviceItem>> maps = DeviceGroupManager.getInstance().getDeviceInfoLocale();
            if (maps != null){
                groupDevice.clear();
                groupDevice.putAll(maps);
            }

            // With cached groups, the first one is shown at once; with none, a progress dialog
            // covers the wait and is dismissed in action() when both replies arrive or either one
            // fails.
            if (datas != null && datas.size() > 0){
                showGroupDevice(datas.get(0));
                deviceGroup.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }else {
                showProgressDialog();
            }



            // The action strings are the broadcast names the replies come back under, and they
            // must match the comparisons in action().
            DeviceGroupManager.getInstance().getDeviceGroupList("com.longse.acesmart.getdevicegrouplistaction");
            DeviceGroupManager.getInstance().getDeviceList("http://www.camhost.example/vrp/device/getVRDevices","com.longse.acesmart.getdevicelistaction");

        }
    }

    @Override
    public void onRefresh() {
        // A fetch already running will stop the spinner itself, so a second pull does nothing
        // until it ends.
        if (!getGroupAndDev){
            swipeRefreshLayout.setRefreshing(true);

            getGroupAndDev = true;
            getNum = 0;
            DeviceGroupManager.getInstance().getDeviceGroupList("com.longse.acesmart.getdevicegrouplistaction");
            DeviceGroupManager.getInstance().getDeviceList("http://www.camhost.example/vrp/device/getVRDevices","com.longse.acesmart.getdevicelistaction");
        }
    }

    private void initWedget(View view) {
        setTitleView(view);

        view.findViewById(R.id.deviceSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // groupDevice is assigned at declaration; a device stored under several group keys
                // is passed to the search screen once per key.
                if (groupDevice != null){


                    List<DeviceItem> deviceItems = new ArrayList<>();
                    for (Map.Entry<String, List<DeviceItem>> e:groupDevice.entrySet()) {
                        deviceItems.addAll(e.getValue());
                    }
                    SearchActivity.startActivityThis(getActivity(),deviceItems);
                }

            }
        });
        deviceGroup = (GridView) view.findViewById(R.id.groupDevice);
        deviceGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes deviceDatas directly because the grid adapter is built over
                // that list.
                if (deviceDatas.get(position) != null) {
                    // Only a status of 1 opens the player; any other value shows the offline
                    // toast.
                    if (deviceDatas.get(position).getDevice_status() == 1) {
                        LocalDevice d = deviceDatas.get(position).device2LocalDevice();
                        if (d != null) {
                            d.setType(35);//默认35

                            CommonPlayerActivity.starter(getActivity(),d,deviceDatas.get(position).getDevice_name());
                        }
                    } else {
                        Toast.makeText(getActivity(), R.string.device_offline, Toast.LENGTH_SHORT).show();
                    }
                }
            }

        });
        // The GridView shows this view whenever the adapter reports zero items, for example for a
        // group with no devices.
        deviceGroup.setEmptyView(view.findViewById(R.id.emptry));

        // The fragment itself handles pulls through onRefresh.
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.grid_swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(this);

        view.findViewById(R.id.add_device).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), ChooseTypeSettingWifiActivity.class);
                startActivity(i);
            }
        });
        groupName = (TextView) view.findViewById(R.id.groupname);
        menu = view.findViewById(R.id.menu);
        menu.findViewById(R.id.at_home_mode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        menu.findViewById(R.id.outside_mode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Cancel hides the mode menu and puts back the title's normal middle icon.
        menu.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.setVisibility(View.GONE);
                titleView.setMidleDrawable(R.drawable.btn_nor_3x);
            }
        });

        findDevice = (TextView) view.findViewById(R.id.findDevice);
        // Bound to the main looper, so runnables and messages posted from the shake thread run on
        // the UI thread.
        handler = new MyHandler(Looper.getMainLooper());
        // Must run before getGroupAndDevice in onCreateView, which notifies the popup adapter
        // created here.
        initPopupWindow();
        searchNarrow = (TextView) view.findViewById(R.id.searchNarrow);

        searchIcon = (ImageView) view.findViewById(R.id.ace_shake_icon);
        shakeRel = (RelativeLayout) view.findViewById(R.id.shakeRel);
        shakeRel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                System.out.println("searchs size is :::::::" + searchs.size());
                // Opens the results only when something was found. A copy goes into the bundle,
                // because the list is cleared right after (an in-process reader of the intent
                // would otherwise see it empty).
                if (searchs.size() >= 1) {
                    // Puts the banner back into its shake prompt before the results screen opens.
                    searchStatus(false);

                    Intent i = new Intent(context, SearchResultActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("searchs", new ArrayList<LocalDevice>(searchs));
                    i.putExtras(bundle);
                    context.startActivity(i);
                    searchs.clear();
                }

            }
        });

    }

    /**
     * Assigned in onCreateView; null until then, which listenShake checks.
     */
    private SensorManager sensorManager = null;
    private MyHandler handler;
    private Vibrator vibrator = null;
    /**
     * Set when a shake is detected and cleared on the main thread about 1100 ms later, so shakes
     * in between are ignored.
     */
    private boolean isShake = false;
    /**
     * onSensorChanged ignores events for 2000 ms after this time; the shake thread sets it at
     * detection and again after its pauses.
     */
    private long timeMills = 0;
    private ImageView searchIcon;
    private TextView searchNarrow;
    private RelativeLayout shakeRel;
    /**
     * Result of the latest shake search; the shake thread swaps in a new list on the main thread
     * and the banner click empties it.
     */
    private List<LocalDevice> searchs = new ArrayList<>();

    /**
     * Receives SEARCHOVER on the main thread; any other message code is ignored.
     */
    class MyHandler extends Handler {
        private MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SEARCHOVER:
                    // An empty result resets the banner and shows a no-device toast; otherwise the
                    // banner shows the number found.
                    if (searchs.size() < 1) {
                        searchStatus(false);
                        ToastUtils.showToast(context, context.getResources().getString(R.string.findnodevice), Toast.LENGTH_SHORT);
                    } else {
                        searchStatus(true);
                    }
                    break;
            }
        }
    }

    /**
     * true shows the found count with the announce icon and arrow; false shows the shake prompt
     * and hides the arrow.
     */
    private void searchStatus(boolean status) {
        if (status) {// searched
            // R.string.find is formatted with the current size of searchs.
            findDevice.setText(getString(R.string.find, searchs.size()));
            searchIcon.setImageResource(R.drawable.ace_search_anouce);
            searchNarrow.setVisibility(View.VISIBLE);
        } else {// shaking
            findDevice.setText(getString(R.string.shakefind));
            searchIcon.setImageResource(R.drawable.ace_search_shake);
            searchNarrow.setVisibility(View.GONE);
        }

    }

    private void initPopupWindow(){
        // The popup is sized to its content and filled with a list of groups.
        deviceGroupMenu = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View v = View.inflate(getActivity(), R.layout.device_group_popupwindow_layout, null);
        deviceGroupMenu.setContentView(v);
        deviceGroupMenu.setOutsideTouchable(true);
        deviceGroupListView = (ListView) v.findViewById(R.id.popup_menu);
        // Built over datas, so group changes show after notifyDataSetChanged.
        deviceGroupPopupWindowAdapter = new DeviceGroupPopupWindowAdapter(getActivity(), datas);
        deviceGroupListView.setAdapter(deviceGroupPopupWindowAdapter);

        deviceGroupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Checks the position against datas in case the list shrank before the click was
                // handled.
                if (datas != null && datas.size() > position){
                    showGroupDevice(datas.get(position));
                    deviceGroup.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                    deviceGroupMenu.dismiss();
                }

            }
        });
    }

    @SuppressLint("NewApi")
    private void popupWindowShow(){
        // With no groups, a toast appears instead of an empty popup.
        if (datas == null ||datas.size() == 0){
            Toast.makeText(getActivity(),R.string.no_group,Toast.LENGTH_SHORT).show();
        }else {
            // The showAsDropDown overload that takes a gravity exists from API 19; older versions
            // place the popup with showAtLocation below the title's left button.
            if(Build.VERSION.SDK_INT>=19){
                deviceGroupMenu.showAsDropDown(titleView.getLeftButton(), 13, -30,Gravity.TOP | Gravity.LEFT);
            }else{
                // The y offset is the left button's bottom edge plus 45 pixels.
                deviceGroupMenu.showAtLocation(titleView.getLeftButton(), Gravity.TOP | Gravity.LEFT, 13, titleView.getLeftButton().getBottom() + 45);
            }


        }
    }

    private void setTitleView(View view) {

        titleView = (TitleView) view.findViewById(R.id.device_frg_title);
        titleView.setTitleLeftDrawable(R.drawable.icon_dropdown_nor);
        titleView.setTitle(R.string.tab_device);
        titleView.setRightImg(R.drawable.icon_addto_nor);
        titleView.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), ChooseTypeSettingWifiActivity.class);
                startActivity(i);
            }
        });
        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The left button toggles the popup and builds it first if it does not exist yet.
                if (deviceGroupMenu == null){
                    initPopupWindow();
                    popupWindowShow();
                }else {
                    if (deviceGroupMenu.isShowing()){
                        deviceGroupMenu.dismiss();
                    }else {
                        popupWindowShow();
                    }
                }
            }

        });
    }

    @Override
    public void onHide() {
        super.onHide();
        // Leaving the tab closes the group popup so it does not stay over another tab.
        if (deviceGroupMenu != null && deviceGroupMenu.isShowing()){
            deviceGroupMenu.dismiss();
        }
    }

    /**
     * Puts cate's devices into the grid, unless cate has the same id as nowShowGroup; callers
     * clear nowShowGroup to force a redraw. First it stamps every device with its group's name by
     * matching map keys to ids in datas. A group id missing from groupDevice still updates the
     * title and nowShowGroup, but leaves the grid empty.
     */
    private void showGroupDevice(CateItem cate){
        if (cate != null && ((nowShowGroup == null || !cate.getCateId().equals(nowShowGroup.getCateId())) && groupDevice != null)){

            // The cost is groups in the map times entries in datas times devices per group, on the
            // UI thread.
            for (Map.Entry<String,List<DeviceItem>> m:groupDevice.entrySet()) {
                for (CateItem c: datas ) {
                    if (c.getCateId().equals(m.getKey())){
                        for (DeviceItem d:m.getValue()) {
                            d.setCateName(c.getCateName());
                        }
                    }
                }

            }

            // Cleared in both branches, so stale devices never stay under a new title.
            deviceDatas.clear();
            if (groupDevice.containsKey(cate.getCateId())){
                deviceDatas.addAll(groupDevice.get(cate.getCateId()));
                adapter.notifyDataSetChanged();
                if (!TextUtils.isEmpty(cate.getCateName())){
                    groupName.setText(cate.getCateName());
                }
                nowShowGroup = cate;
            }else {
                if (!TextUtils.isEmpty(cate.getCateName())){
                    groupName.setText(cate.getCateName());
                    LogUtil.debugLog("setGroupName name = %s,2222222",cate.getCateName());
                }
                adapter.notifyDataSetChanged();
                nowShowGroup = cate;
            }
        }
    }

    /**
     * Handles the broadcast replies and change notifications that BaseFragment passes on. Only the
     * reply's result code decides success; then the action name picks between storing groups,
     * storing devices, reloading, or clearing on logout.
     */
    @Override
    public void action(String action, Intent intent, BroadcastReceiver broadcastReceiver) {
        super.action(action, intent, broadcastReceiver);
        int result = intent.getIntExtra(action,-1);
        // Only a result code of 200 counts as success. A failed reply for either list ends the
        // combined fetch, so the spinner stops and the next pull asks again.
        if (intent.getIntExtra("com.longse.acesmartresultKey",-1) == 200){
            if ("com.longse.acesmart.getdevicegrouplistaction".equals(action)){
                Bundle b = intent.getBundleExtra("responseDatakey");
                if (b != null) {
                    // An unchecked cast of the Serializable list stored under the same key as the
                    // bundle.
                    List<CateItem> list = (List<CateItem>)b.getSerializable("responseDatakey");
                    if (list != null){
                        datas.clear();
                        datas.addAll(list);
                        // Needed when a reply lands before initPopupWindow; the adapter is built
                        // over the same datas.
                        if (deviceGroupPopupWindowAdapter == null) {
                            deviceGroupPopupWindowAdapter = new DeviceGroupPopupWindowAdapter(getActivity(), datas);
                        }
                        deviceGroupPopupWindowAdapter.notifyDataSetChanged();
                    }


                }


                // Counts this reply toward the pair; whichever of the two replies arrives second
                // stops the dialog and spinner and chooses the group to show.
                if (getGroupAndDev){
                    getNum ++;
                    if (getNum == 2){
                        dismissProgressDialog();
                        swipeRefreshLayout.setRefreshing(false);
                        getGroupAndDev = false;
                        getNum = 0;

                        if (datas != null && datas.size() > 0){
                            if (nowShowGroup == null){
                                showGroupDevice(datas.get(0));
                            }else {
                                // When the current group still exists, showGroupDevice(c) does
                                // nothing because the ids match; only a group that has vanished
                                // moves the grid to the first group.
                                boolean isTrue = true;
                                for (CateItem c:datas) {
                                    if (nowShowGroup.getCateId().equals(c.getCateId())){
                                        isTrue = false;//存在该分组
                                        showGroupDevice(c);
                                    }
                                }
                                if (isTrue){//不存在该分组
                                    showGroupDevice(datas.get(0));
                                }
                            }

                            deviceGroup.post(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                }
            }else if ("com.longse.acesmart.getdevicelistaction".equals(action)){
                Bundle b = intent.getBundleExtra("responseDatakey");
                if (b != null){
                    // Another unchecked cast, this time to a map from group id to devices.
                    Map<String, List<DeviceItem>> maps = (Map<String, List<DeviceItem>>)b.getSerializable("responseDatakey");
                    if (maps != null){
                        groupDevice.clear();
                        groupDevice.putAll(maps);

                        // Redraws the current group with the new devices. It finds the group's
                        // index in datas, using the last match, or 0 when the id is empty or
                        // absent, then clears nowShowGroup so showGroupDevice does not skip it.
                        // For example, an id found at index 2 redraws group 2, and an id that is
                        // gone falls back to the first group.
                        if (nowShowGroup != null && datas != null && datas.size() > 0){

                            String cateId = nowShowGroup.getCateId();
                            int showPosition = 0;
                            if (!TextUtils.isEmpty(cateId)) {
                                for (int i = 0;i < datas.size();i++) {
                                    // Compares against the cateId field directly rather than the
                                    // getter used elsewhere.
                                    if (cateId.equals(datas.get(i).cateId)) {
                                        showPosition = i;
                                    }
                                }
                            }


                            nowShowGroup = null;
                            showGroupDevice(datas.get(showPosition));
                            deviceGroup.post(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                }
                // Same pair counting as in the group branch, so the order in which the two replies
                // arrive does not matter.
                if (getGroupAndDev){
                    getNum ++;
                    if (getNum == 2){
                        dismissProgressDialog();
                        swipeRefreshLayout.setRefreshing(false);
                        getGroupAndDev = false;
                        getNum = 0;
                        if (datas != null && datas.size() > 0){
                            if (nowShowGroup == null){
                                showGroupDevice(datas.get(0));
                            }else {
                                boolean isTrue = true;
                                for (CateItem c:datas) {
                                    if (nowShowGroup.getCateId().equals(c.getCateId())){
                                        isTrue = false;//存在该分组
                                        showGroupDevice(c);
                                    }
                                }
                                if (isTrue){//不存在该分组
                                    showGroupDevice(datas.get(0));
                                }
                            }

                            deviceGroup.post(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                }
            }else if ("com.longse.acesmart.setdevice".equals(action)){
                // After a device setting changes, only the device list is fetched; getGroupAndDev
                // is left as it is, so this request starts no counting of its own.
                DeviceGroupManager.getInstance().getDeviceList("http://www.camhost.example/vrp/device/getVRDevices","com.longse.acesmart.getdevicelistaction");
            }else if ("com.longse.acesmart.bindsharedevice".equals(action) || "com.longse.acesmart.binddevice".equals(action) || "com.longse.acesmart.deldevicesbindac".equals(action)
                     || "com.longse.acesmart.creategroup".equals(action) || "com.longse.acesmart.deldevicegroupac".equals(action) || "com.longse.acesmart.changegroupname".equals(action)
                    || "com.longse.acesmart.changeddevicegroupnameac".equals(action) || "com.longse.acesmart.setdevicepasswordaction".equals(action)){
                // Binding, group, name or password changes restart the combined fetch from a count
                // of zero.
                getGroupAndDev = true;
                getNum = 0;
                DeviceGroupManager.getInstance().getDeviceGroupList("com.longse.acesmart.getdevicegrouplistaction");
                DeviceGroupManager.getInstance().getDeviceList("http://www.camhost.example/vrp/device/getVRDevices","com.longse.acesmart.getdevicelistaction");
            }else if("com.longse.acesmart.bindsharedevice".equals(action)){
                getGroupAndDev = true;
                getNum = 0;
                DeviceGroupManager.getInstance().getDeviceGroupList("com.longse.acesmart.getdevicegrouplistaction");
                DeviceGroupManager.getInstance().getDeviceList("http://www.camhost.example/vrp/device/getVRDevices","com.longse.acesmart.getdevicelistaction");

            }else if("com.longse.acesmart.switch_jpush".equals(action)){
                // A push-setting switch reloads both lists the same way.
                getGroupAndDev = true;
                getNum = 0;
                DeviceGroupManager.getInstance().getDeviceGroupList("com.longse.acesmart.getdevicegrouplistaction");
                DeviceGroupManager.getInstance().getDeviceList("http://www.camhost.example/vrp/device/getVRDevices","com.longse.acesmart.getdevicelistaction");
            }else if ("com.longse.acesmart.logoutjpushaction".equals(action)){
                // On logout the groups and the device map are emptied and the grid is told to
                // refresh.
                datas.clear();
                groupDevice.clear();
                if (adapter != null){
                    adapter.notifyDataSetChanged();
                }
            }
        }else {
            // Failed replies to other actions are ignored.
            if ("com.longse.acesmart.getdevicegrouplistaction".equals(action) || "com.longse.acesmart.getdevicelistaction".equals(action)){
                dismissProgressDialog();
                if (getGroupAndDev) {
                    swipeRefreshLayout.setRefreshing(false);
                    getGroupAndDev = false;
                    getNum = 0;
                }
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Tracks the visibility hint that the pager sets when tabs change.
        if (getUserVisibleHint()) {
            isVisible = true;
        } else {
            isVisible = false;
        }
        // Listens only when the tab is both visible and resumed; hiding the tab unregisters at
        // once.
        listenShake(isVisible && isResumed());
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Checked again here because events can still arrive after the tab is hidden.
        if (isVisible) {
            int sensorType = event.sensor.getType();
            float[] values = event.values;

            // At most one shake is accepted per 2000 ms counted from timeMills.
            if ((System.currentTimeMillis() - timeMills) >= 2000) {
                if (sensorType == Sensor.TYPE_ACCELEROMETER) {
                    // A shake is any axis above 17 m/s², well above gravity's 9.8 at rest; for
                    // example, values of (3, 18, 9) trigger on y.
                    if ((Math.abs(values[0]) > 17 || Math.abs(values[1]) > 17 || Math.abs(values[2]) > 17) && !isShake) {
                        isShake = true;
                        timeMills = System.currentTimeMillis();
                        // The pauses and the native search run off the UI thread; UI work goes
                        // back through handler.
                        new Thread(new Runnable() {

                            @Override
                            public void run() {

                                // handler is created in initWedget, so before the view exists
                                // nothing happens.
                                if (handler != null) {
                                    try {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                vibrator.vibrate(200);
                                            }
                                        });
                                        // Timeline: a vibration at 0 ms, a second at about 600 ms,
                                        // isShake cleared at about 1100 ms, then timeMills reset
                                        // so the 2000 ms window starts after the pauses.
                                        Thread.sleep(600);
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                vibrator.vibrate(200);
                                            }
                                        });
                                        Thread.sleep(500);
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                isShake = false;
                                            }
                                        });

                                        timeMills = System.currentTimeMillis();
                                        // Replaces the field list on the main thread.
                                        // SEARCHOVER is sent only afterwards, so the handler reads
                                        // the new list.
                                        final List<LocalDevice> found = searchLocalDevices();
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                searchs = found;
                                            }
                                        });
                                        Message m = new Message();
                                        m.what = SEARCHOVER;
                                        handler.sendMessage(m);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }).start();
                    }
                }
            }
        }
    }

    /**
     * Runs on the shake thread. It posts a clear of the field list to the main thread, then asks
     * the native layer for local devices. An empty or null reply gives an empty list; otherwise
     * the JSON is parsed by asyncDevice.
     */
    private List<LocalDevice> searchLocalDevices() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                searchs.clear();
            }
        });
        System.out.println("5555555555555555555.............");
        List<LocalDevice> devices;
        // This local list shadows the field and is used only as the empty result.
        List<LocalDevice> searchs = new ArrayList<LocalDevice>();
        String deviceDetail;
        System.out.println("777777777777777777777777777");
        // The native layer returns the found devices as a JSON string.
        deviceDetail = NativeMediaPlayer.JniGetLocalDevices();

        if (TextUtils.isEmpty(deviceDetail)) {
            devices = searchs;
        } else {
            System.out.println("6666666666deviceDetail is " + deviceDetail);
            devices = asyncDevice(deviceDetail);
        }
        return devices;
    }

    /**
     * Parses an object of the form {"devices":[...]} into LocalDevice entries. Missing keys become
     * "" or 0 through optString and optInt. A missing "devices" array or an entry that is not an
     * object ends parsing, and the devices read so far are returned. For example, if the second of
     * three entries is not an object, only the first is returned.
     */
    protected List<LocalDevice> asyncDevice(String deviceList) {
        List<LocalDevice> search = new ArrayList<LocalDevice>();
        try {
            JSONObject json = new JSONObject(deviceList);
            JSONArray array = json.getJSONArray("devices");
            for (int i = 0; i < array.length(); i++) {
                LocalDevice s = new LocalDevice();
                JSONObject jo = array.getJSONObject(i);
                s.setDeviceId(jo.optString("device_id"));
                s.setDeviceIp(jo.optString("dev_local_ip"));
                s.setDevicePort(jo.optInt("dev_local_port"));
                s.setDEVICE_TYPE(jo.optString("DEVICE_TYPE"));
                s.setDevChannelNum(jo.optInt("DevChannelNum"));
                search.add(s);

            }

        } catch (Exception e) {

            e.printStackTrace();
        }
        return search;
    }
}
