package com.vallenix.smartcam.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.SurfaceView;

import com.vallenix.smartcam.utils.qr.ViewfinderView;
import com.google.zxing.Result;

public interface IQRView{
	/**
	 * 请求码
	 */
	public static final int REQUEST_CODE = 99;
	/**
	 * 请求码
	 */
	public static final int REQUEST_FRIEND_CODE = 100;
	
	public int getContentViewID();
	
	public ViewfinderView getViewfinderView(Activity context);
	
	public SurfaceView getSurfaceView(Activity context);
	
	/**
	 * This overload receives decoded text and hasCode (1 when binding needs a verify code, else 0);
	 * the other receives a zxing Result and a bitmap.
	 */
	public void scanOK(Activity context,String data,int hasCode);
	
	public void clear();
	
	public void init(Activity context); 
	
	public void scanOK(Activity context,Result result, Bitmap qrBitmap);
	
	public void onActivityResult(Activity context,int requestCode,int resultCode,Intent intent);
	
}
