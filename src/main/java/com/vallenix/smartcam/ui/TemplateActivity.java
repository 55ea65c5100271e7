/*
 * Activity shell that sets the status bar color and otherwise passes every hook straight to
 * BaseActivity.
 */
package com.vallenix.smartcam.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.base.BaseActivity;

import java.util.List;

public class TemplateActivity extends BaseActivity {

    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setStatusColor is called before super.onCreate, so the color is applied before
        // BaseActivity runs its own creation steps.
        setStatusColor(R.color.bg_top);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void action(String action, Intent intent, BroadcastReceiver receiver) {
        super.action(action, intent, receiver);

    }

    @Override
    public boolean hasFragment() {
        return super.hasFragment();
    }

    @Override
    public void addFragment() {
        super.addFragment();
    }

    @Override
    public int getFramentLayoutID(String fragment) {
        return super.getFramentLayoutID(fragment);
    }

    @Override
    public boolean requestAction2Fragment(String action) {
        return super.requestAction2Fragment(action);
    }

    @Override
    public List<String> getActions() {
        return super.getActions();
    }
}
