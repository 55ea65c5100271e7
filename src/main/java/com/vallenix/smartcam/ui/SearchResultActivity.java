/*
 * Shows the LAN devices handed over in the "searchs" parcelable list. Tapping a row opens a
 * full-screen popup for that device's account and password. The popup is prefilled from a JSON
 * string stored in the application preferences under the device id. The preview button copies the
 * typed credentials onto the selected device and starts CommonPlayerActivity. The popup and its
 * widgets are built once in initWedget and kept in fields, so initToListener, which uses them, has
 * to run after initWedget.
 */
package com.vallenix.smartcam.ui;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.base.BaseActivity;
import com.vallenix.smartcam.base.Contsts;
import com.vallenix.smartcam.bean.LocalDevice;
import com.vallenix.smartcam.utils.ToastUtils;
import com.vallenix.smartcam.view.DynamicListView;
import com.vallenix.smartcam.view.TitleView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SearchResultActivity extends BaseActivity implements DynamicListView.DynamicListViewListener,View.OnClickListener{
	
	private searchAdapter adapter;
	private DynamicListView listView;
	private TitleView titleView;
	private List<LocalDevice> localDevices = new ArrayList<LocalDevice>();
	/**
	 * Set on each row tap and read later by trunToLocalPlay; it is the same object held in
	 * localDevices.
	 */
	private LocalDevice selectDevice;

	private PopupWindow accountPop;
	private TextView locaPreview;
	private TextView canclePreview;
	private EditText deviceAccount;
	private EditText devicePwd;
	private TextView accountTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchresult_layout);
		getData();
		initWedget();
		initToListener();
		// With an empty list no adapter is attached and the list shows nothing.
		if(localDevices != null && localDevices.size()>0){
			adapter = new searchAdapter(localDevices);
			listView.setAdapter(adapter);
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if(accountPop != null){
					// A tap while the popup is already showing is ignored.
					if(!accountPop.isShowing()){
						accountPop.showAtLocation(listView, Gravity.CENTER, 0, 0);
						// Row positions are shifted by one, so position 1 selects localDevices
						// index 0.
						accountTitle.setText(localDevices.get(arg2-1).getDeviceId());
						selectDevice = localDevices.get(arg2-1);
						// 拿到存储的用户名和密码
						String select = Contsts.aceApplication.getPreference(selectDevice.getDeviceId());
						// A non-empty stored string is parsed into selectDevice, and the fields
						// are then filled from the device object.
						if(!select.equals("")){
							asyncDevice(select);
						    deviceAccount.setText(selectDevice.getDeviceAccount());
							devicePwd.setText(selectDevice.getDevicePwd());
						}else{
							deviceAccount.setText("");
							devicePwd.setText("");
						}
					}
				}
			}
		});
	}

	protected void asyncDevice(String select) {
		JSONObject object;
		try {
			// Expects keys "localName" and "localPwd". If localName parses but localPwd is
			// missing, only the account is updated. Any failure is printed and swallowed, so the
			// fields fall back to whatever the device already held.
			object = new JSONObject(select);
			selectDevice.setDeviceAccount(object.getString("localName"));
			selectDevice.setDevicePwd(object.getString("localPwd"));
		} catch (Exception e) {
			e.printStackTrace();
			}
		}
		
	

	/**
	 * 提示输入框
	 */
	private PopupWindow getAccountPop() {
       View view = LayoutInflater.from(this).inflate(R.layout.previewinput_dialog, null);
       // Fills the screen, so the popup covers the whole list while it is open.
       PopupWindow pop = new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
       locaPreview = (TextView) view.findViewById(R.id.localPreview);
       canclePreview = (TextView) view.findViewById(R.id.localpre_cancle);
       accountTitle = (TextView) view.findViewById(R.id.accountTitle);
       deviceAccount = (EditText) view.findViewById(R.id.localaccount);
       devicePwd = (EditText) view.findViewById(R.id.localpwd);
       // Gives the password field the same typeface as the account field so both look alike.
       devicePwd.setTypeface(deviceAccount.getTypeface());
       // A background drawable is set so the popup's touch and back handling behave as configured
       // below.
       pop.setBackgroundDrawable(new BitmapDrawable());
       pop.setOutsideTouchable(false);
       // Focusable so the EditTexts inside the popup can take keyboard input.
       pop.setFocusable(true);
       return pop;
	}
	
	private void getData(){
		Intent i = getIntent();
		// Requires the intent to carry extras with this list; the size() call below fails if it is
		// absent.
		localDevices = i.getExtras().getParcelableArrayList("searchs");
		System.out.println("get bundle is :::"+localDevices.size());	
	}
	
	private void initToListener(){
		listView.setOnRefreshListener(this);
		locaPreview.setOnClickListener(this);
		canclePreview.setOnClickListener(this);

	}
	
	

	private void initWedget() {
		initTitleView();
		listView = (DynamicListView) findViewById(R.id.searchList);
		accountPop = getAccountPop();
	}
	
	private void initTitleView(){
		titleView = (TitleView)findViewById(R.id.searchresult);
		titleView.setTitle(R.string.vlandevice);
		titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public boolean onRefreshOrMore(DynamicListView dynamicListView,
			boolean isRefresh) {
		return false;
	}
	
	class searchAdapter extends BaseAdapter{
		
		/**
		 * Replaced in the constructor by the caller's list, so the adapter shares localDevices.
		 */
		List<LocalDevice> devices = new ArrayList<LocalDevice>();
		
		
		public searchAdapter(List<LocalDevice> searchs) {
			devices = searchs;
		}

		@Override
		public int getCount() {
			return devices.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the LocalDevice.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse their ViewHolder, so findViewById runs only when a row is first
			// inflated.
			if(convertView == null){
				convertView = LayoutInflater.from(SearchResultActivity.this).inflate(R.layout.search_item_layout, null);
				holder = new ViewHolder();
				holder.localId = (TextView)convertView.findViewById(R.id.localId);
				holder.localIp = (TextView)convertView.findViewById(R.id.localIp);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			holder.localId.setText(devices.get(position).getDeviceId());
			// Shown as "ip:port".
			holder.localIp.setText(devices.get(position).getDeviceIp()+":"+devices.get(position).getDevicePort());
			return convertView;
		}
		
		class ViewHolder{
			TextView localId;
			TextView localIp;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.localPreview:
			trunToLocalPlay();
			
			// The popup closes whether playback started or the missing-credentials toast was
			// shown.
			if(accountPop != null && accountPop.isShowing()){
				accountPop.dismiss();
			}
			break;
		case R.id.localpre_cancle:
			if(accountPop != null && accountPop.isShowing()){
				accountPop.dismiss();
			}
			break;
		default:
			break;
		}
	}

    private void trunToLocalPlay() {
		String deviceAcc = deviceAccount.getText().toString().trim();
		String devicePassword = devicePwd.getText().toString().trim();
		// Both trimmed fields must be non-empty. The typed values are written only onto the
		// selected device object before playback starts.
		if(!deviceAcc.equals("") && !devicePassword.equals("")){
			selectDevice.setDeviceAccount(deviceAcc);
			selectDevice.setDevicePwd(devicePassword);
		    CommonPlayerActivity.starter(this, selectDevice, null);
		}else{
			ToastUtils.showToast(this, getResources().getString(R.string.device_account), Toast.LENGTH_SHORT);
		}
		
	}

}
