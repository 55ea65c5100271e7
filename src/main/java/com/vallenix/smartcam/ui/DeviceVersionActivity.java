/*
 * Shows a camera's current firmware version and lets the user check for a newer one and push it to
 * the device. A tap on the check button shows a progress popup that cannot be dismissed, and asks
 * AppVersionManager for the latest firmware for the device's serial number. The answer comes back
 * through action(), which closes the popup, compares versions with isneedUpdata and, if the
 * server's is higher, offers showUpdateDialog. Confirming that dialog hands the download link to
 * DeviceNativeManager along with the device's serial and login. The popup field is shared state:
 * while it shows, dispatchTouchEvent drops all touches.
 */
package com.vallenix.smartcam.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.base.BaseActivity;
import com.vallenix.smartcam.bean.DeviceNativeInfo;
import com.vallenix.smartcam.bean.DeviceVersionBean;
import com.vallenix.smartcam.dialog.CatAlertDialog;
import com.vallenix.smartcam.dialog.ProgressPop;
import com.vallenix.smartcam.managers.AppVersionManager;
import com.vallenix.smartcam.managers.DeviceNativeManager;
import com.vallenix.smartcam.utils.LogUtil;
import com.vallenix.smartcam.utils.ToastUtils;
import com.vallenix.smartcam.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceVersionActivity extends BaseActivity {
	private TitleView titleView;
	private Context context;
	private TextView verSion;
	private TextView checkUpdate;
	private CatAlertDialog dialog;
	private DeviceNativeInfo deviceInfo;
	private ProgressPop progressPop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getBundleExtra("bundle");
		// The caller must pass the device as a Serializable under "deviceNativeInfo" inside a
		// Bundle extra named "bundle".
		deviceInfo = (DeviceNativeInfo) bundle.getSerializable("deviceNativeInfo");
		setContentView(R.layout.activity_device_version);
		context = DeviceVersionActivity.this;
		initView();

	}

	private void initView() {
		titleView = (TitleView) findViewById(R.id.device_version_title);
		titleView.setTitle(getResources().getString(R.string.device_version));
		titleView.setLeftButtonOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		verSion = (TextView) findViewById(R.id.device_version_str);
		checkUpdate = (TextView) findViewById(R.id.check_update);
		checkUpdate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup goes up before the request is made, so it is showing when the reply
				// reaches action(), which dismisses it.
				showPopupwindow();
				AppVersionManager.getInstance().actionDeviceFirmware(deviceInfo.getSerialNum());
			}
		});
		// The version label is filled only when a device arrived; otherwise it keeps its layout
		// text.
		if (deviceInfo != null) {
			verSion.setText(deviceInfo.getFirmVer());
		}

	}

	private void showPopupwindow() {
		// 创建弹出窗口对象
		LayoutInflater inflater = LayoutInflater.from(this);
		View viewCom = inflater.inflate(R.layout.check_update_dialog_lay, null);
		progressPop = new ProgressPop(viewCom, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		progressPop.setFocusable(false);
		// Focus and outside touch are turned off so tapping around the popup does not close it;
		// only action() takes it down.
		progressPop.setOutsideTouchable(false);
		progressPop.setBackgroundDrawable(new BitmapDrawable());
		progressPop.setContent(getResources().getString(R.string.checking));
		View mainView = inflater.inflate(R.layout.activity_device_version, null);
		progressPop.showAtLocation(mainView, Gravity.CENTER, 0, 0);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Returning false without calling super discards every touch while the checking popup is
		// up, so the screen cannot be used until a reply arrives.
		if (progressPop != null && progressPop.isShowing()) {
			return false;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void showUpdateDialog(final String downloadLink) {

		dialog = new CatAlertDialog(this);
		dialog.setActionNumber(2);
		dialog.setAlertContent(getResources().getString(R.string.are_you_sure_to_update));
		dialog.setCancelActionText(getResources().getString(R.string.later));
		dialog.setCompleteActionText(getResources().getString(R.string.update));
		dialog.setCancelActionOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
		dialog.setCompleteActionOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Map<String, Object> setDeviceParam = new HashMap<String, Object>();
				// The firmware download link travels to the device under the "dev_update_url" key,
				// together with its serial, user name and password.
				setDeviceParam.put("dev_update_url", downloadLink);
				DeviceNativeManager.getInstance().setDeviceVersion(setDeviceParam, deviceInfo.getSerialNum(),
						deviceInfo.getDevUserName(), deviceInfo.getDevPassWord());
				// The toast appears as soon as the request is handed off, not when the device
				// answers.
				Toast.makeText(context, getString(R.string.device_updata_toast), Toast.LENGTH_LONG).show();
				dialog.dismiss();
			}
		});
		dialog.show();

	}

	/**
	 * 版本比较
	 */
	private boolean isneedUpdata(String localVersion, String serverVersion) {

		boolean needUpdate = true;
		System.out.println("local::" + localVersion);
		System.out.println("server:::" + serverVersion);
		int server = 0;
		int local = 0;
		try {

			// Dots are stripped and the rest is read as one integer. For example, local "1.0.2"
			// gives 102 and server "1.0.3" gives 103; since 103 > 102 the result is true, while an
			// equal or lower server number gives false.
			server = Integer.parseInt(serverVersion.replace(".", ""));
			local = Integer.parseInt(localVersion.replace(".", ""));

		} catch (Exception e) {
			// If either string fails to parse, including a null one, server ends up 0 and local
			// stays 0, so 0 <= 0 yields false and no update is offered.
			server = 0;
		}
		LogUtil.e("server > local", String.valueOf(server > local));
		LogUtil.e("local", String.valueOf(local));
		LogUtil.e("server", String.valueOf(server));
		if (server <= local) {
			needUpdate = false;
		}

		return needUpdate;

	}

	@Override
	public List<String> getActions() {
		// Names the broadcast actions whose results this screen handles in action(): the firmware
		// check reply and the reply to setting the device.
		List<String> actions = new ArrayList<String>();
		actions.add("com.longse.acesmart.checkDeviceVersionActivityAction");
		actions.add("com.longse.acesmart.setnadevpa");
		return actions;
	}

	@Override
	public void action(String action, Intent intent, BroadcastReceiver broadcastReceiver) {
		super.action(action, intent, broadcastReceiver);
		LogUtil.e("DecviceVersionActivity==action", action);

		// Any reply closes the checking popup first, whatever its code.
		if (progressPop != null && progressPop.isShowing()) {
			progressPop.dismiss();
		}
		// A missing result code reads as -1, which matches no case, so nothing more happens.
		int resultKey = intent.getIntExtra("com.longse.acesmartresultKey", -1);
		switch (resultKey) {
		case 200:
			if (action.equals("com.longse.acesmart.checkDeviceVersionActivityAction")) {
				Bundle bundle = intent.getBundleExtra("responseDatakey");
				if (bundle != null) {
					DeviceVersionBean versionBean = (DeviceVersionBean) bundle.getSerializable("responseDatakey");
					LogUtil.e("VersionBean.String==", versionBean.toString());
					LogUtil.e("VersionBean.bean.getVersionName()==", versionBean.getVersionName());
					// The device's current firmware string is the local side of the comparison,
					// and the server's version name is the remote side.
					boolean isneedUpdateDevice = isneedUpdata(deviceInfo.getFirmVer(), versionBean.getVersionName());
					if (isneedUpdateDevice) {
						showUpdateDialog(versionBean.getDownloadLink());
					} else {
						ToastUtils.ToastMessage(DeviceVersionActivity.this, getString(R.string.no_update));

					}
				}
				dismissProgressDialog();
			} else if (action.equals("com.longse.acesmart.setnadevpa")) {
				Toast.makeText(DeviceVersionActivity.this, R.string.update_success, Toast.LENGTH_SHORT).show();
			}
			break;

		case 404:
			if (action.equals("com.longse.acesmart.checkDeviceVersionActivityAction")) {
				Bundle bundle = intent.getBundleExtra("responseDatakey");
				if (bundle != null) {
					// String.valueOf turns even a null payload into text, so whenever the bundle
					// is present the no-update message is shown and the break skips the failure
					// toast below.
					String tips = String.valueOf(bundle.getSerializable("responseDatakey"));
					if (tips != null) {
						ToastUtils.ToastMessage(DeviceVersionActivity.this, getString(R.string.no_update));
						break;
					}
				}
				ToastUtils.ToastMessage(DeviceVersionActivity.this, getString(R.string.versionFailed));

			}
			break;
		// Codes 501 and 601 both show the same network message.
		case 501:
			ToastUtils.ToastMessage(DeviceVersionActivity.this, getString(R.string.intent_or_web));
			break;
		case 601:
			ToastUtils.ToastMessage(DeviceVersionActivity.this, getString(R.string.intent_or_web));
			break;

		}

	}

}
