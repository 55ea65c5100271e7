/*
 * Maps an integer dialog id to a new dialog bound to the given Context. Only the icon-choice id
 * produces an instance.
 */
package com.vallenix.smartcam.utils;

import android.app.Dialog;
import android.content.Context;

import com.vallenix.smartcam.view.ChooseIconImgDialog;

public class DialogUtils {

	public static final int PUBLIC_PROGRESS_DIALOG = 0;

	public static final int NOTIFY_CANCEL_OK_DIALOG = 1;

	public static final int SHARE_DIALOG = 2;

	public static final int DATE_CHOOSE_DIALOG = 3;

	public static final int CHOOSE_ICON_IMG_DIALOG = 4;

	/**
	 * Returns null for PUBLIC_PROGRESS_DIALOG, NOTIFY_CANCEL_OK_DIALOG, SHARE_DIALOG,
	 * DATE_CHOOSE_DIALOG and any unknown id, so callers must check the result.
	 */
	public static Dialog createDialog(int dialog_id, Context context) {
		Dialog dialog = null;
		switch (dialog_id) {
		case NOTIFY_CANCEL_OK_DIALOG:
			break;
		case PUBLIC_PROGRESS_DIALOG:
			break;
		case SHARE_DIALOG:
			break;
		case DATE_CHOOSE_DIALOG:
			break;
		case CHOOSE_ICON_IMG_DIALOG:
			// The dialog is only built here, and showing it is left to the caller.
			dialog = new ChooseIconImgDialog(context);
			break;
		default:
			break;
		}
		return dialog;
	}

}
