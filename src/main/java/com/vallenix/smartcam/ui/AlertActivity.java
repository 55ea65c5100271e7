/*
 * Alert settings screen: the title's back button closes it, and tapping the push row flips that
 * row's image between two drawable levels.
 */
package com.vallenix.smartcam.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.base.BaseActivity;
import com.vallenix.smartcam.view.TitleView;

public class AlertActivity extends BaseActivity implements View.OnClickListener {

    private TitleView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert);
        initView();
    }

    private void initView() {
        titleView = (TitleView) findViewById(R.id.title_alertsetting);
        titleView.setTitle(R.string.alert_setting);
        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.alert_push).setOnClickListener(this);
        findViewById(R.id.schedule_alert).setOnClickListener(this);
    }

    /**
     * Flips level 0 to 1 and 1 to 0, which only holds when the drawable's level is 0 or 1.
     */
    private void changedImgLevel(ImageView imageView) {
        if (imageView != null) {
            int level = imageView.getDrawable().getLevel();
            imageView.setImageLevel(1 - level);// 0 or 1
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.alert_push:
                // The cast requires the alert_push view to be an ImageView.
                changedImgLevel((ImageView) v);
                break;
        }
    }
}
