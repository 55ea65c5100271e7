/*
 * Builds the feature settings screen: a titled page whose back button closes it and whose rows
 * register this activity as their click listener. Two rows, sound tips and time sync, act as
 * on/off switches by flipping the level of their image drawable; the other rows have no case in
 * onClick.
 */
package com.vallenix.smartcam.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.base.BaseActivity;
import com.vallenix.smartcam.view.TitleView;

public class FeaturesSettingActivity extends BaseActivity implements View.OnClickListener {

    private TitleView titleView;

    private TextView languageStrTextView;
    private TextView modeStrTextView;
    private TextView clarityStrTextView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.features_setting_layout);
        initView();

    }

    private void initView() {

        titleView = (TitleView) findViewById(R.id.title_featuressetting);
        titleView.setTitle(R.string.features_setting);
        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeaturesSettingActivity.this.finish();
            }
        });

        languageStrTextView = (TextView) findViewById(R.id.language_str);
        modeStrTextView = (TextView) findViewById(R.id.mode_str);
        clarityStrTextView = (TextView) findViewById(R.id.clarity_str);

        findViewById(R.id.sound_tips).setOnClickListener(this);//声音提示
        findViewById(R.id.choose_language).setOnClickListener(this);//选择语言
        findViewById(R.id.mode).setOnClickListener(this);//模式设置
        findViewById(R.id.clarity).setOnClickListener(this);//画面清晰度
        findViewById(R.id.time_syn).setOnClickListener(this);//与系统时钟同步
    }

    /**
     * Toggles the drawable level by computing 1 - level, so level 0 becomes 1 and level 1 becomes
     * 0; a null view is skipped, but the view must already have a drawable.
     */
    private void changedImgLevel(ImageView light) {
        if (light != null) {
            int level = light.getDrawable().getLevel();
            light.setImageLevel((1 - level));
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // The clicked view itself is cast, so both of these ids must be ImageViews in the
            // layout or the cast throws ClassCastException.
            case R.id.sound_tips:
                changedImgLevel((ImageView) v);
                break;

            case R.id.time_syn:
            changedImgLevel((ImageView) v);
                break;
        }


    }
}
