/*
 * Shows the device account settings screen: it sets the title, closes when the title's back button
 * is pressed and registers itself as the click listener for the password-setting row, while its
 * onClick only reads the clicked view's id.
 */
package com.vallenix.smartcam.ui;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.base.BaseActivity;
import com.vallenix.smartcam.view.TitleView;

/**
 * 设置设备登录账号密码
 */
public class DeviceAccountSettingActivity extends BaseActivity implements OnClickListener{
    private TitleView titleView;
    private TextView account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_account_setting);
        titleView = (TitleView) findViewById(R.id.title_accountsetting);
        titleView.setTitle(R.string.account_setting);
        titleView.setLeftButtonOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        account = (TextView)findViewById(R.id.device_name_str);
        findViewById(R.id.device_pwd_setting).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }
}
