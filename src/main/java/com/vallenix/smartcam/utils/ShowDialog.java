/*
 * Creates a Dialog with the given theme whose content is the inflated layout resource, sized to
 * wrap its content.
 */
package com.vallenix.smartcam.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ShowDialog {
	public static Dialog getDialog(Context ctx,int theme,int layout){
		Dialog dialog=new Dialog(ctx, theme);
		// Inflating with a null parent drops the root's layout params, so wrap-content params are
		// supplied explicitly on the next lines.
		View view = LayoutInflater.from(ctx).inflate(layout, null);
		ViewGroup.LayoutParams layoutParams=new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.setContentView(view,layoutParams);
		return dialog;
	}
}
