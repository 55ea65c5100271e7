/*
 * Shows the main-screen menu layout as a full-screen, untitled dialog on a transparent window and
 * lets callers attach click handlers to its entries. The dialog is not cancelable, so the back key
 * and outside touches do not close it; dismissal is left to the handlers.
 */
package com.vallenix.smartcam.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.vallenix.smartcam.R;

/**
 * 菜单窗口
 */
public class MenuDialog extends Dialog {
    private View deviceManager;
    private View addDevice;
    private View addFriend;
    private View shareDevice;

    public MenuDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main_dialog_menu);
        deviceManager = findViewById(R.id.device_manager);
        addDevice = findViewById(R.id.add_device);
        addFriend = findViewById(R.id.add_friend_i);

        setCancelable(false);

        Window win = getWindow();
        win.setBackgroundDrawableResource(android.R.color.transparent);

        // Both dimensions are set to fill the screen, so the layout covers the whole display.
        WindowManager.LayoutParams lay = win.getAttributes();
        lay.width = WindowManager.LayoutParams.MATCH_PARENT;
        lay.height = WindowManager.LayoutParams.MATCH_PARENT;

        win.setAttributes(lay);

    }

    /**
     * Does nothing if the layout lacks the view; passing a null listener clears the entry's
     * handler.
     */
    public void setDeviceManagerClickListener(View.OnClickListener clickListener) {
        if (deviceManager != null) {
            deviceManager.setOnClickListener(clickListener);
        }
    }

    public void setAddDeviceClickListener(View.OnClickListener clickListener) {
        if (addDevice != null) {
            addDevice.setOnClickListener(clickListener);
        }
    }

    public void setAddFriendClickListener(View.OnClickListener clickListener) {
        if (addFriend != null) {
            addFriend.setOnClickListener(clickListener);
        }
    }

    public void setShareDeviceClickListener(View.OnClickListener clickListener) {
        if (shareDevice != null) {
            shareDevice.setOnClickListener(clickListener);
        }
    }
}
