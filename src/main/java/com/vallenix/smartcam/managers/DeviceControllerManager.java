/*
 * Sends device-related requests to a remote service through HTTPClient and reports each outcome
 * through Contsts.actionBroadcast, with one action string per operation. Callers get the single
 * instance from getInstance, call init once with a Context, and then make requests. Nothing is
 * returned, so results arrive only as broadcasts that carry a status code and, for some outcomes,
 * a Bundle under the key responseDatakey. Renaming and alarm deletion report 0 on success and 404
 * on any failure. The three sharing calls report 200, 404 with the server's msg, or 601 on network
 * or parse errors. Blank input is rejected before any request with Contsts.actionEmptyError.
 */
package com.vallenix.smartcam.managers;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.vallenix.smartcam.base.Contsts;
import com.vallenix.smartcam.bean.EventMsg;
import com.vallenix.smartcam.bean.MemberBean;
import com.vallenix.smartcam.utils.HTTPClient;
import com.vallenix.smartcam.utils.LogUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceControllerManager implements ImlManager {

	/**
	 * Set only by init and read inside every response callback, so init must run before any
	 * request method; otherwise the callbacks pass null to Contsts.actionBroadcast.
	 */
	private Context context;
	private static DeviceControllerManager instance;
	/**
	 * Lazily creates the shared instance. The class-level lock makes concurrent first calls return
	 * the same object, and the lock is taken on every call, not only the first.
	 */
	public static DeviceControllerManager getInstance() {
		synchronized (DeviceControllerManager.class) {
			if (instance == null)
				instance = new DeviceControllerManager();
			return instance;
		}
	}


	@Override
	public void  init(Context context) {
		this.context = context;
	}

	/**
	 * 修改设备名称
	 * 
	 * @param deviceId
	 *            设备id
	 * @param deviceName
	 *            设备名称
	 */
	public void setDeviceNameAction(final String deviceId,
			final String deviceName) {
		Map<String, String> params = new HashMap<>();
		params.put("device_id", deviceId);
		params.put("device_name", deviceName);

		// Success is decided by the JSON field code being 0. Any other code, an unparsable body or
		// a transport error broadcasts 404 with no bundle.
		new HTTPClient(1, "https://www.service.example/vrp/device/setDeviceName", params,
				new StringCallback() {
					@Override
					public void onResponse(String arg0, int arg1) {
						try {
							JSONObject jobject = new JSONObject(arg0);
							int code = jobject.getInt("code");
							if (code == 0) {
								// The bundle echoes the name the caller asked for, not anything
								// from the response. For example, renaming to Porch broadcasts 0
								// with responseDatakey set to Porch.
								String responesData = deviceName;
								Bundle bundle = new Bundle();
								bundle.putSerializable("responseDatakey", responesData);
								Contsts.actionBroadcast(context,0,"com.longse.acesmart.setdevice",bundle);
							} else {
								Contsts.actionBroadcast(context,404,"com.longse.acesmart.setdevice");
							}
						} catch (Exception e) {
							e.printStackTrace();
							Contsts.actionBroadcast(context,404,"com.longse.acesmart.setdevice");
						}
					}

					@Override
					public void onError(Call arg0, Exception arg1, int arg2) {
						Contsts.actionBroadcast(context,404,"com.longse.acesmart.setdevice");
					}
				});

	}
	/**
	 * 删除事件信息
	 * @param evl 告警信息列表
	 */
	public void delEventMsg(List<EventMsg> evl) {
		// A null or empty list is reported as an empty-input error, and no request is sent.
		if (evl == null || evl.size() == 0) {
			Contsts.actionBroadcast(context, Contsts.actionEmptyError,"com.longse.acesmart.deleventmsg");
			return;
		}
		List<Integer> listId = new ArrayList<Integer>();
		for(EventMsg el:evl){
			// Null entries and ids that Integer.valueOf cannot parse are skipped silently. If
			// every entry is skipped, the request still goes out with an empty id list.
			if (el != null) {
				try {
					listId.add(Integer.valueOf(el.getAm_id()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		new HTTPClient("https://www.service.example/vrp/device/deleteAlarmMessage",listId,
				new StringCallback() {
					@Override
					public void onResponse(String arg0, int arg1) {
						try {
							LogUtil.debugLog("delEventMsg##response = %s", arg0);
							JSONObject jobject = new JSONObject(arg0);
							int code = jobject.getInt("code");
							if (code == 0) {
								Contsts.actionBroadcast(context,0,"com.longse.acesmart.deleventmsg");
							} else {
								Contsts.actionBroadcast(context,404,"com.longse.acesmart.deleventmsg");
							}
						} catch (Exception e) {
							e.printStackTrace();
							Contsts.actionBroadcast(context,404,"com.longse.acesmart.deleventmsg");
						}
					}
					@Override
					public void onError(Call arg0, Exception arg1, int arg2) {
						Contsts.actionBroadcast(context,404,"com.longse.acesmart.deleventmsg");
					}
				}, "");

	}

	/**
	 * 共享设备绑定,查询查看共享设备绑定用户列表
	 * @param deviceId 设备id
	 */
	public void getShareUserList(String deviceId) {
		// A null or empty device id is rejected up front, and no request is made.
		if (TextUtils.isEmpty(deviceId)) {
			Contsts.actionBroadcast(context, Contsts.actionEmptyError,"com.longse.acesmart.bind_by_share_user");
			return;
		}
		new HTTPClient("https://www.service.example/vrp/device/getTheSharedDeviceUserList", deviceId, new StringCallback() {
			@Override
			public void onResponse(String arg0, int arg1) {
				try {
					LogUtil.e("sharedBindUserList", arg0);
					JSONObject jobject = new JSONObject(arg0);
					int code = jobject.getInt("code");
					if (code == 0) {
						// getJSONArray throws if data is missing or is not an array, which lands
						// in the catch and broadcasts 601.
						JSONArray jsonArray = jobject.getJSONArray("data");
						List<MemberBean> list = new ArrayList<>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonBean = jsonArray.getJSONObject(i);
							if (jsonBean != null) {
								MemberBean bean = MemberBean.parse(jsonBean);
								// Entries for which MemberBean.parse returns null are dropped, so
								// the broadcast list may be shorter than the JSON array.
								if (bean != null) 
									list.add(bean);
							}
						}
						//给绑定设备用户赋值
						Bundle bundle = new Bundle();
						// The ArrayList is cast to Serializable so it can be stored in the Bundle.
						// Receivers read it back from responseDatakey.
						bundle.putSerializable("responseDatakey",(Serializable)list);
						Contsts.actionBroadcast(context,200,"com.longse.acesmart.bind_by_share_user", bundle);
					} else {
						// getString throws when msg is absent, which turns a server rejection into
						// a 601 instead of a 404.
						String msg = jobject.getString("msg");
						Bundle bundle = new Bundle();
						bundle.putSerializable("responseDatakey", msg);
						Contsts.actionBroadcast(context,404,"com.longse.acesmart.bind_by_share_user", bundle);
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.e("sharedBindUserList", "actionResponseError");
					Contsts.actionBroadcast(context,601,"com.longse.acesmart.bind_by_share_user");
				}
			}

			@Override
			public void onError(Call arg0, Exception arg1, int arg2) {
				LogUtil.e("sharedBindUserList", "onError");
				Contsts.actionBroadcast(context,601,"com.longse.acesmart.bind_by_share_user");
			}
		}, 0);

	}
	/**
	 * 共享设备绑定,查看设备id的所有者用户信息
	 * @param deviceId 设备id
	 */
	public void getShareUserInfo(String deviceId) {
		if (TextUtils.isEmpty(deviceId)) {
			Contsts.actionBroadcast(context, Contsts.actionEmptyError,"com.longse.acesmart.get_share_user_info");
			return;
		}
		new HTTPClient("https://www.service.example/vrp/device/getTheSharedDeviceMasterInfo",deviceId,new StringCallback() {

			@Override
			public void onResponse(String arg0, int arg1) {
				try {
					LogUtil.e("getShareUserInfo", arg0);
					JSONObject jobject = new JSONObject(arg0);
					int code = jobject.getInt("code");
					if (code == 0) {
						 // optJSONObject returns null when data is missing, so the chained call
						 // throws and the catch reports 601. When data exists but lacks
						 // email_addr, optString yields an empty string, which is still broadcast
						 // with 200.
						 String name = jobject.optJSONObject("data").optString("email_addr");
						Bundle bundle = new Bundle();
						bundle.putSerializable("responseDatakey", name);
						Contsts.actionBroadcast(context,200,"com.longse.acesmart.get_share_user_info",bundle);
					} else {
						String msg = jobject.getString("msg");
						Bundle bundle = new Bundle();
						bundle.putSerializable("responseDatakey",msg);
						Contsts.actionBroadcast(context,404,"com.longse.acesmart.get_share_user_info",bundle);
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.e("getShareUserInfo", "actionResponseError");
					Contsts.actionBroadcast(context,601,"com.longse.acesmart.get_share_user_info");
				}
			}
			@Override
			public void onError(Call arg0, Exception arg1, int arg2) {
				LogUtil.e("getShareUserInfo", "onError");
				Contsts.actionBroadcast(context,601,"com.longse.acesmart.get_share_user_info");
			}
		}, 0);
	}
	/**
	 * 设备共享解绑
	 * @param deviceId 设备id
	 * @param bindId 共享id
	 */
	public void shareUnbind(String deviceId,String bindId) {
		// Both ids are checked separately but report the same empty-input error, so receivers
		// cannot tell which one was blank.
		if (TextUtils.isEmpty(deviceId)) {
			Contsts.actionBroadcast(context, Contsts.actionEmptyError,"com.longse.acesmart.share_unbind");
			return;
		}
		if (TextUtils.isEmpty(bindId)) {
			Contsts.actionBroadcast(context, Contsts.actionEmptyError,"com.longse.acesmart.share_unbind");
			return;
		}
		new HTTPClient("https://www.service.example/vrp/device/breakShareDeviceByMaster",deviceId,bindId,new StringCallback() {
			
			@Override
			public void onResponse(String arg0, int arg1) {
				try {
					LogUtil.e("shareUnbind", arg0);
					JSONObject jobject = new JSONObject(arg0);
					int code = jobject.getInt("code");
					if (code == 0) {
						// Success carries no bundle, unlike the rejection branch below, which
						// forwards the server's msg.
						Contsts.actionBroadcast(context,200,"com.longse.acesmart.share_unbind");
					} else {
						String msg = jobject.getString("msg");
						Bundle bundle = new Bundle();
						bundle.putSerializable("responseDatakey",msg);
						Contsts.actionBroadcast(context,404,"com.longse.acesmart.share_unbind",bundle);
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.e("shareUnbind", "actionResponseError");
					Contsts.actionBroadcast(context,601,"com.longse.acesmart.share_unbind");
				}
			}
			@Override
			public void onError(Call arg0, Exception arg1, int arg2) {
				LogUtil.e("shareUnbind", "onError");
				Contsts.actionBroadcast(context,601,"com.longse.acesmart.share_unbind");
			}
		});
	}

}
