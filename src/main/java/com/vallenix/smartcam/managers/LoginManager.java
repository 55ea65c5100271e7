/*
 * Asks the server for the user's server address and publishes the outcome only by broadcast.
 * getLocaleIP posts with no parameters. On success the address is stored in
 * AceContext.reginPlatform and status 0 is broadcast; any failure broadcasts 601 on the same
 * action.
 */
package com.vallenix.smartcam.managers;

import android.content.Context;
import android.text.TextUtils;

import com.vallenix.smartcam.base.AceContext;
import com.vallenix.smartcam.base.Contsts;
import com.vallenix.smartcam.utils.HTTPClient;
import com.vallenix.smartcam.utils.LogUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 做用户登录管理操作
 *
 */
public class LoginManager implements ImlManager {

	private static LoginManager loginManager;
	private Context ctx;

	//单例
	private LoginManager() {

	}

	public static LoginManager getInstance() {
		synchronized (LocaleFileManager.class) {
			if (loginManager == null) {
				loginManager = new LoginManager();
			}
			return loginManager;
		}
	}

	@Override
	public void init(Context ctx) {
		// Used by the broadcasts sent from the HTTP callbacks, so init must run before
		// getLocaleIP.
		this.ctx = ctx;
	}

	/**
	 * 获取本地IP
	 */
	public void getLocaleIP() {
		Map<String, String> params = new HashMap<>();
		new HTTPClient(1, "http://server.example/common/account/getUserServerIP", params, new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				Contsts.actionBroadcast(ctx,
						601,
						"com.longse.acesmart.getlocaleip");
			}

			@Override
			public void onResponse(String data, int id) {
				LogUtil.debugLog("LoginManager##getlocaleip = %s", data);
				if (data == null) {
					Contsts.actionBroadcast(ctx,
							601,
							"com.longse.acesmart.getlocaleip");
					return;
				}

				int statuCode;
				try {
					JSONObject json = new JSONObject(data);
					if (json != null) {
						JSONObject jsonData = json.optJSONObject("data");
						if (jsonData != null) {
							String ip = jsonData.optString("user_server_ip");
							jsonData.optString("user_server_port");

							// An empty or missing user_server_ip counts as failure and leaves
							// reginPlatform unchanged.
							if (!TextUtils.isEmpty(ip))

							{
								AceContext.reginPlatform = ip;
								statuCode = 0;
							} else {
								statuCode = 601;
							}
						} else {
							statuCode = 601;
						}
					} else {
						statuCode = 601;
					}
				} catch (JSONException e) {
					statuCode = 601;
					e.printStackTrace();
				}

				// Sent for every parsed outcome: 0 after storing the address, 601 otherwise.
				Contsts.actionBroadcast(ctx,
						statuCode,
						"com.longse.acesmart.getlocaleip");

				if (statuCode == 0) {
					LogUtil.debugLog("LoginManager##getlocaleip AppContext.reginPlatform = %s",
							AceContext.reginPlatform);
				}
			}
		});
	}
}
