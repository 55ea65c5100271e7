/*
 * Shows nearby Wi-Fi networks filtered by start mode and connects the phone to the one the user
 * taps. In the two device modes only SSIDs starting with HSIPC or HSNVR are kept; in phone mode
 * only the others are kept. Taps on open networks, or any tap in shake mode, go to WiFiHelper.conn
 * with an empty password, and its outcome comes back as the trywificonn broadcast handled in
 * action(). Secured networks are handed to InputWifiPwdActivity instead. On a successful
 * connection in device modes, a background thread polls native LAN discovery for the device whose
 * id equals serialNumber, then MyHandler opens the next screen on the UI thread.
 */
package com.vallenix.smartcam.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.adapter.WifiChooseAdapter;
import com.vallenix.smartcam.base.BaseActivity;
import com.vallenix.smartcam.base.Contsts;
import com.vallenix.smartcam.bean.LocalDevice;
import com.vallenix.smartcam.managers.WiFiHelper;
import com.vallenix.smartcam.utils.LogUtil;
import com.vallenix.smartcam.utils.ToastUtils;
import com.vallenix.smartcam.view.DynamicListView;
import com.vallenix.smartcam.view.TitleView;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WifiChooseActivity extends BaseActivity implements DynamicListView.DynamicListViewListener {
	/**
	 * Values for the "startMode" extra; they select which SSIDs are listed and what happens after
	 * a successful connection.
	 */
	public static final int CONNECT_DEVICE_WIFI_MODE = 1;
	public static final int CONNECT_WIFI_PHONE_MODE = 2;
	public static final int SHAKE_SEARCH_MODE = 3;
	
	/**
	 * Message codes the search thread posts to MyHandler when the LAN search ends.
	 */
	private static final int SEARCHSUCCESS = 10000;
	private static final int SEARCHFAILURE = 10001;
	
	private WifiManager mWifiManager;
	private WiFiHelper wiFiHelper;
	/**
	 * Backs the adapter; refilled by onResume and by scan-result broadcasts, and indexed by list
	 * position minus one.
	 */
	private List<ScanResult> data = new ArrayList<ScanResult>();
	private DynamicListView localList;
	private WifiChooseAdapter adapter;
	/**
	 * Set while a tap-triggered connection is pending so that scan broadcasts in the meantime do
	 * not close the progress dialog.
	 */
	private boolean OnItemClick = false;
	
	//预览相关
	private TextView locaPreview;
	private TextView canclePreview;
	private TextView accountTitle;
	private EditText deviceAccount;
	private EditText devicePwd;
	/**
	 * Replaced by the search thread on every poll and read on the UI thread by MyHandler and the
	 * account popup; index 0 holds the matched device.
	 */
	private List<LocalDevice> searchs = new ArrayList<LocalDevice>();
	private MyHandler handler;
	/**
	 * Volatile because the UI thread clears it to stop the polling loop running on another thread.
	 */
	private volatile boolean isSearch = true;
	private int startMode = CONNECT_DEVICE_WIFI_MODE;//可能为： 来自设备wifi 来自手机wifi 来自合摇
	private Context context;
	private String serialNumber;
	/**
	 * With a 200 ms sleep per poll, 750 polls means at least 150 seconds before SEARCHFAILURE is
	 * sent.
	 */
	private int searchTimes = 0;//局域网搜索次数计数，达到750次终止搜索

	public static void start(Context context, int startMode, String serialNumber) {
		Intent starter = new Intent(context, WifiChooseActivity.class);
		starter.putExtra("startMode", startMode);
		starter.putExtra("serial", serialNumber);
		context.startActivity(starter);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setStatusColor(R.color.title_wifi);
		super.onCreate(savedInstanceState);
		getIntentData();
		setContentView(R.layout.activity_wifi_choose);
		context = this;
		wiFiHelper=new WiFiHelper(this);
		initWedget();
		// Must follow initWedget, which assigns localList.
		adapter = new WifiChooseAdapter(this, data,startMode);
		localList.setAdapter(adapter);
		localList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is not a network, so position p maps to data index p-1; for example,
				// position 3 reads data.get(2).
				if (position < 1 || position > data.size()) {
					return;
				}
				LogUtil.e("wifiTypeISOPEN==",securityType(data.get(position-1).capabilities));
				// The connection result arrives later as the trywificonn broadcast, so the dialog
				// stays up until action() handles it.
				if(securityType(data.get(position-1).capabilities).contains("OPEN")||startMode==WifiChooseActivity.SHAKE_SEARCH_MODE){
					LogUtil.e("wifiTypeISOPEN==","OPENOPEN");
					OnItemClick = true;
					showProgressDialog();
					wiFiHelper.conn(data.get(position-1).SSID,"");
				}else{
					LogUtil.e("wifiTypewifiType==",data.get(position-1).capabilities);
					// This screen finishes, so any later connection and search run from the
					// password screen rather than here.
					InputWifiPwdActivity.startInputWifiAvtivity(WifiChooseActivity.this, data.get(position-1).SSID,
							securityType(data.get(position - 1).capabilities), startMode, serialNumber);
					finish();
				}
			}
		});
	}

	/**
	 * Checks WPA2 before WPA because any string containing "WPA2" also contains "WPA"; for
	 * example, "[WPA2-PSK-CCMP][ESS]" gives "WPA2-PSK" and "[ESS]" gives "OPEN".
	 */
	private String securityType(String wifiType){
		String type="";
		if (wifiType.contains("WPA2")) {
			type = "WPA2-PSK";
		} else if (wifiType.contains("WPA")) {
			type = "WPA-PSK";
		} else if (wifiType.contains("WEP")) {
			type = "WEP";
		} else {
			type = "OPEN";
		}
		return type;
	}
	
	private void getIntentData() {
		Intent intent = getIntent();
		// A missing extra falls back to device-Wi-Fi mode; serialNumber may be null, and then no
		// LAN device can ever match.
		startMode = intent.getIntExtra("startMode", CONNECT_DEVICE_WIFI_MODE);
		serialNumber = intent.getStringExtra("serial");
	}
	
	private void initWedget(){
		// Created on the UI thread in onCreate, so messages from the search thread are handled on
		// the main looper.
		handler = new MyHandler(Looper.myLooper());
		localList = (DynamicListView) findViewById(R.id.devicesel);
		localList.setOnRefreshListener(this);
		TitleView titleView = (TitleView) findViewById(R.id.title);
		titleView.setTitle(R.string.search_device);
		titleView.setLeftButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isSearch = false;
				finish();
			}
		});
		mWifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// With Wi-Fi off, the list is emptied and a toast shown; the WIFI_STATE_CHANGED broadcast
		// triggers a scan once Wi-Fi comes back on.
		if (mWifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
			if (data != null) {
				data.clear();
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			Toast.makeText(this, R.string.wifi_closed, Toast.LENGTH_SHORT).show();
		} else {
			if (data != null) {
				// An empty list starts a fresh scan whose results arrive by broadcast; otherwise
				// the cached scan results are filtered again right away.
				if(data.size()==0){
					showProgressDialog();
					mWifiManager.startScan();
				}else{
					data.clear();
					for (ScanResult r : mWifiManager.getScanResults()) {
						boolean isDevice = r.SSID.startsWith("HSIPC") || r.SSID.startsWith("HSNVR");
						// Keeps a result only when its device flag matches the mode; for example,
						// "HSIPC01" is kept in SHAKE_SEARCH_MODE but dropped in
						// CONNECT_WIFI_PHONE_MODE.
						if (isDevice == (startMode == CONNECT_DEVICE_WIFI_MODE || startMode == SHAKE_SEARCH_MODE)) {
							data.add(r);
						}
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}
	
	@Override
	public List<String> getActions() {
		List<String> actions = new ArrayList<String>();
		actions.add(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		actions.add(WifiManager.WIFI_STATE_CHANGED_ACTION);
		actions.add("com.longse.acesmart.trywificonn");
		return actions;
	}

	/**
	 * @return 获取自定义输入设备账号和密码弹出窗
	 */
	private PopupWindow getAccountPop() {
		// Used only in shake mode, after the matched device is found, to collect that device's
		// account and password before preview.
		View view = LayoutInflater.from(this).inflate(
				R.layout.previewinput_dialog, null);
		final PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		locaPreview = (TextView) view.findViewById(R.id.localPreview);
		canclePreview = (TextView) view.findViewById(R.id.localpre_cancle);
		accountTitle = (TextView) view.findViewById(R.id.accountTitle);
		deviceAccount = (EditText) view.findViewById(R.id.localaccount);
		devicePwd = (EditText) view.findViewById(R.id.localpwd);
		Typeface typeface=deviceAccount.getTypeface();
		devicePwd.setTypeface(typeface);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(false);
		pop.setFocusable(true);
		locaPreview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (pop != null && pop.isShowing() && !deviceAccount.getText().toString().trim().equals("")
						&& !devicePwd.getText().toString().trim().equals("")) {
					pop.dismiss();
				}
				// The popup stays open while either field is empty, so the credentials can be
				// entered again after the message.
				if (searchs.size() > 0) {
					String deviceAcc = deviceAccount.getText().toString().trim();
					String devicePassword = devicePwd.getText().toString().trim();
					if (!deviceAcc.equals("") && !devicePassword.equals("")) {
						searchs.get(0).setDeviceAccount(deviceAcc);
						searchs.get(0).setDevicePwd(devicePassword);
						CommonPlayerActivity.starter(WifiChooseActivity.this, searchs.get(0), null);
						finish();
					}else{
						ToastUtils.showToast(WifiChooseActivity.this, getResources().getString(R.string.device_account), Toast.LENGTH_SHORT);
					}
				}
			}
		});
		canclePreview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (pop != null && pop.isShowing()) {
					pop.dismiss();
				}
			}
		});

		return pop;
	}
	
	@Override
	public void action(String action, final Intent intent,
					   BroadcastReceiver broadcastReceiver) {
		LogUtil.debugLog("WifiChooseActivity##action = %s", action);
		// The connection result comes from its own extra, while the error code is read from the
		// extra keyed by the action name itself.
		int result = intent.getIntExtra("com.longse.acesmartresultKey", -1);
		int code = intent.getIntExtra(action, -1);
		if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
			LogUtil.e("wifiChooseActivity", "11111111111111111111111111");
			// While a tapped network is connecting, the dialog must stay until the connection
			// result arrives.
			if(!OnItemClick){
				dismissProgressDialog();
			}
			List<ScanResult> results = mWifiManager.getScanResults();
			// An empty or null result list leaves the current entries in place rather than
			// clearing them.
			if (results != null && results.size() > 0) {
				data.clear();
				if(startMode==CONNECT_DEVICE_WIFI_MODE||startMode==SHAKE_SEARCH_MODE){
					for (int i = 0; i < results.size(); i++) {
						LogUtil.debugLog("wifissid = %s",results.get(i).SSID);
						if (results.get(i).SSID.startsWith("HSIPC")||results.get(i).SSID.startsWith("HSNVR")) {
							data.add(results.get(i));
						}
					}
				}else{
					for (int i = 0; i < results.size(); i++) {
						LogUtil.debugLog("wifissid = %s",results.get(i).SSID);
						if (!results.get(i).SSID.startsWith("HSIPC")&&!results.get(i).SSID.startsWith("HSNVR")) {
							data.add(results.get(i));
						}
					}
				}
				adapter.notifyDataSetChanged();
			}
			
		} else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
			LogUtil.e("wifiChooseActivity", "2222222222222222222222222222");
			dismissProgressDialog();
			int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
			// Turning Wi-Fi on starts a new scan; any other state, including enabling or
			// disabling, empties the list.
			if (WifiManager.WIFI_STATE_ENABLED == wifiState) {
				showProgressDialog();
				mWifiManager.startScan();
			} else {
				data.clear();
				adapter.notifyDataSetChanged();
			}
			
		} else if ("com.longse.acesmart.trywificonn".equals(action)) {
			LogUtil.e("wifiChooseActivity", "3333333333333333333333333333");
			// A result of 200 means the phone joined the network; in device modes the dialog stays
			// up until MyHandler reports the search outcome.
			if (result == 200) {
				LogUtil.e("wifiChooseActivity===", String.valueOf(startMode));
				LogUtil.e("wifiChooseActivity==isSearchisSearch=", String.valueOf(isSearch));
				if(startMode==CONNECT_DEVICE_WIFI_MODE||startMode==SHAKE_SEARCH_MODE){
					isSearch=true;
					searchLocalDevices();
				}else{
					dismissProgressDialog();
				}
			} else {
				// Cleared so that later scan broadcasts can close the progress dialog again.
				OnItemClick = false;
				dismissProgressDialog();
				switch (code) {
					case Contsts.wifiEnableFalseERROR:
						Toast.makeText(this, R.string.wifi_closed, Toast.LENGTH_SHORT).show();
						break;
					case Contsts.wifiConnectFaild:
						Toast.makeText(this, R.string.connect_error, Toast.LENGTH_SHORT).show();
						break;
					case Contsts.wifiNoDeviceWiFi:
						Toast.makeText(this, R.string.no_wifi, Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
					
				}
			}
		}
	}
	
	/**
	 * 连接上wifi 搜索局域网内设备
	 */
	private void searchLocalDevices() {
		new Thread(new Runnable(){
			
			@Override
			public void run() {
				// Clears the native device list so the first poll sees only devices reported after
				// this search started.
				NativeMediaPlayer.JniDeleteAllLocalDevices();
				while(isSearch){
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Checked again after the sleep so that back, the title button or onDestroy
					// stop the loop without one more native poll.
					if (!isSearch) {
						break;
					}
					String deviceDetail = NativeMediaPlayer.JniGetLocalDevices();
					System.out.println("6666666666deviceDetail is " + deviceDetail);
					// A parse failure yields an empty list, so that poll simply counts toward the
					// 750 limit.
					searchs = asyncDevice(deviceDetail);
					searchTimes++;
					if (searchs.size() > 0) {
						for (LocalDevice localDevice : searchs) {
							// Removing from searchs inside the for-each is followed straight away
							// by break, so the loop never moves on to the changed list.
							if(serialNumber != null && serialNumber.equals(localDevice.getDeviceId())){
								// 将匹配的设备放到首位，供后续使用
								searchs.remove(localDevice);
								searchs.add(0, localDevice);
								isSearch = false;
								Message m = new Message();
								m.what = SEARCHSUCCESS;
								handler.sendMessage(m);
								break;
							}
						}
						// Emptying the native list after each non-empty poll means the next poll
						// returns only newly reported devices.
						NativeMediaPlayer.JniDeleteAllLocalDevices();
					}

					
					// Stops after the 750th poll with no match and reports failure through the
					// handler.
					if (searchTimes == 750) {
						isSearch = false;
						Message m = new Message();
						m.what = SEARCHFAILURE;
						handler.sendMessage(m);
						break;
					}
				}
			}
		}).start();
		
	}

	// 解析json字符串
	protected List<LocalDevice> asyncDevice(String deviceDetail) {
		// Expects an object with a "devices" array of entries holding device_id, dev_local_ip and
		// dev_local_port; missing fields become "" or 0, and malformed JSON returns the devices
		// parsed up to that point.
		List<LocalDevice> search = new ArrayList<LocalDevice>();
		JSONObject jObject;
		try {
			jObject = new JSONObject(deviceDetail);
			JSONArray array = jObject.getJSONArray("devices");
			for (int i = 0; i < array.length(); i++) {
				LocalDevice device = new LocalDevice();
				JSONObject jo = array.getJSONObject(i);
				device.setDeviceId(jo.optString("device_id"));
				device.setDeviceIp(jo.optString("dev_local_ip"));
				device.setDevicePort(jo.optInt("dev_local_port"));
				search.add(device);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return search;
	}

	/**
	 * Runs on the main looper, so it can touch views and start activities for results posted by
	 * the search thread.
	 */
	class MyHandler extends Handler {
		private MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case SEARCHSUCCESS:
				dismissProgressDialog();
				// Reset so that a later search gets the full 750 polls.
				searchTimes = 0;
				LogUtil.e("Wifichoose+===SEARCHSUCCESS", searchs.get(0).getDeviceId());
				// In shake mode the user enters device credentials in a popup before preview;
				// other modes pass the matched device's LAN address and port to AddDeviceActivity.
				if(startMode ==SHAKE_SEARCH_MODE){
					getAccountPop().showAtLocation(localList, Gravity.CENTER, 0, 0);
				}else {
					AddDeviceActivity.startAddDeviceActivity(context, serialNumber, 1,
							searchs.get(0).getDeviceIp(), searchs.get(0).getDevicePort());
					finish();
				}
				break;
			case SEARCHFAILURE:
				dismissProgressDialog();
				ToastUtils.showToast(context, getString(R.string.select_no_device),Toast.LENGTH_SHORT);
				searchTimes = 0;
				break;
			default:
				break;
			}
		}
	}

	@Override
	public boolean onRefreshOrMore(DynamicListView dynamicListView,
			boolean isRefresh) {
		// A pull-to-refresh clears the list at once and waits for the scan broadcast to refill it;
		// load-more does nothing.
		if(isRefresh){
			showProgressDialog();
			mWifiManager.startScan();
			data.clear();
			adapter.notifyDataSetChanged();
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Stops any running LAN search so it cannot post a result after leaving.
		isSearch = false;
	}

	@Override
	protected void onDestroy() {
		isSearch = false;
		// Drops any search result already queued so the handler does not start another screen
		// after this activity is destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
