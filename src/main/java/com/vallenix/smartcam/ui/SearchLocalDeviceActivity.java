/*
 * Lists nearby Wi-Fi access points and passes the chosen one, with its security type, to
 * InputWifiPwdActivity. The startMode extra selects which hotspots are listed. Mode 1 keeps only
 * SSIDs starting with "HSIPC" or "HSNVR", and any other mode keeps only the rest. Scans start in
 * onResume when the list is empty, when Wi-Fi turns on, and on pull-to-refresh. Results arrive
 * through action() for the broadcasts named in getActions. The single data list backs the adapter
 * and is cleared and refilled in place, so every change is followed by notifyDataSetChanged.
 */
package com.vallenix.smartcam.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.adapter.WifiChooseAdapter;
import com.vallenix.smartcam.base.BaseActivity;
import com.vallenix.smartcam.utils.LogUtil;
import com.vallenix.smartcam.view.DynamicListView;
import com.vallenix.smartcam.view.TitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索本地设备界面
 */
public class SearchLocalDeviceActivity extends BaseActivity implements DynamicListView.DynamicListViewListener{
	public static final int CONNECT_DEVICE_WIFI_MODE = 1;//连接设备WIFI
	public static final int CONNECT_WIFI_PHONE_MODE = 2;//连接手机WIFI
	
	private DynamicListView localList;
	private WifiManager mWifiManager ;
	private List<ScanResult> data = new ArrayList<ScanResult>();
	private WifiChooseAdapter adapter;
	/**
	 * Compared only against CONNECT_DEVICE_WIFI_MODE, so any value other than 1 behaves like
	 * phone-Wi-Fi mode.
	 */
	private int startMode = 1;//标识连接WIFI的方式

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getIntentData();
		setContentView(R.layout.activity_search_local_device);
		initWedget();
		// The adapter holds the same data list that later scans clear and refill.
		adapter = new WifiChooseAdapter(SearchLocalDeviceActivity.this, data, startMode);
		localList.setAdapter(adapter);
		localList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The row position is shifted down by one, so the row at position 1 maps to data
				// index 0.
				InputWifiPwdActivity.startInputWifiAvtivity(SearchLocalDeviceActivity.this, data.get(position - 1).SSID, securityType(data.get(position - 1).capabilities), startMode, "");
				finish();
			}
		});
	}
	
	private String securityType(String wifiType) {
		String type;
		// WPA2 must be tested before WPA because "WPA2" also contains "WPA". For example,
		// "[WPA-PSK-TKIP][WPA2-PSK-CCMP][ESS]" yields "WPA2-PSK", and a string with none of the
		// three tokens yields "OPEN".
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
	
	/**
	 * 获取intent的参数
	 */
	private void getIntentData(){
		// Falls back to device-Wi-Fi mode when the caller sends no startMode.
		startMode = getIntent().getIntExtra("startMode", CONNECT_DEVICE_WIFI_MODE);
	}
	
	private void initWedget(){
		localList = (DynamicListView)findViewById(R.id.devicesel);
		localList.setOnRefreshListener(this);
		TitleView titleView = (TitleView)findViewById(R.id.title);
		titleView.setTitle(R.string.search_device);
		titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}
	
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// With Wi-Fi off, stale results are dropped so no hotspot can be picked.
		if (mWifiManager.getWifiState()  != WifiManager.WIFI_STATE_ENABLED) {
			if (data != null) {
				data.clear();
			}
			if(adapter != null){
				adapter.notifyDataSetChanged();
			}
			Toast.makeText(this, R.string.wifi_closed, Toast.LENGTH_SHORT).show();
		}else{
			//如果列表是空的则去扫描一次
			if(data != null){
				if(data.size() == 0){
					showProgressDialog();
					mWifiManager.startScan();
				}else{//如果存在数据则不需要扫描
					// A non-empty list is refiltered from the system's latest results instead of
					// waiting for a new scan.
					data.clear();
					for (ScanResult r : mWifiManager.getScanResults()) {
						boolean isDevice = r.SSID.startsWith("HSIPC") || r.SSID.startsWith("HSNVR");
						// One test covers both modes. In mode 1 only device SSIDs pass; in mode 2,
						// "HSIPC01" gives isDevice true against false and is skipped.
						if (isDevice == (startMode == CONNECT_DEVICE_WIFI_MODE)) {
							data.add(r);
						}
					}
					if(adapter != null){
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
		return actions;
	}

	@Override
	public void action(String action, Intent intent, BroadcastReceiver broadcastReceiver) {
		// Runs for both broadcasts, so a Wi-Fi state change also closes the scan dialog.
		dismissProgressDialog();
		LogUtil.debugLog("WifiChooseActivity##action = %s", action);
		if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {//扫描结果
			List<ScanResult> results = mWifiManager.getScanResults();
			if(results != null){
				// An empty result set leaves the current list untouched.
				if (results.size() > 0) {
					data.clear();
					//根据Mode加载数据
					if(startMode == CONNECT_DEVICE_WIFI_MODE){
						//只加载HSIPC或者HSNVR的wifi热点
						for (int i = 0; i < results.size(); i++) {
							if(results.get(i).SSID.startsWith("HSIPC") || results.get(i).SSID.startsWith("HSNVR")){
								data.add(results.get(i));
							}
						}
					}else{
						//不加载HSIPC或者HSNVR的wifi热点
						for (int i = 0; i < results.size(); i++) {
							if(!results.get(i).SSID.startsWith("HSIPC") && !results.get(i).SSID.startsWith("HSNVR")){
							data.add(results.get(i));
							}
						}
					}
					adapter.notifyDataSetChanged();
				}
			}
		}else if(WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)){
			// Any state other than enabled, including the default 0 when the extra is missing,
			// takes the clearing branch.
			int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE , 0);
			if(WifiManager.WIFI_STATE_ENABLED == wifiState){
				showProgressDialog();
				mWifiManager.startScan();
			}else{
				data.clear();
				adapter.notifyDataSetChanged();
			}
		}
	}


	@Override
	public boolean onRefreshOrMore(DynamicListView dynamicListView,
			boolean isRefresh) {
		if(isRefresh){
			showProgressDialog();
			mWifiManager.startScan();
			// The list empties right away and stays empty until the scan-results broadcast refills
			// it.
			data.clear();
			adapter.notifyDataSetChanged();
 		}
		// Pull-up "more" requests do nothing but still return true.
		return true;
	}
}
