/*
 * Shows the main-screen menu layout as a full-screen popup over a dimmed background and lets the
 * caller attach click handlers to its three menu entries. A tap on the pop_id view dismisses the
 * popup.
 */
package com.vallenix.smartcam.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.vallenix.smartcam.R;

/**
 * 主界面菜单弹窗
 */
public class BottomPopupWindow extends PopupWindow {
    private static final String TAG = "BottomPopupWindow";
    private View deviceManager;
    private View addDevice;
    private View addFriend;

    public BottomPopupWindow(Activity context) {
        super(context);
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView = inflate.inflate(R.layout.main_dialog_menu, null);
        deviceManager = mView.findViewById(R.id.device_manager);
        addDevice = mView.findViewById(R.id.add_device);
        addFriend = mView.findViewById(R.id.add_friend_i);
        mView.findViewById(R.id.pop_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        setContentView(mView);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        // Focusable and outside-touchable, together with the background drawable set below, let
        // the back key and touches outside the content close the popup.
        setFocusable(true);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.Animation);
        // ARGB colour: black with alpha 0xb0 (176 of 255), which dims the screen behind the menu.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        setBackgroundDrawable(dw);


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
}
