/*
 * General device settings screen: it links one row to the account-safety screen and another to the
 * flow-limit screen, and shows the mobile data limit chosen there. The label's current text is
 * sent to the flow-limit screen under "mobileData", and the choice comes back through
 * onActivityResult as "itemData" and replaces that label.
 */
package com.vallenix.smartcam.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.base.BaseActivity;
import com.vallenix.smartcam.base.Contsts;
import com.vallenix.smartcam.utils.DebugUtil;
import com.vallenix.smartcam.view.TitleView;

/**
 * 设备通用设置
 */

public class GeneralDeviceActivity extends BaseActivity implements View.OnClickListener {
    private TitleView generalDeviceTitle;
    private RelativeLayout mobileDateRemind;
    private TextView mobileData;
    private RelativeLayout useTheTraffic;
    private RelativeLayout accountSafety;
    private CheckBox mobileDateNoOff;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_device);
        initView();
    }
    private void initView() {

        generalDeviceTitle = (TitleView) findViewById(R.id.general_device_title);
        mobileDateRemind = (RelativeLayout) findViewById(R.id.mobile_date_remind);
        mobileData = (TextView) findViewById(R.id.mobile_data);
        useTheTraffic = (RelativeLayout) findViewById(R.id.use_the_traffic);
        accountSafety = (RelativeLayout) findViewById(R.id.account_safety);
        mobileDateNoOff = (CheckBox) findViewById(R.id.mobile_date_no_off);

        generalDeviceTitle.setTitle(R.string.usercenter_normal_title);
        generalDeviceTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        /*点击事件*/
        accountSafety.setOnClickListener(this);
        useTheTraffic.setOnClickListener(this);
        mobileDateNoOff.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.account_safety:
                Contsts.startAccountSafetyActivity(this);
                break;
            case R.id.use_the_traffic:/*跳转流量限制界面*/
                Intent i = new Intent(GeneralDeviceActivity.this,FlowLimitedActivity.class);
                i.putExtra("mobileData",mobileData.getText().toString());
                // Request code 0 is what onActivityResult checks to recognise the reply from the
                // flow-limit screen.
                startActivityForResult(i,0);
                break;
            default:
                break;
        }
    }
    /**
     * 页面跳转返回值操作
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DebugUtil.e("cs=======GeneralDeviceActivity",String.valueOf(resultCode));
        // Only request 0 is handled, and only with result code 0 and a non-null intent; an empty
        // or missing "itemData" keeps the current label text.
        if (requestCode==0) {
            if (resultCode==0 && data != null) {//从流量限制界面传回来的值
                if (!TextUtils.isEmpty(data.getStringExtra("itemData"))) {
                    DebugUtil.e("cs=======GeneralDeviceActivity", data.getStringExtra("itemData"));
                    String limit = data.getStringExtra("itemData");
                    mobileData.setText(limit);
                }
            }
        }
    }
}
