/*
 * A singleton that sends community-feed HTTP requests (the share list, likes, comments, the
 * comment list, single posts, deletions and a device playback query) and reports each outcome as
 * an Android broadcast. Each broadcast carries a status code and, on success, a serialized list or
 * item under "responseDatakey". Requests needing no local parsing go to HTTPClient with an action
 * name. The rest pass a StringCallback that reads the JSON "code" field, builds MsgItem or
 * CommentListItem objects and broadcasts them. The share list also saves its first page through
 * AppCacheManager, so a failed fetch can still deliver cached posts.
 */
package com.vallenix.smartcam.managers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.base.Contsts;
import com.vallenix.smartcam.bean.CommentListItem;
import com.vallenix.smartcam.bean.MsgItem;
import com.vallenix.smartcam.utils.DebugUtil;
import com.vallenix.smartcam.utils.HTTPClient;
import com.vallenix.smartcam.utils.JsonProcessUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityManager implements ImlManager {
	/**
	 * Created lazily by getInstance and then shared by every caller, so the context stored by init
	 * is shared too.
	 */
	private static CommunityManager manager;
	/**
	 * Replaced by each request method, so it refers only to the most recent request.
	 */
	private HTTPClient httpClient;
	private Context ctx;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	private CommunityManager() {

	}

	/**
	 * The null check and the creation both run under the class lock, so two threads making the
	 * first call still get one instance.
	 */
	public static CommunityManager getInstance() {
		synchronized (CommunityManager.class) {
			if (null == manager) {
				manager = new CommunityManager();
			}
			return manager;
		}
	}

	@Override
	public void init(Context ctx) {
		// Later calls replace the context for all users of the singleton; until the first call it
		// is null, and any broadcast or toast would fail.
		this.ctx = ctx;
	}

	// Fetches the shared message list; falls back to the cached list on failure.
	public void getMsgListFromHttp(String mId) {
		// "sl_id" selects the page; "0" is the first page, the only one written to the cache
		// below.
		Map<String, String> params = new HashMap<String, String>();
		params.put("sl_id", mId);
		httpClient = new HTTPClient(1,
				"http://community.example/vrp/community/getShareLifeList", params, new StringCallback() {

					@Override
					public void onResponse(String response, int id) {
						DebugUtil
								.e("cs---",
										"onTravelManager debug##getMsgListFromHttp response ok result = "
												+ response);
						int code = -1;
						DebugUtil.e("cs-------------Community int code",
								" int code= " + code);
						Bundle bundle = null;
						List<MsgItem> msgListItems = new ArrayList<MsgItem>();
						// Stays 404 on every path that reaches the cache fallback; only the two
						// code-0 branches set 200.
						int stateCode = 404;
						Intent iBroadcast = new Intent(
								"com.longse.acesmart.getmsglist");
						try {
							// org.json's optInt returns 0 when "code" is missing, so a response
							// without the field is handled as a success.
							code = new JSONObject(response).optInt("code");
							DebugUtil.e("cs-------------Community code",
									" code= " + code);
							// Example: {"code":3} skips this block and reaches the cache fallback
							// with code 3 and state 404.
							if (0 == code) {
								DebugUtil
										.e("cs-------------Community Json",
												" Json= "
														+ JsonProcessUtil
																.jsonProcess(response));
								// An empty processed payload means there are no posts. The empty
								// list is still broadcast with state 200, so receivers clear their
								// view rather than treat it as an error.
								if (TextUtils.isEmpty(JsonProcessUtil
										.jsonProcess(response))) {
									DebugUtil.e(
											"cs-------------Community codeisEmpty",
											" code= ");
									stateCode = 200;
									bundle = new Bundle();
									DebugUtil
											.e("cs----",
													"OnTravelManager #getMsgListFromHttp response data size = "
															+ msgListItems
																	.size());
									bundle.putSerializable(
											"responseDatakey",
											(Serializable) msgListItems);
									iBroadcast
											.putExtra(
													"requestType",
													0);
									iBroadcast
											.putExtra(
													"responseDatakey",
													bundle);
									iBroadcast.putExtra(
											"com.longse.acesmart.getmsglist",
											code);
									iBroadcast
											.putExtra(
													"com.longse.acesmartresultKey",
													stateCode);
									Toast.makeText(ctx,
											R.string.no_massage_show,
											Toast.LENGTH_SHORT).show();
									ctx.sendBroadcast(iBroadcast);
									return;
								}
								// The first page ("0") is cached before it is parsed. Both
								// fallback paths below rebuild the list from this same cache
								// entry.
								if ("0".equals(mId)) {
									AppCacheManager.getInstance().saveOnTravelMSG(
											JsonProcessUtil.jsonProcess(response));
								}
								JSONObject jsonDevice = new JSONObject(
										JsonProcessUtil.jsonProcess(response));
								stateCode = 200;
								JSONArray jsonArray = jsonDevice
										.optJSONArray("data");
								// The null guard means a payload without "data" yields an empty
								// list that is still reported with state 200.
								for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
									MsgItem item = MsgItem
											.parse(jsonArray.optJSONObject(i));
									msgListItems.add(item);
								}
								bundle = new Bundle();
								DebugUtil
										.e("cs----",
												"OnTravelManager #getMsgListFromHttp response data size = "
														+ msgListItems.size());
								bundle.putSerializable(
										"responseDatakey",
										(Serializable) msgListItems);
								iBroadcast.putExtra(
										"requestType",
										0);
								iBroadcast.putExtra(
										"responseDatakey",
										bundle);
								iBroadcast.putExtra(
										"com.longse.acesmart.getmsglist",
										code);
								iBroadcast.putExtra(
										"com.longse.acesmartresultKey",
										stateCode);
								ctx.sendBroadcast(iBroadcast);
								return;
							}
						} catch (JSONException e) {
							DebugUtil.e("cs----",
									"OnTravelManager #getMsgListFromHttp jsonException");
							e.printStackTrace();
							// 501 marks a parse failure; the state key remains 404 while the cache
							// is tried.
							code = 501;
						}
						// The cache holds only the first page from the last successful "0"
						// request. A failure on a later page therefore returns first-page posts.
						String result = AppCacheManager.getInstance()
								.getOnTravelMsgCache();
						DebugUtil.e(
								"cs====CommunityManager  JSONException", result);

						if (!TextUtils.isEmpty(result)) {
							JSONObject jsonObject = null;
							try {
								// An unparsable cache leaves jsonObject null, so the broadcast
								// goes out with no "responseDatakey" extra; receivers must allow
								// for that.
								jsonObject = new JSONObject(result);
							} catch (JSONException e) {
								e.printStackTrace();
							}

							if (null != jsonObject) {
								JSONArray jsonArray = jsonObject
										.optJSONArray("data");
								for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
									MsgItem item = MsgItem
											.parse(jsonArray.optJSONObject(i));
									msgListItems.add(item);
								}
								bundle = new Bundle();
								DebugUtil
										.e("cs-----",
												"OnTravelManager #getMsgListFromCache response data size = "
														+ msgListItems.size());
								bundle.putSerializable(
										"responseDatakey",
										(Serializable) msgListItems);

								iBroadcast.putExtra(
										"responseDatakey",
										bundle);
							}
						}
						// Sent whether or not the cache produced a list, so every response ends in
						// exactly one broadcast.
						iBroadcast.putExtra(
								"requestType",
								0);
						iBroadcast.putExtra("com.longse.acesmart.getmsglist",
								code);
						iBroadcast.putExtra("com.longse.acesmartresultKey",
								stateCode);
						ctx.sendBroadcast(iBroadcast);
					}

					@Override
					public void onError(Call call, Exception e, int id) {
						Intent iBroadcast = new Intent(
								"com.longse.acesmart.getmsglist");
						List<MsgItem> msgListItems = new ArrayList<MsgItem>();
						String result = AppCacheManager.getInstance()
								.getOnTravelMsgCache();
						DebugUtil.e("cs====CommunityManager  MsgItem", result);
						if (!TextUtils.isEmpty(result)) {
							JSONObject jsonObject = null;
							try {
								jsonObject = new JSONObject(result);
							} catch (JSONException e1) {
								e1.printStackTrace();
							}

							if (null != jsonObject) {
								JSONArray jsonArray = jsonObject
										.optJSONArray("data");
								for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
									MsgItem item = MsgItem
											.parse(jsonArray.optJSONObject(i));
									msgListItems.add(item);
								}
								Bundle bundle = new Bundle();
								DebugUtil
										.e("cs-----",
												"OnTravelManager #getMsgListFromCache response data size = "
														+ msgListItems.size());
								bundle.putSerializable(
										"responseDatakey",
										(Serializable) msgListItems);

								iBroadcast.putExtra(
										"responseDatakey",
										bundle);
							}
						}
						iBroadcast.putExtra("com.longse.acesmartresultKey",
								404);
						iBroadcast.putExtra(
								"com.longse.acesmart.getmsglist",
								601);
						ctx.sendBroadcast(iBroadcast);
					}

				});

	}
	
	
	
	/**
	 * Likes the post identified by wid. An empty wid is reported as actionEmptyError on the like
	 * action, and no request is sent.
	 */
	public void agreeMsg(String wid) {
		if (TextUtils.isEmpty(wid)) {
			Contsts.actionBroadcast(ctx, Contsts.actionEmptyError,
					"com.longse.acesmart.agreemsg");
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("wid", wid);
		httpClient = new HTTPClient(ctx, "http://community.example/vrp/community/likeTheShare", params,
				"com.longse.acesmart.agreemsg");
	}
	
	
	/**
	 * Reports on the same action as agreeMsg, so a receiver tells a like from an unlike only by
	 * which call it made.
	 */
	public void cancelAgreeMsg(String wid) {
		if (TextUtils.isEmpty(wid)) {
			Contsts.actionBroadcast(ctx, Contsts.actionEmptyError,
					"com.longse.acesmart.agreemsg");
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("wid", wid);
		httpClient = new HTTPClient(ctx, "http://community.example/vrp/community/cancelTheSharePraise", params,
				"com.longse.acesmart.agreemsg");
	}

	/**
	 * Passes "0" as the parent id. Since "0" is not empty, commentMsgBase sends "pslc_id"="0" for
	 * a top-level comment.
	 */
	public void commentMsg(String mId, String msg) {
		if (TextUtils.isEmpty(mId)) {
			Contsts.actionBroadcast(ctx, Contsts.actionEmptyError,
					"com.longse.acesmart.commentmsg");
			return;
		}
		commentMsgBase(mId, "0", msg, "com.longse.acesmart.commentmsg");
	}

	/**
	 * Rejects the call only when both ids are empty, because commentMsgBase leaves out whichever
	 * id is empty. Empty ids are reported on the plain comment action, but the request itself
	 * reports on the reply action.
	 */
	public void pCommentMsg(String mId, String pId, String msg) {

		if (TextUtils.isEmpty(pId) && TextUtils.isEmpty(mId)) {
			Contsts.actionBroadcast(ctx, Contsts.actionEmptyError,
					"com.longse.acesmart.commentmsg");
			return;
		}
		commentMsgBase(mId, pId, msg, "com.longse.acesmart.pcommentmsg");
	}

	/**
	 * The id is sent as "slc_id", the comment's own id, not the post id used by the other comment
	 * calls.
	 */
	public void actionDeleteComment(String mId) {
		if (TextUtils.isEmpty(mId)) {
			Contsts.actionBroadcast(ctx, Contsts.actionEmptyError,
					"com.longse.acesmart.delcommentaction");
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("slc_id", mId);
		httpClient = new HTTPClient(ctx, "http://community.example/vrp/community/deleteComment",
				params, "com.longse.acesmart.delcommentaction");
	}

	/**
	 * An empty message is always reported on the plain comment action, even when the caller is
	 * pCommentMsg. Example: mId "12", pId "", msg "hi" gives params {sl_id=12, comment=hi}.
	 */
	private void commentMsgBase(String mId, String pId, String msg,
			String action) {
		if (TextUtils.isEmpty(msg)) {
			Contsts.actionBroadcast(ctx, Contsts.actionEmptyError,
					"com.longse.acesmart.commentmsg");
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		if (!TextUtils.isEmpty(mId)) {
			params.put("sl_id", mId);
		}
		if (!TextUtils.isEmpty(pId)) {
			params.put("pslc_id", pId);
		}
		params.put("comment", msg);
		DebugUtil.e("cs-----",
				"onTravelManager ##commentMsgBase params = " + params.toString());

		httpClient = new HTTPClient(ctx, "http://community.example/vrp/community/commentTheShare",
				params, action);

	}

	/**
	 * The post id is sent as "wid". Code 0 broadcasts the parsed comments. A positive code is
	 * forwarded as is. A null response, a negative code, a missing "data" array or a parse error
	 * all end as 601.
	 */
	public void getCommentList(String mId) {
		if (TextUtils.isEmpty(mId)) {
			Contsts.actionBroadcast(ctx, Contsts.actionEmptyError,
					"com.longse.acesmart.getcommentlist");
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("wid", mId);

		httpClient = new HTTPClient(1,
				"http://community.example/vrp/community/shareLifeInfo", params, new StringCallback() {

					@Override
					public void onResponse(String response, int id) {
						DebugUtil
								.e("cs--------",
										"getCommentList ##getCommentList response ok result = "
												+ response);

						if (null == response) {
							Contsts.actionBroadcast(ctx,
									601,
									"com.longse.acesmart.getcommentlist");
							return;
						}

						try {
							int code = new JSONObject(response).optInt("code");
							if (code == 0) {
								String result = JsonProcessUtil
										.jsonComments(response);
								if (null == result) {
									// When jsonComments finds nothing, an empty String is stored
									// under the key in place of a list, so receivers must handle
									// both types.
									Bundle reponseData = new Bundle();
									reponseData
											.putSerializable(
													"responseDatakey",
													"");
									Contsts.actionBroadcast(
											ctx,
											code,
											"com.longse.acesmart.getcommentlist",
											reponseData);

									return;
								}
								JSONObject jsonInfoOb = new JSONObject(result);
								DebugUtil
										.e("cs--------",
												"jsonComments ##jsonComments response ok result = "
														+ JsonProcessUtil
																.jsonComments(response));
								
								
								JSONArray arraySComment = jsonInfoOb
										.optJSONArray("data");
								if (null == arraySComment) {
									Contsts.actionBroadcast(ctx, 601,
											"com.longse.acesmart.getcommentlist");
									return;
								}
								List<CommentListItem> listItems = new ArrayList<CommentListItem>();
								// getJSONObject throws on a non-object entry, which drops the
								// whole list and ends in 601. Entries that parse to null are
								// skipped.
								for (int i = 0; i < arraySComment.length(); i++) {
									CommentListItem item = CommentListItem
											.parse(arraySComment
													.getJSONObject(i));
									if (null != item) {
										listItems.add(item);
									}
								}
								Bundle responseDatas = new Bundle();
								responseDatas.putSerializable(
										"responseDatakey",
										(Serializable) listItems);
								Contsts.actionBroadcast(ctx, code,
										"com.longse.acesmart.getcommentlist",
										responseDatas);

								return;
							} else if (code > 0) {
								Contsts.actionBroadcast(ctx, code,
										"com.longse.acesmart.getcommentlist");
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						Contsts.actionBroadcast(ctx, 601,
								"com.longse.acesmart.getcommentlist");
					}

					@Override
					public void onError(Call call, Exception e, int id) {
						Contsts.actionBroadcast(ctx, 601,
								"com.longse.acesmart.getcommentlist");

					}

				});
	}

	/**
	 * A null offset becomes "0". The limit is put as given, even if null.
	 */
	public void getSendList(String offset, String limit) {
		if (null == offset) {
			offset = "0";
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("offset", offset);
		params.put("limit", limit);
		httpClient = new HTTPClient(1, null, params,
				new StringCallback() {

					@Override
					public void onResponse(String response, int id) {
						DebugUtil.e("cs-----",
								"OnTravelManager ##getSendList response = "
										+ response);
						// An empty body gives 601. Code 0 gives the list with null items dropped.
						// Any other code, negative ones included, is forwarded. Malformed JSON
						// gives 501.
						if (TextUtils.isEmpty(response)) {
							Contsts.actionBroadcast(ctx,
									601,
									"com.longse.acesmart.getusersendlist");
						} else {
							try {
								JSONObject jsonObject = new JSONObject(response);
								int code = jsonObject.optInt("code");

								if (code == 0) {
									JSONArray jsonArraye = jsonObject
											.optJSONArray("data");
									List<MsgItem> listItems = new ArrayList<MsgItem>();
									for (int i = 0; jsonArraye != null && i < jsonArraye.length(); i++) {
										MsgItem item = MsgItem
												.parse(jsonArraye
														.getJSONObject(i));
										if (null != item) {
											listItems.add(item);
										}
									}
									Bundle responseDatas = new Bundle();
									responseDatas
											.putSerializable(
													"responseDatakey",
													(Serializable) listItems);
									Contsts.actionBroadcast(
											ctx,
											code,
											"com.longse.acesmart.getusersendlist",
											responseDatas);
									return;
								} else {
									Contsts.actionBroadcast(ctx, code,
											"com.longse.acesmart.getusersendlist");
									return;
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Contsts.actionBroadcast(
										ctx,
										501,
										"com.longse.acesmart.getusersendlist");
							}
						}

					}

					@Override
					public void onError(Call call, Exception e, int id) {
						Contsts.actionBroadcast(ctx, 601,
								"com.longse.acesmart.getusersendlist");

					}
				});

	}
	
	/**
	 * Uses the same endpoint as getCommentList but sends the id as "sl_id" and expects a single
	 * post back.
	 */
	public void getSingContent(String sid){
		if (TextUtils.isEmpty(sid)) {
			Contsts.actionBroadcast(ctx, Contsts.actionEmptyError,
					"com.longse.acesmart.getsingcontent");
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("sl_id", sid);

		new HTTPClient(1,
				"http://community.example/vrp/community/shareLifeInfo", params, new StringCallback() {

					@Override
					public void onResponse(String response, int id) {
					
						DebugUtil
								.e("cs-----",
										"ontravelmanager##getSingContent response = "
												+ response);
						if (TextUtils.isEmpty(response)) {
							Contsts.actionBroadcast(ctx,
									601,
									"com.longse.acesmart.getsingcontent");
						} else {
							try {
								JSONObject jsonObject = new JSONObject(response);
								if (jsonObject == null) {
									Contsts.actionBroadcast(ctx,
											601,
											"com.longse.acesmart.getsingcontent");
									return;
								}
								int code = jsonObject.optInt("code");

								// A missing "code" also reads as 0 here, so success depends on
								// singleContent returning a non-null payload.
								if (code == 0 && JsonProcessUtil.singleContent(response) != null) {
									DebugUtil.e("cs-----", "JsonProcessUtil.singleContent(arg0) " + JsonProcessUtil.singleContent(response));
									JSONObject json = new JSONObject(JsonProcessUtil.singleContent(response));
									MsgItem item = MsgItem.parse(json
											.optJSONObject("data"));

									// A code-0 response whose data does not parse into a post or
									// an item ends in 601 below.
									if (null != item) {
										Bundle responseDatas = new Bundle();
										responseDatas
												.putSerializable(
														"responseDatakey",
														item);
										Contsts.actionBroadcast(
												ctx,
												code,
												"com.longse.acesmart.getsingcontent",
												responseDatas);
										return;
									}
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

							Contsts.actionBroadcast(ctx,
									601,
									"com.longse.acesmart.getsingcontent");
						}

					}

					@Override
					public void onError(Call arg0, Exception arg1,
							int arg2) {
						// Any transport failure is reported as 601 on the single-content action.
						Contsts.actionBroadcast(ctx, 601,
								"com.longse.acesmart.getsingcontent");
					
					}

				});
	}
	
	/**
	 * The id goes as "wid", and the outcome is reported on the delete-my-post action.
	 */
	public void delSendMsg(String wid){
		if (TextUtils.isEmpty(wid)) {
			Contsts.actionBroadcast(ctx, Contsts.actionEmptyError,
					"com.longse.acesmart.delmysendmsg");
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("wid", wid);
		new HTTPClient(ctx, null,
				params, "com.longse.acesmart.delmysendmsg");
	}

	/**
	 * Retry flag shared by all playback requests: 0 allows one retry, 1 means the retry has been
	 * used.
	 */
	private int requestCount = 0;

	/**
	 * Empty times are reported as actionEmptyError on the caller's action. The start and end times
	 * are sent as "StartTime" and "EndTime" to uri.
	 */
	private void getDevicePlayBackFile(final String startTime,
			final String stopTime, final String uri, final String action) {
		if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(stopTime)) {
			Contsts.actionBroadcast(ctx, Contsts.actionEmptyError,
					action);
			return;
		}
		String url = String.format(uri, startTime, stopTime);
		DebugUtil.e("cs--------", "ontravelmanager##getDevicePlayBackFile url = " + url);
		Map<String, String> params = new HashMap<String, String>();
		params.put("StartTime", startTime);
		params.put("EndTime", stopTime);

		new HTTPClient(0, uri, params,
				new StringCallback() {

					@Override
					public void onResponse(String arg0, int arg1) {
						// Reset on any response so the next request may retry again.
						requestCount = 0;
						
						if (TextUtils.isEmpty(arg0)) {
							Contsts.actionBroadcast(ctx, 601,
									action);
							return;
						}
						try {
							JSONObject jsonObject = new JSONObject(arg0);
							if (null != jsonObject) {
								int status = jsonObject.optInt("status");
								int result = jsonObject.optInt("result");
								// Success needs both "status" and "result" to be 1. It returns
								// without a broadcast, so only failures are reported here.
								if (status == 1 && result == 1) {
									return;
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Contsts.actionBroadcast(ctx, 601,
								action);
						
					}

					@Override
					public void onError(Call arg0, Exception arg1, int arg2) {

						// Retry once when the device answers with a malformed status line
						if (arg1 != null && arg1.getMessage() != null) {
							if (arg1.getMessage().indexOf(
									"Unexpected status line") != -1) {
								// Example: the first "Unexpected status line" error sets the flag
								// to 1 and sends the request again. If that one fails the same
								// way, the flag is already 1, so 601 is broadcast and the flag
								// goes back to 0.
								if (requestCount == 0) {
									requestCount = 1;
									getDevicePlayBackFile(startTime, stopTime,
											uri, action);
									return;
								}
							}
						}
						Contsts.actionBroadcast(ctx, 601,
								action);
						// Reset after reporting so a later playback request gets its own retry.
						requestCount = 0;
						
					}

				});
	}

	public void playBackMP4(String mp4) {
		if (TextUtils.isEmpty(mp4)) {

			return;
		}
		
	}

	private String aginURL;
	private String aginAction;

	/**
	 * Re-sends a request to aginURL under aginAction, and does nothing unless both are non-empty.
	 */
	public void aginAction() {
		if (TextUtils.isEmpty(aginURL) || TextUtils.isEmpty(aginAction)) {
			return;
		}
		new HTTPClient(ctx, aginURL, aginAction);
	}

}
