/*
 * Recording settings screen. initView binds the title's back button and three text fields, and
 * routes clicks from five rows to onClick. Only the moverecord_check toggle reacts, by flipping
 * its image level between 0 and 1; the other ids fall through to default.
 */
package com.vallenix.smartcam.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.base.BaseActivity;
import com.vallenix.smartcam.view.TitleView;

/**
 * 功能 ：移动录像设置
 */
public class RecordActivity extends BaseActivity implements View.OnClickListener {
	private TitleView titleView;
	private TextView scheduleTextView;
	private TextView tfCardStatusTextView;
	private TextView capacityTextView;

	@Override
	protected void onCreate(Bundle savedStatedBundle) {
		super.onCreate(savedStatedBundle);
		setContentView(R.layout.activity_record);
		initView();
	}

	private void initView() {
		titleView = (TitleView) findViewById(R.id.title_recordsetting);
		titleView.setTitle(R.string.record_setting);
		titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		scheduleTextView = (TextView) findViewById(R.id.schedule_record_str);
		tfCardStatusTextView = (TextView) findViewById(R.id.tf_card_status_str);
		capacityTextView = (TextView) findViewById(R.id.capacity_str);
		findViewById(R.id.moverecord_check).setOnClickListener(this);
		findViewById(R.id.schedule_record).setOnClickListener(this);
		findViewById(R.id.tf_card_status).setOnClickListener(this);
		findViewById(R.id.capacity).setOnClickListener(this);
		findViewById(R.id.tf_reset).setOnClickListener(this);
	}

	/**
	 * Flips a two-state drawable with 1 - level, so 0 becomes 1 and 1 becomes 0. This only works
	 * as a toggle when the drawable uses levels 0 and 1.
	 */
	private void changedImgLevel(ImageView iv) {
		if (iv != null) {
			int temp = iv.getDrawable().getLevel();
			iv.setImageLevel(1 - temp);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.moverecord_check:
				// The cast needs moverecord_check to be an ImageView in the layout, otherwise it
				// throws ClassCastException.
				changedImgLevel((ImageView) v);
				break;
			default:
				break;
		}
	}
}
