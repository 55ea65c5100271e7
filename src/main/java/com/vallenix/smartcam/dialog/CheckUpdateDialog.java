/*
 * Shows the check-for-updates layout in a dialog; the one-argument constructor applies the
 * am_emptry_dialog theme, and the two-argument one takes any context and theme.
 */
package com.vallenix.smartcam.dialog;

import android.app.Dialog;
import android.content.Context;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.ui.DeviceVersionActivity;

/**
 * 检查更新提示
 */
public class CheckUpdateDialog extends Dialog {

	public CheckUpdateDialog(DeviceVersionActivity context) {
		this(context, R.style.am_emptry_dialog); 
	}

	public CheckUpdateDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.check_update_dialog_lay);
	}

}
