/*
 * Builds Android dialogs from a title, a message and button-label strings. The two alert helpers
 * create and show their dialog at once. The progress helper only sets up a dialog and hands it
 * back, so the caller controls when it appears and disappears.
 */
package com.vallenix.smartcam.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtil {

	public static void showDialogWithPositivBnt(String dialog_tip,
			String dialog_message, String posivie_name, Context context) {
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle(dialog_tip)
				.setMessage(dialog_message)
				.setPositiveButton(posivie_name, new DialogInterface.OnClickListener() {

					// The empty listener is enough, because an AlertDialog closes itself when one
					// of its buttons is pressed.
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create();
		dialog.show();
	}

	/**
	 * 
	 * @param dialog_tip
	 * @param dialog_message
	 * @param posivie_name
	 * @param context
	 */
	public static void showDialogWithPositivAndNavgBnt(String dialog_tip,
			String dialog_message, String posivie_name, Context context) {
		// Uses the same title, message and single positive button as showDialogWithPositivBnt.
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle(dialog_tip)
				.setMessage(dialog_message)
				.setPositiveButton(posivie_name, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create();

		dialog.show();
	}

	/**
	 * Creates a progress dialog without showing it.
	 */
	public static ProgressDialog showPrograssDialog(String title,
			String message, Context context) {
		// The caller owns the returned dialog and must call show() and later dismiss() on it.
		ProgressDialog progress_dialog = new ProgressDialog(context);
		progress_dialog.setTitle(title);

		progress_dialog.setMessage(message);
		return progress_dialog;
	}

}
