/*
 * Maps a dialog type constant to a new CatAlertDialog or MenuDialog. Any other value returns null,
 * so callers must check the result before using it.
 */
package com.vallenix.smartcam.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * 弹窗factory
 */
public final class DialogFactory {
    public static final int CAT_ALERT_DIALOG = 0;
    public static final int MENU_DIALOG = 1;

    public static Dialog createDialog(Context context, int dialogType) {
        Dialog dialog = null;

        switch (dialogType) {
            case CAT_ALERT_DIALOG:
                dialog = new CatAlertDialog(context);
                break;
            case MENU_DIALOG:
                dialog = new MenuDialog(context);
                break;

        }
        return dialog;
    }


}
