/*
 * A bottom-anchored, full-width dialog with no title that offers three choice buttons and a cancel
 * button. The constructor configures the window and finds the views. Callers then attach listeners
 * to the three choices, while cancel only dismisses the dialog.
 */
package com.vallenix.smartcam.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.vallenix.smartcam.R;

public class ChooseIconImgDialog extends Dialog {
	private Context ctx;
	private TextView pai, list, devImg;

	public ChooseIconImgDialog(Context context) {
		// A theme of 0 makes Dialog use the context's default dialog theme.
		this(context, 0);
	}

	public ChooseIconImgDialog(Context context, int theme) {
		super(context, theme);
		this.ctx = context;
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.choose_icon_img_layout);
		setCanceledOnTouchOutside(true); // 触摸对话框外面关闭对话框
		this.onBackPressed();// 点击返回按钮，取消对话框

		Window dialogWindow = getWindow();
		// A transparent window background lets the layout's own background and shape show at the
		// screen edges.
		dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
		dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// MATCH_PARENT width with bottom gravity makes the dialog span the screen width along its
		// bottom edge.
		lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 设置宽度
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);

		// findViewById only works after setContentView, so these lookups stay below it.
		pai = (TextView) findViewById(R.id.sys_pai);
		list = (TextView) findViewById(R.id.sys_list);
		devImg = (TextView) findViewById(R.id.dev_img);

		findViewById(R.id.cancel).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	// 设备信息可更改显示界面控制
	public void deviceImgBtnShow(int select) {
		// select is a View visibility constant such as View.VISIBLE or View.GONE.
		devImg.setVisibility(select);
	}

	public void setDeviceImgOnClickListener(View.OnClickListener listener) {
		// This hides the button, so deviceImgBtnShow must be called afterwards to make it visible.
		devImg.setVisibility(View.GONE);
		devImg.setOnClickListener(listener);
	}

	public void setPaiOnClickListener(View.OnClickListener listener) {
		pai.setOnClickListener(listener);
	}

	public void setListOnClickListener(View.OnClickListener listener) {
		list.setOnClickListener(listener);
	}
}
