/*
 * Presents the video settings menu: five rows that each open their own settings screen, and a
 * title back button that closes this one. One shared click handler maps the tapped row's id to the
 * target activity.
 */
package com.vallenix.smartcam.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.base.BaseActivity;
import com.vallenix.smartcam.view.TitleView;

public class DeviceVideoSettingActivity extends BaseActivity implements OnClickListener {

	private TitleView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_video_setting_layout);
		initView();
	}

	private void initView() {
		titleView = (TitleView) findViewById(R.id.title_videosetting);
		titleView.setTitle(R.string.video_setting);
		titleView.setLeftButtonOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.common_setting).setOnClickListener(this);
		findViewById(R.id.features_setting).setOnClickListener(this);
		findViewById(R.id.alert_setting).setOnClickListener(this);
		findViewById(R.id.record_setting).setOnClickListener(this);
		findViewById(R.id.account_setting).setOnClickListener(this);
	}

	/**
	 * Only the five rows registered in initView use this handler, so each case sets a target class
	 * before startActivity. No extras are passed, so each opened screen gets no data from this
	 * one.
	 */
	@Override
	public void onClick(View v) {
		Intent common = new Intent();
		switch (v.getId()) {
			case R.id.common_setting:
				common.setClass(this, CommonSettingActivity.class);
				break;
			case R.id.features_setting:
				common.setClass(this, FeaturesSettingActivity.class);
				break;
			case R.id.alert_setting:
				common.setClass(this, AlertActivity.class);
				break;
			case R.id.record_setting:
				common.setClass(this, RecordActivity.class);
				break;
			case R.id.account_setting:
				common.setClass(this, DeviceAccountSettingActivity.class);
				break;
		}
		startActivity(common);
	}
}
