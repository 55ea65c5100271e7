/*
 * Offers the ways to add a device, each opening QRActivity with its own mode number. When
 * Contsts.isLogin is false, only the LAN device row and its two lines and bottom text stay
 * visible. A success reply to either bind broadcast closes the screen.
 */
package com.vallenix.smartcam.ui;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.base.BaseActivity;
import com.vallenix.smartcam.base.Contsts;
import com.vallenix.smartcam.view.TitleView;

import java.util.ArrayList;
import java.util.List;

public class ChooseTypeSettingWifiActivity extends BaseActivity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_type_setting_wifi);
		TitleView title = (TitleView) findViewById(R.id.title);
		title.setTitle(R.string.choose_type);
		title.setLeftButtonOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// Hides every direct child of parent_view except four ids, e.g. the serial, QR and Wi-Fi
		// rows vanish and the LAN device row remains.
		if (!Contsts.isLogin) {
			ViewGroup parent = (ViewGroup) findViewById(R.id.parent_view);
			for (int i = 0; i < parent.getChildCount(); i++) {
				View v = parent.getChildAt(i);
				if (v != null) {
					if (v.getId() == R.id.topline || v.getId() == R.id.lan_device || v.getId() == R.id.bottom_line || v.getId() == R.id.bottom_text) {
						v.setVisibility(View.VISIBLE);
					} else {
						v.setVisibility(View.GONE);
					}
				}
			}
		}
		findViewById(R.id.xuliehao_tianjia).setOnClickListener(this);
		findViewById(R.id.juyuwang_tianjia).setOnClickListener(this);
		findViewById(R.id.wifi_yijian).setOnClickListener(this);
		findViewById(R.id.lan_device).setOnClickListener(this);
		findViewById(R.id.qr_tianjia).setOnClickListener(this);
	}

	/**
	 * Bind and shared-device bind replies that action() checks for success.
	 */
	@Override
	public List<String> getActions() {
		List<String> actions = new ArrayList<String>();
		actions.add("com.longse.acesmart.binddevice");
		actions.add("com.longse.acesmart.bindsharedevice");
		return actions;
	}

	@Override
	public void action(String action, Intent intent, BroadcastReceiver broadcastReceiver) {
		super.action(action, intent, broadcastReceiver);
		intent.getIntExtra(action, -1);
		int result = intent.getIntExtra("com.longse.acesmartresultKey", -1);
		// Either bind succeeding closes this chooser; other results keep it open.
		if (result == 200) {
			if ("com.longse.acesmart.binddevice".equals(action) || "com.longse.acesmart.bindsharedevice".equals(action)) {
				finish();
			}
		}
	}

	@Override
	public void onClick(View view) {
		// Each row maps to a distinct mode passed to QRActivity: 1, 3, 4, 5 or 6.
		switch (view.getId()) {
		case R.id.xuliehao_tianjia:
			QRActivity.startQRActivity(this, 1);
			break;
		case R.id.juyuwang_tianjia:
			QRActivity.startQRActivity(this, 3);
			break;
		case R.id.wifi_yijian:
			QRActivity.startQRActivity(this, 4);
			break;
		case R.id.lan_device:
			QRActivity.startQRActivity(this, 5);
			break;
		case R.id.qr_tianjia:
			QRActivity.startQRActivity(this, 6);
			break;
		}
	}

}
