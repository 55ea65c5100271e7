/*
 * Lets the user pick a Wi-Fi network during camera setup and passes the chosen SSID and a security
 * label to InputWifiPwdActivity. onCreate fills the header from the phone's current connection and
 * its saved configuration, and tapping a list row replaces the header with that scan result. Scans
 * start from onResume, from pull-to-refresh or from a Wi-Fi-enabled broadcast, and action() loads
 * the results into the shared data list that the adapter shows. startMode sets the filter: in the
 * two device modes only SSIDs starting with "HSIPC" or "HSNVR" are kept, and in the other mode
 * those are dropped.
 */
package com.vallenix.smartcam.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.adapter.WifiChooseAdapter;
import com.vallenix.smartcam.base.BaseActivity;
import com.vallenix.smartcam.utils.LogUtil;
import com.vallenix.smartcam.view.DynamicListView;
import com.vallenix.smartcam.view.TitleView;

import java.util.ArrayList;
import java.util.List;

public class AddDeviceByNetActivity extends BaseActivity implements DynamicListView.DynamicListViewListener{

	private WifiManager mWifiManager;
	private DynamicListView mListView;
	
	
	private WifiChooseAdapter adapter;
	/**
	 * This is the same list instance given to the adapter, so every path clears and refills it in
	 * place and then calls notifyDataSetChanged instead of replacing it.
	 */
	private List<ScanResult> data = new ArrayList<ScanResult>();
	
	
	// 显示当前手机正在使用什么网络，以及网络强度
	private TextView currentSel;
	private ImageView wifiStrong;
	
	
	/**
	 * Stays -1 only until getIntentData runs, which falls back to CONNECT_WIFI_PHONE_MODE when the
	 * extra is absent.
	 */
	private int startMode = -1;
	
	//传入的序列号，该序列号为摄像机的序列号
	private String serialNumber;
	/**
	 * CONNECT_DEVICE_WIFI_MODE and CONNECT_WIFI_PHONE_BY_SETTING_MODE both list only
	 * camera-prefixed SSIDs, and CONNECT_WIFI_PHONE_MODE lists all the others.
	 */
	public static final int CONNECT_DEVICE_WIFI_MODE = 0x1;
	public static final int CONNECT_WIFI_PHONE_MODE = 0x2;
	public static final int CONNECT_WIFI_PHONE_BY_SETTING_MODE = 0x3;
	
	
	/**
	 * securityType searches ScanResult.capabilities for these substrings, and WPA2 must be tested
	 * before WPA because "WPA" also matches inside "WPA2".
	 */
	static final String WPA2 = "WPA2";
	static final String WPA = "WPA";
	static final String WEP = "WEP";
	
    static final int SECURITY_NONE = 0;
    static final int SECURITY_WEP = 1;
	/** WPA-PSK */
    static final int SECURITY_PSK = 2;
    static final int SECURITY_EAP = 3;
    
    
    // 当前选中或连接的Wifi类型
    private String currWifiType = "";
    
	
	/**
	 * The extra keys "startMode" and "serial" must match the ones read in getIntentData.
	 */
	public static void startConnActivity(Context ctx,int startMode,String serialNumber){
		Intent intent = new Intent(ctx, AddDeviceByNetActivity.class);
		intent.putExtra("startMode", startMode);
		intent.putExtra("serial", serialNumber);
		ctx.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before the adapter is built below so that the adapter gets the real
		// startMode and not -1.
		getIntentData();
		setContentView(R.layout.activity_add_device_by_net);
		
		TitleView titleView = (TitleView) findViewById(R.id.title);
		titleView.setTitle(R.string.wifi_select);
		titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		titleView.setRightTextVisibility(View.VISIBLE);
		titleView.setTitleRightText(R.string.next);
		titleView.setRightTextOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Next sends the header text, currWifiType and the serial, always with
				// CONNECT_WIFI_PHONE_MODE whatever startMode is, and then closes this screen.
				InputWifiPwdActivity.startInputWifiAvtivity(AddDeviceByNetActivity.this, currentSel.getText().toString().trim(), currWifiType, CONNECT_WIFI_PHONE_MODE,serialNumber );
				finish();
				
			}
		});
		
		
		mListView = (DynamicListView) findViewById(R.id.device_list_view);
		mListView.setOnRefreshListener(this);
		
		currentSel = (TextView) findViewById(R.id.currentSelect);
		wifiStrong = (ImageView) findViewById(R.id.wifistrong);
		
		mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		
		adapter = new WifiChooseAdapter(this, data, startMode);
		mListView.setAdapter(adapter);
		
		WifiInfo currInfo = mWifiManager.getConnectionInfo();
		if(null != currInfo){
			//去掉systemwifi名字前后“”
			currentSel.setText(currInfo.getSSID().substring(1, currInfo.getSSID().length() - 1));
			setStrongImg(wifiStrong, currInfo.getRssi());
			
			// 当前网络的安全型
			List<WifiConfiguration> wifiConfigList = mWifiManager.getConfiguredNetworks();
			if(null != wifiConfigList){
				for (WifiConfiguration wifiConfig : wifiConfigList) {
					String configSSid = wifiConfig.SSID.replace("\"","");
					// Both the unquoted SSID and the networkId must match, so a saved profile with
					// the same name but a different id is skipped; if several profiles match, the
					// last one wins.
					if(currInfo.getSSID().replace("\"","").equals(configSSid) && currInfo.getNetworkId() == wifiConfig.networkId){
						currWifiType = getSecurity(wifiConfig);
						Log.e("river","当前网络安全性："+currWifiType);
					}
				}
			}
				
				// This row listener is set only when getConnectionInfo returned non-null.
				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
						// List positions are offset by one from data indexes, so position 1 maps
						// to data.get(0); position 0 and positions past the end are ignored.
						if(position > 0 && null != data && position <= data.size()){
							ScanResult scanResult = data.get(position - 1);
							
							setStrongImg(wifiStrong, scanResult.level);
							currentSel.setText(scanResult.SSID);
							
							// Once a row is tapped, the label comes from that scan's capabilities
							// string instead of a saved profile.
							currWifiType = securityType(scanResult.capabilities);
						}
					}
				});
		}
	}
	
	/**
	 * The key-management bits are checked in order: WPA_PSK gives "WPA-PSK", then WPA_EAP or
	 * IEEE8021X gives "WPA2-PSK", otherwise a set first WEP key gives "WEP" and anything else
	 * gives "OPEN".
	 */
	static String getSecurity(WifiConfiguration config) {
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            return "WPA-PSK";
        }else if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP) || config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
            return "WPA2-PSK";
        } else {
            return (config.wepKeys[0] != null) ? "WEP" : "OPEN";
        }
    }
	
	/**
	 * level is an RSSI in dBm and the limits are strict, so -50 is strong, -60 is medium, and -85
	 * is already weak.
	 */
	private void setStrongImg(ImageView imgView,int level){
		if(level > -55){
			imgView.setImageResource(R.drawable.icon_wifi_power);
		}else if(level > -85){
			imgView.setImageResource(R.drawable.icon_wifi_medium);
		}else {
			imgView.setImageResource(R.drawable.icon_wifi_weak);
		}
	}
	
	/**
	 * The first match wins, so "[WPA-PSK-CCMP][WPA2-PSK-CCMP][ESS]" gives "WPA2-PSK" and "[ESS]"
	 * gives "OPEN".
	 */
	private String securityType(String capabilities) {
		
		String security;
		if (capabilities.contains(WPA2)) {
			security = "WPA2-PSK";
		} else if (capabilities.contains(WPA)) {
			security = "WPA-PSK";
		} else if (capabilities.contains(WEP)) {
			security = "WEP";
		} else {
			security = "OPEN";
		}
		
		return security;
	}

	
	
	private void getIntentData(){
		Intent i = getIntent();
		startMode = i.getIntExtra("startMode", CONNECT_WIFI_PHONE_MODE);
		serialNumber = i.getStringExtra("serial");
	}
	
	
	/**
	 * If Wi-Fi is off, the list is emptied and no scan starts. An empty list starts a scan whose
	 * results come back through action(). Otherwise the latest cached scan results are filtered
	 * again by the same rule that action() uses.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(mWifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED){
			if(null != data){
				data.clear();
			}
			if(null != adapter){
				adapter.notifyDataSetChanged();
			}
			Toast.makeText(AddDeviceByNetActivity.this, R.string.wifi_closed, Toast.LENGTH_SHORT).show();
			return;
		}
		if(null != data){
			if(data.size() == 0){
				showProgressDialog();
				mWifiManager.startScan();
				return;
			}
			data.clear();
			// Comparing the two booleans covers both filters in one test: device modes keep only
			// camera SSIDs, and the other mode keeps only non-camera SSIDs.
			boolean deviceMode = startMode == CONNECT_DEVICE_WIFI_MODE || startMode == CONNECT_WIFI_PHONE_BY_SETTING_MODE;
			for (ScanResult result : mWifiManager.getScanResults()) {
				boolean camera = result.SSID.startsWith("HSIPC") || result.SSID.startsWith("HSNVR");
				if(camera == deviceMode){
					data.add(result);
				}
			}
			if(null != adapter)adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * These are the broadcast actions that action() tells apart: new scan results and Wi-Fi state
	 * changes.
	 */
	@Override
	public List<String> getActions() {
		List<String> actions = new ArrayList<String>();
		actions.add(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		actions.add(WifiManager.WIFI_STATE_CHANGED_ACTION);
		return actions;
	}
	
	@Override
	public void action(String action, Intent intent, BroadcastReceiver broadcastReceiver) {
		// The progress dialog is dismissed for every received action, even when no results are
		// applied.
		dismissProgressDialog();
		LogUtil.debugLog("WifiChooseActivity##action = %s",action);
		if(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)){
			List<ScanResult> scanDatas = mWifiManager.getScanResults();
			// A null or empty scan leaves the previous list on screen.
			if(null != scanDatas && scanDatas.size() > 0){
				data.clear();
				if(startMode == CONNECT_DEVICE_WIFI_MODE || startMode == CONNECT_WIFI_PHONE_BY_SETTING_MODE){
					//去除不是分享设备出现的wifi
					for (int i = 0; i < scanDatas.size(); i++) {
						LogUtil.debugLog("wifissid = %s",scanDatas.get(i).SSID);
						if(scanDatas.get(i).SSID.startsWith("HSIPC") || scanDatas.get(i).SSID.startsWith("HSNVR")){
							data.add(scanDatas.get(i));
						}
					}
				}else{
					//去除分享设备出现的wifi （HSIPC***）
					for (int i = 0; i < scanDatas.size(); i++) {
						LogUtil.debugLog("wifissid = %s",scanDatas.get(i).SSID);
						if(scanDatas.get(i).SSID.startsWith("HSIPC") || scanDatas.get(i).SSID.startsWith("HSNVR")){
							continue;
						}
						data.add(scanDatas.get(i));
					}
				}
				adapter.notifyDataSetChanged();
			}
		}else if(WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)){
			// A missing extra reads as 0, and every state other than ENABLED, enabling and
			// disabling included, clears the list.
			int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
			switch (wifiState) {
			case WifiManager.WIFI_STATE_ENABLED:
				showProgressDialog();
				mWifiManager.startScan();
				break;
			default:
				if(null != data){
					data.clear();
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
	/**
	 * Pull-to-refresh empties the list at once and starts a scan that refills it in action();
	 * load-more does nothing and still returns true.
	 */
	@Override
	public boolean onRefreshOrMore(DynamicListView dynamicListView, boolean isRefresh) {
		if(isRefresh){
			showProgressDialog();
			mWifiManager.startScan();
			data.clear();
			adapter.notifyDataSetChanged();
		}
		return true;
	}
	
}
