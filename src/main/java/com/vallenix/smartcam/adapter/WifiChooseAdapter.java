/*
 * Adapts a list of Wi-Fi scan results to rows built from choose_wifi_item, each showing the
 * network's SSID, a signal icon and a lock icon. The constructor fixes startMode, which picks the
 * row style for every row: mode 3 replaces the signal icon with a camera icon, mode 1 always hides
 * the lock, and any other mode shows the lock unless securityType reports the network as OPEN.
 */
package com.vallenix.smartcam.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenix.smartcam.R;

import java.util.List;

public class WifiChooseAdapter extends BaseAdapter {

	private Context ctx;
	private List<ScanResult> data;
	/**
	 * Mode 1 hides every lock icon and mode 3 uses the camera icon; the default of 1 is always
	 * overwritten by the constructor.
	 */
	private int startMode = 1;
	
	public WifiChooseAdapter(Context ctx,List<ScanResult> data,int startMode){
		this.ctx = ctx;
		this.data = data;
		this.startMode = startMode;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		return data==null?0:data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the ScanResult, so a caller that wants the network must
		// index its own list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is, and its child views are looked up again on every call
		// because no holder is kept.
		if(convertView==null){
			convertView = View.inflate(ctx, R.layout.choose_wifi_item, null);
		}
		TextView wifi_name = (TextView) convertView.findViewById(R.id.wifi_name);
		ImageView wifistrong = (ImageView) convertView.findViewById(R.id.wifistrong);
		ImageView isLock = (ImageView) convertView.findViewById(R.id.isLock);
		wifi_name.setText(data.get(position).SSID);
		if(startMode==3){
			wifistrong.setImageResource(R.drawable.icon_camera_3x);
		}else{
			setStrongImg(wifistrong,data.get(position).level);
		}
		if(startMode==1){
			isLock.setVisibility(View.GONE);
		}else{
			if(securityType(data.get(position).capabilities).equals("OPEN")){
				isLock.setVisibility(View.GONE);
			}else{
				isLock.setVisibility(View.VISIBLE);
			}
		}
		System.out.print("wifi level is "+data.get(position).level);
		return convertView;
	}
	
	private void setStrongImg(ImageView img,int level){
		// Thresholds are strict, so -50 gives the strong icon, -55 and -70 give medium, and -85
		// falls to weak.
		if(level>-55){
			img.setImageResource(R.drawable.icon_wifi_power);
		}else if(level>-85){
			img.setImageResource(R.drawable.icon_wifi_medium);
		}else{
			img.setImageResource(R.drawable.icon_wifi_weak);
		}
	}
	
	private String securityType(String str){
		String lock = "";
		// WPA2 is tested before WPA because a WPA2 capabilities string also contains "WPA", so
		// "[WPA2-PSK-CCMP][ESS]" yields WPA2-PSK and not WPA-PSK.
		if(str.contains("WPA2")){
			lock = "WPA2-PSK";
		}else if(str.contains("WPA")){
			lock = "WPA-PSK";
		}else if(str.contains("WEP")){
			lock = "WEP";
		}else{
			lock = "OPEN";
		}
		
		return lock;
	}

}
