/*
 * Wraps the friend and event server calls in a singleton that must be given a Context through
 * init. Each method sends one HTTPClient request and reports the outcome through
 * Contsts.actionBroadcast, using a fixed action string or, for getUserListInfo, the caller's
 * action. A missing input is reported with actionEmptyError before any request is made. Success
 * sends 0 with the parsed data under "responseDatakey". Failure sends 501, with the server's "msg"
 * string under the same key when the server supplies one. addFriend never broadcasts; it only logs
 * the response.
 */
package com.vallenix.smartcam.managers;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.vallenix.smartcam.base.Contsts;
import com.vallenix.smartcam.bean.ChatUserInfo;
import com.vallenix.smartcam.bean.EventMsg;
import com.vallenix.smartcam.bean.FriendGroup;
import com.vallenix.smartcam.utils.HTTPClient;
import com.vallenix.smartcam.utils.LogUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatManager implements ImlManager {

	private static ChatManager instance;
	
	private Context ctx;
	
	/**
	 * Private constructor, so getInstance is the only way to get the shared instance.
	 */
	private ChatManager(){};
	
	public static ChatManager getInstance(){
		synchronized (ChatManager.class) {
			if(instance == null){
				instance = new ChatManager();
			}
			return instance;
		}
	}
	
	@Override
	public void init(Context ctx) {
		this.ctx = ctx;
	}
	
	/**
	 * 搜索用户
	 * @param nickName
	 * @param userName
	 */
	public void searchUser(String nickName,String userName){
		// Both fields are required; if either is empty, actionEmptyError is broadcast and no
		// request is sent.
		if(TextUtils.isEmpty(nickName) || TextUtils.isEmpty(userName)){
			Contsts.actionBroadcast(ctx, Contsts.actionEmptyError, "com.longse.acesmart.searchuseraction");
			return;
		}
		Map<String , String> params = new HashMap<String, String>();
		params.put("nick_name", nickName);
		// The userName argument goes to the server under the "uid" key.
		params.put("uid", userName);
		new HTTPClient(1, "http://www.server.example/vrp/friend/searchUser", params, new StringCallback() {
			@Override
			public void onError(Call call,Exception e, int id) {
				if(e != null){
					e.printStackTrace();
				}
				Contsts.actionBroadcast(ctx, 501, "com.longse.acesmart.searchuseraction");
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onResponse(String response, int id) {
				if(TextUtils.isEmpty(response)){
					Contsts.actionBroadcast(ctx, 501, "com.longse.acesmart.searchuseraction");
				}else{
					LogUtil.debugLog("ChatManager##searchUser response = %s", response);
					try {
						JSONObject json = new JSONObject(response);
						if(json == null){
							Contsts.actionBroadcast(ctx, 501, "com.longse.acesmart.searchuseraction");
							return;
						}
						// optInt yields 0 when "code" is absent, so a response without a code is
						// handled as success.
						int code = json.optInt("code");
						if(code == 0){
							List<ChatUserInfo> resultData = new ArrayList<ChatUserInfo>();
							JSONArray array = json.optJSONArray("data");
							if(array != null){
								int length = array.length();
								// The signed-in account is filtered out. If "user_name" is "bob",
								// a result whose user name is "bob" is dropped. When the
								// preference is empty, every parsed entry is kept.
								String account = Contsts.aceApplication.getPreference("user_name");
								LogUtil.debugLog("ChatManager##searchUser filter account = %s", account);
								for(int i = 0 ; i < length ; i++){
									ChatUserInfo info = ChatUserInfo.parse(array.optJSONObject(i));
									if(info != null && (TextUtils.isEmpty(account) || !account.equals(info.getUserName()))){
										resultData.add(info);
									}
								}
							}
							Bundle b = new Bundle();
							// A success with no "data" array still broadcasts 0 with an empty
							// list.
							b.putSerializable("responseDatakey", (Serializable)resultData);
							Contsts.actionBroadcast(ctx, 0, "com.longse.acesmart.searchuseraction",b);
							return;
						}else{
							// A non-zero code with an empty "msg" falls through to the plain 501
							// at the end.
							String msg = json.optString("msg");
							if(!TextUtils.isEmpty(msg)){
								Bundle b = new Bundle();
								b.putString("responseDatakey", msg);
								Contsts.actionBroadcast(ctx, 501, "com.longse.acesmart.searchuseraction", b);
								return;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Reached after a JSONException or after a non-zero code without a message.
					Contsts.actionBroadcast(ctx, 501, "com.longse.acesmart.searchuseraction");
				}
			}
		});
	}
	
	public void getFriendGroupList(){
		// Sent without parameters; the list is for the signed-in user.
		new HTTPClient(1, "http://www.server.example/vrp/friend/getFriendList", null, new StringCallback() {
			
			@Override
			public void onError(Call call, Exception e, int id) {
				if(e != null){
					e.printStackTrace();
				}
				Contsts.actionBroadcast(ctx, 501, "com.longse.acesmart.getfriendgroupaction");
			}
			
			@SuppressWarnings({ "deprecation", "unchecked" })
			@Override
			public void onResponse(String response, int id) {
				if(TextUtils.isEmpty(response)){
					Contsts.actionBroadcast(ctx, 501, "com.longse.acesmart.getfriendgroupaction");
				}else{
					LogUtil.debugLog("ChatManager##getFriendGroupList response = %s", response);
					try {
						JSONObject json = new JSONObject(response);
						if(json == null){
							Contsts.actionBroadcast(ctx, 501, "com.longse.acesmart.getfriendgroupaction");
							return;
						}
						int code = json.optInt("code");
						if(code == 0){
							// LinkedHashMap keeps the groups in server order; lookups use
							// FriendGroup's equals and hashCode, so groups that compare equal
							// share one list.
							Map<FriendGroup, List<ChatUserInfo>> resultData = new LinkedHashMap<FriendGroup, List<ChatUserInfo>>();
							List<FriendGroup> friendGroups = new ArrayList<FriendGroup>();
							List<ChatUserInfo> userInfos = new ArrayList<ChatUserInfo>();
							JSONObject data = json.optJSONObject("data");
							if(data != null){
								JSONArray groups = data.optJSONArray("groups");
								// A missing "groups" or "friends" array simply yields an empty
								// list, because the null check sits in the loop condition.
								for(int i = 0 ; groups != null && i < groups.length() ; i++){
									FriendGroup group = FriendGroup.parse(groups.optJSONObject(i));
									if(group != null){
										friendGroups.add(group);
									}
								}
								JSONArray friends = data.optJSONArray("friends");
								for(int j = 0 ; friends != null && j < friends.length() ; j++){
									ChatUserInfo info = ChatUserInfo.parse(friends.optJSONObject(j));
									if(info != null){
										userInfos.add(info);
									}
								}
								// assign each friend to the group with the matching urg_id
								List<ChatUserInfo> chats = null;
								// Each matched friend is removed from userInfos, so it lands only
								// in the first group with its urg_id. Friends matching no group
								// never reach the result. With groups 1 and 2 and friends of
								// urg_id 1, 1 and 3, group 1 gets two friends, group 2 gets none,
								// and the third friend is left out.
								for(FriendGroup f : friendGroups){
									chats = resultData.get(f);
									if(chats == null){
										chats = new ArrayList<ChatUserInfo>();
										// Every group gets an entry, so groups with no friends
										// appear with an empty list.
										resultData.put(f, chats);
									}
									Iterator<ChatUserInfo> its = userInfos.iterator();
									while(its.hasNext()){
										ChatUserInfo chat = its.next();
										if(chat != null && (f.getUrg_id() == chat.getUrg_id())){
											chats.add(chat);
											its.remove();
										}
									}
								}
							}
							Bundle b = new Bundle();
							b.putSerializable("responseDatakey", (Serializable)resultData);
							Contsts.actionBroadcast(ctx, 0, "com.longse.acesmart.getfriendgroupaction",b);
							return;
						}else{
							String msg = json.optString("msg");
							if(!TextUtils.isEmpty(msg)){
								Bundle b = new Bundle();
								b.putString("responseDatakey", msg);
								Contsts.actionBroadcast(ctx, 501, "com.longse.acesmart.getfriendgroupaction", b);
								return;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Contsts.actionBroadcast(ctx, 501, "com.longse.acesmart.getfriendgroupaction");
				}
			}
		});
	}
	
	/**
	 * 获取用户列表
	 * @param userNames
	 */
	public void getUserListInfo(List<String> userNames,final String action){
		// Only null is rejected here; an empty list is still sent to the server.
		if(userNames == null){
			Contsts.actionBroadcast(ctx, Contsts.actionEmptyError, action);
		}else{
			new HTTPClient("http://www.server.example/vrp/friend/getUserInfo", userNames, new StringCallback() {
				@Override
				public void onError(Call call,Exception e, int id) {
					Contsts.actionBroadcast(ctx, 501, action);
				}
				
				@Override
				public void onResponse(String response, int id) {
					if(TextUtils.isEmpty(response)){
						Contsts.actionBroadcast(ctx, 501, action);
					}else{
						LogUtil.debugLog("chatmanager##getUserListInfo response = %s", response);
						try {
							JSONObject json = new JSONObject(response);
							if(json != null){
								int code = json.optInt("code");
								// A code of 0 with no "data" array falls through to the plain 501
								// at the end.
								if(code == 0){
									JSONArray array = json.optJSONArray("data");
									if(array != null){
										List<ChatUserInfo> list = new ArrayList<ChatUserInfo>();
										for(int i = 0 ; i < array.length() ; i++){
											ChatUserInfo info = ChatUserInfo.parse(array.optJSONObject(i));
											if(info != null){
												list.add(info);
											}
										}
										Bundle b = new Bundle();
										b.putSerializable("responseDatakey", (Serializable)list);
										// code is 0 here, so receivers get the same success value
										// as the other methods.
										Contsts.actionBroadcast(ctx, code, action,b);
										return;
									}
								}else{
									String msg = json.optString("msg");
									if(!TextUtils.isEmpty(msg)){
										Bundle b = new Bundle();
										b.putString("responseDatakey", msg);
										Contsts.actionBroadcast(ctx, 501, action, b);
										return;
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Contsts.actionBroadcast(ctx, 501, action);
					}
				}
			});
		}
	}
	
	public void addFriend(String userName){
		// An empty name does nothing. Neither outcome is broadcast; callers get no notice of
		// success or failure.
		if(!TextUtils.isEmpty(userName)){
			new HTTPClient("http://www.server.example/vrp/friend/addFriends", userName, new StringCallback() {
				
				@Override
				public void onError(Call call, Exception e, int id) {
					e.printStackTrace();
				}
				
				@Override
				public void onResponse(String response, int id) {
					LogUtil.debugLog("chatmanager##addFriend response = %s", response);
				}
			});
		}
	}
	
	/**
	 * 从自己中删除朋友
	 * @param userName
	 */
	public void delFriend(String userName){
		// An empty name is reported as actionEmptyError without a request.
		if(TextUtils.isEmpty(userName)){
			Contsts.actionBroadcast(ctx, Contsts.actionEmptyError, "com.longse.acesmart.delfriendaction");
		}else{
			new HTTPClient("http://www.server.example/vrp/friend/deleteFriend",userName, new StringCallback() {
				
				@Override
				public void onError(Call call, Exception e, int id) {
					Contsts.actionBroadcast(ctx, 501, "com.longse.acesmart.delfriendaction");
				}
				
				@Override
				public void onResponse(String response, int id) {
					LogUtil.debugLog("chatmanager##delFriend##"+response);
					try {
						JSONObject object=new JSONObject(response);
						// getInt throws when "code" is missing or not numeric, unlike optInt
						// elsewhere. The broad catch below turns that, or a body that does not
						// parse, into 501.
						int result=object.getInt("code");
						if(result == 0){
							// result is 0 in this branch, so success is broadcast as 0 with no
							// payload.
							Contsts.actionBroadcast(ctx, result, "com.longse.acesmart.delfriendaction");
						}else{
							String msg = object.optString("msg");
							if(!TextUtils.isEmpty(msg)){
								Bundle b = new Bundle();
								b.putString("responseDatakey", msg);
								Contsts.actionBroadcast(ctx, 501, "com.longse.acesmart.delfriendaction", b);
							}else{
								Contsts.actionBroadcast(ctx, 501, "com.longse.acesmart.delfriendaction");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						Contsts.actionBroadcast(ctx, 501, "com.longse.acesmart.delfriendaction");
					}
				}
			});
		}
		
	}

	/**
	 * 事件信息
	 * @param am_id
	 */
	public void getEventMg(int am_id)
    {
		// am_id is passed to HTTPClient as the request body.
		new HTTPClient("http://www.server.example/vrp/device/checkDeviceAlarmMessage", am_id, new StringCallback() {
			
			@Override
			public void onError(Call call, Exception e, int id) {
				if(e != null){
					LogUtil.debugLog("getEventMg error exception = %s", e.getMessage());
				}
				Contsts.actionBroadcast(ctx, 501, "com.longse.acesmart.geteventmsg");
			}
			
			@SuppressWarnings("unchecked")
			@Override
			public void onResponse(String response, int t) {
				LogUtil.debugLog("chatmanager##delFriend##"+response);
				try {
					JSONObject object=new JSONObject(response);
					// getInt makes a missing or non-numeric code an exception, which ends in the
					// 501 at the end.
					int result=object.getInt("code");
					if(result == 0){
						JSONArray array = object.optJSONArray("data");
						if(array != null){
							int len = array.length();
							ArrayList<EventMsg> events = new ArrayList<EventMsg>();
							EventMsg event = null;
							for(int i = 0 ; i < len ; i++){
								event = EventMsg.parse(array.optJSONObject(i));
								if(event != null){
									events.add(event);
								}
							}
							
							// With am_id 0 and at least one event, the first event's create_time
							// is saved as "firstmsgtime"; an empty list clears it to "" for any
							// am_id. A non-zero am_id with events leaves it unchanged.
							if(am_id == 0 && events != null && events.size() > 0){
								Contsts.aceApplication.savePreference("firstmsgtime", String.valueOf(events.get(0).getCreate_time()));
							}else if(events == null || events.size() == 0){
								Contsts.aceApplication.savePreference("firstmsgtime", "");
							}
							
							Bundle b = new Bundle();
							// The list is sent even when empty, with the success code 0.
							b.putSerializable("responseDatakey", events);
							Contsts.actionBroadcast(ctx, result, "com.longse.acesmart.geteventmsg", b);
							return;
						}
					}else{
						String msg = object.optString("msg");
						if(!TextUtils.isEmpty(msg)){
							Bundle b = new Bundle();
							b.putString("responseDatakey", msg);
							Contsts.actionBroadcast(ctx, 501, "com.longse.acesmart.geteventmsg", b);
							return;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Fallback for exceptions, a missing "data" array, or a non-zero code with no
				// message.
				Contsts.actionBroadcast(ctx, 501, "com.longse.acesmart.geteventmsg");
			}
		});
		
		
    }
	
}
