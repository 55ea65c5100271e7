/*
 * Builds a centred, untitled alert dialog with a message and either one OK button or a
 * cancel/complete pair. The setters return the dialog so they can be chained before show(), and
 * setActionNumber picks which button set is visible. OK and cancel dismiss by default, but a
 * listener given to okButtonOnClickListener or setCancelActionOnClickListener replaces that, so it
 * must dismiss the dialog itself if needed. The complete button has no default action.
 */
package com.vallenix.smartcam.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallenix.smartcam.R;

public class CatAlertDialog extends Dialog {

    /**
     * Values for setActionNumber: 1 shows the single OK button; any other value, including 2,
     * shows the cancel/complete pair.
     */
    public static final int A_COMPLETE_BUTTON = 1;
    public static final int T_COMPLETE_BUTTON = 2;

    /**
     * Starts at 1, but button visibility follows the layout file until setActionNumber is called,
     * because the constructor never calls setActionNum.
     */
    private int actionButtonNumber = 1;
    private TextView contentTextView;
    private TextView okTextView;
    private LinearLayout twoAction;
    private TextView cancelTextView;
    private TextView completeTextView;

    public CatAlertDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.cat_alert_dialog_layout);
        contentTextView = ((TextView) findViewById(R.id.alert_content));
        okTextView = (TextView) findViewById(R.id.ok);
        twoAction = (LinearLayout) findViewById(R.id.two_action);
        cancelTextView = (TextView) findViewById(R.id.cancel);
        completeTextView = (TextView) findViewById(R.id.complete);
        okTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The back key and outside touches do not close the dialog; only the buttons do.
        setCancelable(false);

        Window win = getWindow();
        // A transparent window background lets the layout's own background and shape show.
        win.setBackgroundDrawableResource(android.R.color.transparent);

        // The window wraps its content in width and is centred vertically; setAttributes applies
        // both settings.
        WindowManager.LayoutParams lay = win.getAttributes();
        lay.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lay.gravity = Gravity.CENTER_VERTICAL;

        win.setAttributes(lay);

    }

    private void setActionNum() {
        if (actionButtonNumber == A_COMPLETE_BUTTON) {
            okTextView.setVisibility(View.VISIBLE);
            twoAction.setVisibility(View.GONE);
        } else {
            okTextView.setVisibility(View.GONE);
            twoAction.setVisibility(View.VISIBLE);
        }
    }

    public CatAlertDialog setActionNumber(int action) {
        actionButtonNumber = action;
        setActionNum();
        return this;
    }

    /**
     * Null or empty text keeps the text already in the layout.
     */
    public CatAlertDialog setAlertContent(String alertContent) {
        if (!TextUtils.isEmpty(alertContent)) {
            contentTextView.setText(alertContent);
        }
        return this;
    }

    public CatAlertDialog setOkText(String okStr) {
        if (!TextUtils.isEmpty(okStr)) {
            okTextView.setText(okStr);
        }
        return this;
    }

    /**
     * Replaces the default listener that dismisses the dialog; a null argument keeps the current
     * listener.
     */
    public CatAlertDialog okButtonOnClickListener(View.OnClickListener okClickListener) {
        if (okClickListener != null) {
            okTextView.setOnClickListener(okClickListener);
        }
        return this;
    }

    public CatAlertDialog setCancelActionText(String cancelStr) {
        if (!TextUtils.isEmpty(cancelStr)) {
            cancelTextView.setText(cancelStr);
        }
        return this;
    }

    public CatAlertDialog setCancelActionOnClickListener(View.OnClickListener cancelOnClickListener) {
        if (cancelOnClickListener != null) {
            cancelTextView.setOnClickListener(cancelOnClickListener);
        }
        return this;
    }


    public CatAlertDialog setCompleteActionOnClickListener(View.OnClickListener completeOnClickListener) {
        if (completeOnClickListener != null) {
            completeTextView.setOnClickListener(completeOnClickListener);
        }
        return this;
    }

    public CatAlertDialog setCompleteActionText(String compStr) {
        if (!TextUtils.isEmpty(compStr)) {
            completeTextView.setText(compStr);
        }
        return this;
    }
}
