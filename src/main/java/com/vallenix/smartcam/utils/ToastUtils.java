/*
 * Shows a toast, either with a caller-chosen duration or with Toast.LENGTH_SHORT.
 */
package com.vallenix.smartcam.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
	
	/**
	 * mode is unboxed to int and should be Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
	 */
	public static void showToast(Context ctx,String msg,Integer mode){
		Toast toast = Toast.makeText(ctx, msg, mode);
		toast.show();
	}
	
	public static void ToastMessage(Context ctx,String message){
		Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
	}

}
