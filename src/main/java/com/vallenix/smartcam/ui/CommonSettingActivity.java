/*
 * Shows the common settings screen: title and back button, four device text views looked up by id,
 * and four rows routed to this activity's onClick.
 */
package com.vallenix.smartcam.ui;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.base.BaseActivity;
import com.vallenix.smartcam.view.TitleView;

public class CommonSettingActivity extends BaseActivity implements OnClickListener {
    private TitleView titleView;
    private TextView deviceNameTextView;
    private TextView deviceTypeTextView;
    private TextView deviceVersionTextView;
    private TextView deviceIdTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_setting_layout);
        initView();
    }

    /**
     * Must run after setContentView, since every findViewById here resolves against the inflated
     * common_setting_layout.
     */
    private void initView() {
        titleView = (TitleView) findViewById(R.id.title_commonsetting);
        titleView.setTitle(R.string.common_setting);
        titleView.setLeftButtonOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        // All four lookups use the *_str ids, which are separate from the row ids wired to clicks
        // below.
        deviceIdTextView = (TextView) findViewById(R.id.device_id_str);
        deviceNameTextView = (TextView) findViewById(R.id.device_name_str);
        deviceTypeTextView = (TextView) findViewById(R.id.device_type_str);
        deviceVersionTextView = (TextView) findViewById(R.id.device_version_str);

        findViewById(R.id.device_name).setOnClickListener(this);
        findViewById(R.id.device_type).setOnClickListener(this);
        findViewById(R.id.device_version).setOnClickListener(this);
        findViewById(R.id.intent_setting).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
        }
    }
}
