/*
 * Shows an untitled dialog with account and password fields plus cancel and complete buttons, for
 * changing a device's login details. The caller stores a device id as the complete button's tag
 * with setDeviceId, attaches a complete listener that reads the inputs, and can reset the fields
 * and tag with clear(). Cancel only dismisses.
 */
package com.vallenix.smartcam.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vallenix.smartcam.R;

public class ChangedDeviceAccoutInfoDialog extends Dialog {
    private TextView titleTextView;
    private EditText accountEditText;
    private EditText passwordEditText;
    private TextView cancel;
    private TextView complete;
    /**
     * Integer the caller can store and read back; the dialog itself never reads it.
     */
    private int ID;

    public ChangedDeviceAccoutInfoDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.changed_device_password_dialog_layout);

        titleTextView = (TextView) findViewById(R.id.title);
        accountEditText = (EditText) findViewById(R.id.account);
        passwordEditText = (EditText) findViewById(R.id.password);
        cancel = (TextView) findViewById(R.id.cancel);
        complete = (TextView) findViewById(R.id.complete);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setBackgroundDrawableResource(android.R.color.transparent);

    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            titleTextView.setText(title);
        }
    }

    /**
     * The id is held in the complete button's tag, so the click listener can read it from the
     * clicked view with getTag(). An empty id leaves the earlier tag in place.
     */
    public void setDeviceId(String id) {
        if (!TextUtils.isEmpty(id)) {
            complete.setTag(id);
        }
    }

    public String getInputAccount() {
        return accountEditText.getText().toString();
    }

    public void requestInputAccountFocus() {
        accountEditText.requestFocus();
    }

    public void requestInputPasswordFocus() {
        passwordEditText.requestFocus();
    }

    public String getInputPassword() {
        return passwordEditText.getText().toString();
    }

    /**
     * Unlike the other setters, a null listener is passed on and clears the handler.
     */
    public void setCompleteOnClickListener(View.OnClickListener onClickListener) {
        complete.setOnClickListener(onClickListener);
    }

    /**
     * The tag is reset to an empty string, not null.
     */
    public void clear() {
        accountEditText.setText("");
        passwordEditText.setText("");
        complete.setTag("");
    }


}
