/*
 * Lets the user edit a device's list of weekly time windows, either schedule alerts or schedule
 * recordings, depending on the intent's type extra. onCreate runs initView, which reads the extras
 * and wires up the title, the add button and the confirm dialog. It then runs initData, which
 * parses the incoming JSON array into the static times list and binds that list to an
 * AlertAdapter. Rows are added with a default all-day window and removed through the adapter's
 * delete callback plus the confirm dialog. The finish button sends the whole list back as a JSON
 * array string, and action() handles the setting result, closing the screen on success.
 */
package com.vallenix.smartcam.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.adapter.AlertAdapter;
import com.vallenix.smartcam.base.BaseActivity;
import com.vallenix.smartcam.bean.AlertItem;
import com.vallenix.smartcam.bean.DeviceNativeInfo;
import com.vallenix.smartcam.dialog.CatAlertDialog;
import com.vallenix.smartcam.managers.DeviceNativeManager;
import com.vallenix.smartcam.utils.LogUtil;
import com.vallenix.smartcam.utils.ToastUtils;
import com.vallenix.smartcam.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class ScheduleAlertActivity extends BaseActivity {

    private TitleView titleView;
    private ListView listView;
    /**
     * Public static counters, one per day. Being static, they keep their values between visits to
     * this screen, and code outside this class also changes them.
     */
    public static int selector7 = 0;
    public static int selector1 = 0;
    public static int selector2 = 0;
    public static int selector3 = 0;
    public static int selector4 = 0;
    public static int selector5 = 0;
    public static int selector6 = 0;

    /**
     * Static list of the edited windows. initData replaces it with a fresh list on every visit,
     * and the adapter, the add button and creatJsonString all work on this same list object.
     */
    public static ArrayList<AlertItem> times;
    private AlertAdapter alertAdapter;
    private Context context;
    private RelativeLayout add;
    private CatAlertDialog dialog;
    private String dateData;
    /**
     * Screen mode read from the 'type' extra: SCHEDULE_ALERT_TAG (0) or SCHEDULE_RECORD_TAG (1).
     * The value -1 means the extra was missing, and the screen then closes.
     */
    private int TYPE_CLASS = -1;
    public static final int SCHEDULE_ALERT_TAG = 0;
    public static final int SCHEDULE_RECORD_TAG = 1;

    private final int BASE_TITLE_CENTER_TEXT = R.string.title_setting;
    /**
     * Indexed by TYPE_CLASS, so only 0 and 1 are valid indexes; the chosen string is passed as the
     * format argument of BASE_TITLE_CENTER_TEXT.
     */
    private final int[] TITLE_CENTER_TEXT = {R.string.schedule_alert,
                                             R.string.schedule_record};

    private DeviceNativeInfo deviceNativeInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_alert);
        this.context = this;
        // initView must run first, because it sets TYPE_CLASS, dateData, listView and dialog, all
        // of which initData uses.
        initView();
        initData();

    }

    private void initData() {
        this.times = new ArrayList<AlertItem>();
        // If initView already called finish() for a missing type, isFinishing() is true and this
        // returns before touching listView, which initView never bound in that case. A missing
        // schedule string also closes the screen.
        if(dateData == null || isFinishing()) {
            finish();
            return;
        }
        // The per-day counters are static: start each visit from zero before parse counts the days.
        selector1 = selector2 = selector3 = selector4 = selector5 = selector6 = selector7 = 0;
        LogUtil.e("dateDatadateData==", dateData);
        JSONArray json;
        try {
            json = new JSONArray(dateData);
            LogUtil.e("Schedule==selector7==", String.valueOf(json.length()));
            for(int i = 0; i < json.length(); i++) {
                // Each array element is turned back into text and parsed on its own; elements for
                // which AlertItem.parse returns null are dropped, so one bad entry does not lose
                // the rest.
                AlertItem alertItem = AlertItem.parse(String.valueOf(json.get(i)));
                if(alertItem != null) {
                    times.add(alertItem);
                }
            }
            LogUtil.e("Scheduleselector7==", String.valueOf(selector7));
            // With an empty array no adapter is created here; the add button creates it when the
            // first window is added.
            if(times.size() != 0) {
                alertAdapter = new AlertAdapter(this, times, TYPE_CLASS);
                listView.setAdapter(alertAdapter);
                alertAdapter.setOnClickListenerDelete(new AlertAdapter.OnClickListenerDelete() {
                    @Override
                    public void OnClickListenerDelete(int position) {
                        // The position argument is not used; after the user confirms, deleteData
                        // asks the adapter for its chosen row instead.
                        dialog.show();
                    }
                });

            }
        } catch (JSONException e) {
            // On a parse error times keeps whatever was added before the error, but no adapter is
            // attached, so the list shows nothing.
            e.printStackTrace();
        }

    }

    private void initView() {
        Intent intent = getIntent();
        this.TYPE_CLASS = intent.getIntExtra("type", -1);
        this.dateData = intent.getStringExtra("scheduleAlarm");
        // The launching intent must carry a 'bundle' extra. The device it holds under 'deviceData'
        // supplies the serial number, user name and password used when saving.
        this.deviceNativeInfo = (DeviceNativeInfo)intent.getBundleExtra("bundle").getSerializable("deviceData");
        if(this.TYPE_CLASS == -1) {
            finish();
            return;
        }
        titleView = (TitleView) findViewById(R.id.schedule_alert_title);
        titleView.setTitle(String.format(getString(BASE_TITLE_CENTER_TEXT), getString(TITLE_CENTER_TEXT[TYPE_CLASS])));
        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleView.setTitleRightText(R.string.finish);
        titleView.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // creatJsonString is built once for the log and again for the request; both give
                // the same text because times does not change in between.
                LogUtil.e("creatJsonString==", creatJsonString());
                Map<String, Object> setDeviceParam = new HashMap<>();
                // The mode only decides the settings key, 'scheduleAlarm' or 'scheduleRecord'; the
                // rest of the request is the same. Without deviceNativeInfo the tap does nothing,
                // and the progress dialog shown here is closed in action() on a 200 or 404 result.
                switch (TYPE_CLASS) {
                    case SCHEDULE_ALERT_TAG:
                        if(deviceNativeInfo != null){
                            showProgressDialog();
                            setDeviceParam.put("scheduleAlarm", creatJsonString());
                            DeviceNativeManager.getInstance().setDeviceSetting(deviceNativeInfo.getSerialNum(), deviceNativeInfo.getDevUserName(), deviceNativeInfo.getDevPassWord(), setDeviceParam);
                        }
                        break;
                    case SCHEDULE_RECORD_TAG:
                        if(deviceNativeInfo != null){
                            showProgressDialog();
                            setDeviceParam.put("scheduleRecord", creatJsonString());
                            DeviceNativeManager.getInstance().setDeviceSetting(deviceNativeInfo.getSerialNum(), deviceNativeInfo.getDevUserName(), deviceNativeInfo.getDevPassWord(), setDeviceParam);
                        }
                        break;
                }

            }
        });
        // The confirm dialog must exist before any delete callback can call dialog.show().
        getCatDialog();

        listView = (ListView) findViewById(R.id.alert_listview);

        add = (RelativeLayout) findViewById(R.id.add_alert);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // times is static and is null only if initData has not assigned it, so it is
                // recreated here to let the add still work.
                if(times == null) {
                    times = new ArrayList<AlertItem>();
                }

                // Caps the number of windows at 8 * 7 = 56 for alerts and 6 * 7 = 42 for
                // recordings. Reaching the cap shows a toast and adds nothing.
                switch (TYPE_CLASS) {
                    case SCHEDULE_ALERT_TAG:
                        if (times.size() == 8 * 7) {
                            ToastUtils.ToastMessage(context, getString(R.string.add_eight_times));
                            return;
                        }
                        break;
                    case SCHEDULE_RECORD_TAG:
                        if (times.size() == 6 * 7) {
                            ToastUtils.ToastMessage(context, getString(R.string.add_six_times));
                            return;
                        }
                        break;
                }

                // A new window defaults to the whole day, 00:00 to 23:59, on all seven days.
                AlertItem alert = new AlertItem();
                alert.setStartTime("00:00");
                alert.setEndTime("23:59");
                alert.setSun(true);
                alert.setMon(true);
                alert.setTue(true);
                alert.setWed(true);
                alert.setThur(true);
                alert.setFri(true);
                alert.setSat(true);
                // The new window holds every day, so every day's counter takes one slot (setDelete gives them back).
                selector1++; selector2++; selector3++; selector4++; selector5++; selector6++; selector7++;
                times.add(alert);
                // The first add on an empty schedule builds and binds the adapter with the same
                // delete listener that initData uses. Later adds only tell the existing adapter,
                // through addClock(), that times grew.
                if(alertAdapter == null) {
                    alertAdapter = new AlertAdapter(ScheduleAlertActivity.this, times, TYPE_CLASS);
                    listView.setAdapter(alertAdapter);
                    alertAdapter.setOnClickListenerDelete(new AlertAdapter.OnClickListenerDelete() {
                        @Override
                        public void OnClickListenerDelete(int position) {
                            dialog.show();
                        }
                    });
                } else {
                    alertAdapter.addClock();
                }
            }
        });

    }

    /**
     * Builds the two-button confirm dialog once: cancel just closes it, while confirm deletes the
     * adapter's chosen row and then closes it.
     */
    private void getCatDialog() {
        dialog = new CatAlertDialog(this);
        dialog.setActionNumber(2);
        dialog.setAlertContent(getString(R.string.are_you_sure));
        dialog.setCancelActionOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setCompleteActionOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteData();
                dialog.dismiss();
            }
        });
    }


    private void deleteData() {
        if(alertAdapter != null) {
            // The row deleted is the adapter's chosen position, not a value passed in. With no
            // adapter there are no rows, and nothing happens.
            int p = alertAdapter.getChoosePosition();
            alertAdapter.setDelete(p);
        }
    }

    @Override
    public List<String> getActions() {
        // The one action listed here is the same string that action() compares against, so the
        // result handling below reacts only to it.
        List<String> actions = new ArrayList<String>();
        actions.add("com.longse.acesmart.setnadevpa");
        return actions;
    }

    @Override
    public void action(String action, Intent intent, BroadcastReceiver receiver) {
        super.action(action, intent, receiver);
        LogUtil.e("Settingaction==", action);
        LogUtil.e(String.valueOf(intent.getIntExtra("com.longse.acesmartresultKey", -1)));
        // Result code 200 for the setting action closes the progress dialog and the screen. Code
        // 404 closes the progress dialog for any action but shows the network error only for this
        // one. This method handles no other code, including the -1 default for a missing extra.
        switch (intent.getIntExtra("com.longse.acesmartresultKey", -1)) {
            case 200:
                if (action.equals("com.longse.acesmart.setnadevpa")) {
                    dismissProgressDialog();
                    finish();
                }

                break;
            case 404:
                dismissProgressDialog();
                if (action.equals("com.longse.acesmart.setnadevpa")) {
                    ToastUtils.ToastMessage(this, getResources().getString(R.string.network_server));
                }
                break;

        }
    }
    /**
     * Joins each item's JSON text with commas inside brackets; for example, two items give
     * "[a,b]". An empty or null list gives an empty string rather than "[]", so saving with no
     * windows sends "".
     */
    private String creatJsonString() {
        StringBuilder data = new StringBuilder();
        data.append("[");
        if(times == null || times.size() == 0){
            return "";
        }
        for(int i = 0; i < times.size(); i++){
            if(i != 0)
                data.append(",");
            data.append(AlertItem.itemToJsonString(times.get(i)));
        }
        data.append("]");
        return data.toString();
    }
}
