/*
 * Runs two server checks, one for the app version and one for a device's firmware version, through
 * HTTPClient. Each outcome is reported as a broadcast through Contsts.actionBroadcast. A success
 * sends 200 with the parsed bean stored in a Bundle under "responseDatakey". Any failure sends
 * 501. The callbacks use the Context given to init, so init must run before either request.
 */
package com.vallenix.smartcam.managers;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.vallenix.smartcam.base.Contsts;
import com.vallenix.smartcam.bean.DeviceVersionBean;
import com.vallenix.smartcam.bean.VersionBean;
import com.vallenix.smartcam.utils.HTTPClient;
import com.vallenix.smartcam.utils.LogUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class AppVersionManager implements ImlManager {

	/**
	 * Lazily created in getInstance under the class lock and then shared by every caller.
	 */
	private static AppVersionManager instance;
	private Context ctx;
	
	public static AppVersionManager getInstance(){
		synchronized (AppVersionManager.class) {
			if(instance == null){
				instance = new AppVersionManager();
			}
			return instance;
		}
	}
	
	@Override
	public void init(Context ctx) {
		this.ctx = ctx;
	}
	/**
	 * 检查应用是否升级
	 */
	public void actionUpdateVersion(final String action){
		LogUtil.e("actionUpdateVersion=============");
		// Sent as an empty map; the version check takes no parameters.
		Map<String,String> params = new HashMap<String, String>();
		new HTTPClient(1, "http://www.server.example/vrp/version/vrp", params, new StringCallback() {
			@Override
			public void onError(Call call,Exception e, int id) {
				// A network failure is reported on the caller's action with 501 and no payload.
				Contsts.actionBroadcast(ctx, 501, action);
			}

			@Override
			public void onResponse(String response, int id) {
				LogUtil.e("actionUpdateVersion=============arg0",response);
				if(TextUtils.isEmpty(response)){
					Contsts.actionBroadcast(ctx, 501, action);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(response);
						// optInt returns 0 when "code" is missing, so that case takes the success
						// path; getJSONObject("data") then throws if "data" is absent, which ends
						// in 501.
						int code = jsonObject.optInt("code");
						LogUtil.debugLog("AppVersionManager##actionUpdateVersion response = %s", response);
						if(code == 0){
							// A null bean from the parser is treated as a failure (501).
							VersionBean bean = VersionBean.paseVersion(jsonObject.getJSONObject("data"));
							LogUtil.e("actionUpdateVersion=============bean",String.valueOf(bean));
							if(bean == null){
								Contsts.actionBroadcast(ctx, 501, action);
							}else{
								Bundle b = new Bundle();
								// Receivers read the parsed VersionBean from the "responseDatakey"
								// extra of the 200 broadcast.
								b.putSerializable("responseDatakey", bean);
								Contsts.actionBroadcast(ctx, 200, action,b);
							}
						}else{
							Contsts.actionBroadcast(ctx, 501, action);
						}
					} catch (JSONException e) {
						Contsts.actionBroadcast(ctx, 501, action);
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	/**
	 * 获取设备固件版本信息
	 * @param intId
	 */
	public void actionDeviceFirmware(String intId){
		Map<String,String> params = new HashMap<String, String>();
		// The caller's id is sent under the "int" parameter name.
		params.put("int", intId);
		// Firmware results always go to this fixed action, unlike actionUpdateVersion, which
		// replies on the caller's action.
		final String action = "com.longse.acesmart.checkDeviceVersionActivityAction";
		new HTTPClient(1, "http://www.server.example/vrp/version/deviceFirmware", params, new StringCallback() {
			@Override
			public void onError(Call call,Exception e, int id) {
				Contsts.actionBroadcast(ctx, 501, action);
			}

			@Override
			public void onResponse(String response, int id) {
				LogUtil.e("AppVersionManager==arg0",response);
				if(TextUtils.isEmpty(response)){
					Contsts.actionBroadcast(ctx, 501, action);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(response);
						int code = jsonObject.optInt("code");
						if(code == 0){
							DeviceVersionBean bean = DeviceVersionBean.paseVersion(jsonObject.getJSONObject("data"));
							if(bean == null){
								Contsts.actionBroadcast(ctx, 501, action);
							}else{
								Bundle b = new Bundle();
								b.putSerializable("responseDatakey", bean);
								Contsts.actionBroadcast(ctx, 200, action , b);
							}
						}else{
							// A non-zero code still sends the server's "msg" under
							// "responseDatakey" with 501; optString gives "" when "msg" is
							// missing.
							Bundle b = new Bundle();
							b.putSerializable("responseDatakey", jsonObject.optString("msg"));
							Contsts.actionBroadcast(ctx, 501, action,b);
						}
					} catch (JSONException e) {
						Contsts.actionBroadcast(ctx, 501, action);
						e.printStackTrace();
					}
				}
			}
		});
	}
}
