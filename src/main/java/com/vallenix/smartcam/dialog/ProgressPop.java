/*
 * Wraps a caller-supplied view in a popup window; the view must contain a pop_content TextView.
 * setContent updates that text, ignores null or empty values, and returns the popup for chaining.
 */
package com.vallenix.smartcam.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.vallenix.smartcam.R;

/**
 * 运行进度弹窗
 */
public class ProgressPop extends PopupWindow {
    private TextView content;

    public ProgressPop(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
        content = (TextView) contentView.findViewById(R.id.pop_content);
    }

    public ProgressPop setContent(String value) {
        if (!TextUtils.isEmpty(value)) {
            content.setText(value);
        }
        return this;
    }
}
