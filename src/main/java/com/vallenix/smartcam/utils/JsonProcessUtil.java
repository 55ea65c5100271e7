/*
 * Rewrites server JSON responses about shared posts and their comments into another JSON shape the
 * client reads. Each method parses with org.json, joins user records to posts or comments by user
 * id, and builds the output as concatenated strings. quote escapes every value, so a null becomes
 * the quoted text "null". Any JSONException is printed and the method returns null.
 */
package com.vallenix.smartcam.utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonProcessUtil {
	/**
	 * String.valueOf turns a null argument into "null", so a missing nickname is emitted as
	 * "null", never as JSON null.
	 */
	private static String quote(Object value) {
		return JSONObject.quote(String.valueOf(value));
	}

	/**
	 * JSON数据解析-多条
	 * 
	 * @param jsonString
	 *            待解析的数据
	 */
	public static String jsonProcess(String jsonString) {
		// Stays null unless parsing reaches the end of the try block.
		String data = null;
		String user_praise = "0";
		String nickname = null;
		String user_img = null;
		List<String> thumb = new ArrayList<String>();
		List<String> pic = new ArrayList<String>();
		List<String> picList = new ArrayList<String>();
		ArrayList<String> dataList = new ArrayList<String>();
		// Expects data.usersList, data.shareLifeList and data.praiseList. Any missing array, or a
		// post without thumb or pic, throws and makes the whole result null.
		try {
			JSONObject json = new JSONObject(jsonString);
			JSONObject datas = json.getJSONObject("data");
			JSONArray usersList = datas.getJSONArray("usersList");
			JSONArray shareLifeList = datas.getJSONArray("shareLifeList");
			JSONArray praiseList = datas.getJSONArray("praiseList");
			for (int i = 0; i < shareLifeList.length(); i++) {
				JSONObject mObject = shareLifeList.optJSONObject(i);
				// 取出6个数据
				String sl_id = mObject.optString("sl_id");
				String uid = mObject.optString("uid");
				String content = mObject.optString("content");
				String comment_num = mObject.optString("comment_num");
				String like_num = mObject.optString("like_num");
				String created_time = mObject.optString("created_time");
				// Reset for each post so a post whose uid matches no user does not inherit the
				// previous post's author.
				nickname = null;
				user_img = null;
				// 取出thumb
				for (int j = 0; j < mObject.getJSONArray("thumb").length(); j++) {
					thumb.add(mObject.getJSONArray("thumb").getString(j));
				}
				// 取出pic
				for (int j = 0; j < mObject.getJSONArray("pic").length(); j++) {
					pic.add(mObject.getJSONArray("pic").getString(j));
				}
				// 取出nickname,user_img
				for (int j = 0; j < usersList.length(); j++) {
					JSONObject o = usersList.getJSONObject(j);
					// The first user whose user_id equals the post's uid supplies the nickname and
					// avatar, and the relative avatar path gets the host prefix.
					if (uid.equals(o.getString("user_id"))) {
						nickname = o.getString("nickname");
						user_img = "http://www.server.example"+o.getString("user_img");
						break;
					}
				}
				// 根据sl_id，在praiseList对比，判断是否点赞
				for (int j = 0; j < praiseList.length(); j++) {
					// praiseList holds plain sl_id strings, and a match marks this post as praised
					// by the current user.
					if (sl_id.equals(praiseList.getString(j))) {
						user_praise = "1";
						break;
					}
				}
				// Pairs thumb and pic by index, so the j-th thumbnail goes with the j-th full-size
				// picture.
				for (int j = 0; j < thumb.size(); j++) {
					String thunbs = thumb.get(j);
					String pics = pic.get(j);
					picList.add("{\"thumb\":"
							+ quote("http://www.server.example" + thunbs) + ",\"general\":"
							+ quote("http://www.server.example" + pics) + "}");
				}
				// Each element of picList is already a JSON object string, and ArrayList.toString
				// joins them as "[a, b]", which is a valid JSON array. An empty list gives "[]".
				dataList.add("{\"wid\":" + quote(sl_id)
						+ ",\"user_id\":" + quote(uid)
						+ ",\"nickname\":" + quote(nickname)
						+ ",\"head_img\":" + quote(user_img)
						+ ",\"times\":" + quote(created_time)
						+ ",\"praise_count\":" + quote(like_num)
						+ ",\"comment_count\":" + quote(comment_num)
						+ ",\"user_praise\":" + quote(user_praise)
						+ ",\"content\":" + quote(content)
						+ ",\"images\":" + picList.toString() + "}");
				// thumb, pic and picList are reused for each post, so they are emptied here or the
				// next post would also carry these images.
				thumb.clear();
				pic.clear();
				picList.clear();
				// 赋值为0，以免下次添加时，仍然为1
				user_praise = "0";
			}
			// For two posts, dataList.toString gives "[{...}, {...}]", so data becomes
			// {"data":[{...}, {...}]}.
			data = "{\"data\":" + dataList.toString() + "}";
			DebugUtil.e("cs-------------JSONDATADATA", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return data;
	}
	/**
	 * JSON数据解析-单条
	 * 
	 * @param jsonString
	 *            待解析的数据
	 */
	public static String singleContent(String jsonString) {
		// Same output fields as jsonProcess, but for a single post under data.shareLifeInfo. The
		// praise flag comes straight from data.isPraise instead of a list lookup.
		String data = null;
		String nickname = null;
		String user_img = null;
		List<String> thumb = new ArrayList<String>();
		List<String> pic = new ArrayList<String>();
		List<String> picList = new ArrayList<String>();
		try {
			JSONObject json = new JSONObject(jsonString);
			JSONObject datas = json.getJSONObject("data");
			JSONObject shareLifeInfo = datas.getJSONObject("shareLifeInfo");
			JSONArray usersList = datas.getJSONArray("usersList");
			// optString gives "" when isPraise is absent, so user_praise is then "".
			String user_praise = datas.optString("isPraise");//当前登录用户是否点赞
				// 取出6个数据
				String sl_id = shareLifeInfo.optString("sl_id");
				String uid = shareLifeInfo.optString("uid");
				String content = shareLifeInfo.optString("content");
				String comment_num = shareLifeInfo.optString("comment_num");
				String like_num = shareLifeInfo.optString("like_num");
				String created_time = shareLifeInfo.optString("created_time");
				// 取出thumb
				for (int j = 0; j < shareLifeInfo.getJSONArray("thumb").length(); j++) {
					thumb.add(shareLifeInfo.getJSONArray("thumb").getString(j));
				}
				// 取出pic
				for (int j = 0; j < shareLifeInfo.getJSONArray("pic").length(); j++) {
					pic.add(shareLifeInfo.getJSONArray("pic").getString(j));
				}
				// 取出nickname,user_img
				for (int j = 0; j < usersList.length(); j++) {
					JSONObject o = usersList.getJSONObject(j);
					if (uid.equals(o.getString("user_id"))) {
						nickname = o.getString("nickname");
						user_img = "http://www.server.example"+o.getString("user_img");
						break;
					}
				}
				// Same index pairing of thumbnails and pictures as in jsonProcess.
				for (int j = 0; j < thumb.size(); j++) {
					String thunbs = thumb.get(j);
					String pics = pic.get(j);
					picList.add("{\"thumb\":"
							+ quote("http://www.server.example" + thunbs) + ",\"general\":"
							+ quote("http://www.server.example" + pics) + "}");
				}
			String dataList = "{\"wid\":" + quote(sl_id)
					+ ",\"user_id\":" + quote(uid)
					+ ",\"nickname\":" + quote(nickname)
					+ ",\"head_img\":" + quote(user_img)
					+ ",\"times\":" + quote(created_time)
					+ ",\"praise_count\":" + quote(like_num)
					+ ",\"comment_count\":" + quote(comment_num)
					+ ",\"user_praise\":" + quote(user_praise)
					+ ",\"content\":" + quote(content)
					+ ",\"images\":" + picList.toString() + "}";
			thumb.clear();
			pic.clear();
			picList.clear();
			// Wraps one object, not an array: {"data":{...}}.
			data = "{\"data\":" + dataList+"}";
			DebugUtil.e("cs-------------JSONDATADATA", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

	/*
	 * 分享评论详情
	 */
	public static String jsonComments(String commentcontent) {
		// Builds one output object per entry of data.commentList, looking up the names of the
		// commenter and of the user being replied to in data.usersList.
		ArrayList<String> dataList=new ArrayList<String>();
		String nickname=null;
		String user_img=null;
		String pnickname="0";
		String data=null;
		try {
			JSONObject json = new JSONObject(commentcontent);
			JSONObject datas = json.getJSONObject("data");
			JSONArray commentList = datas.getJSONArray("commentList");// 该分享评论的全部信息
			JSONArray usersList = datas.getJSONArray("usersList");// 所有用户头像昵称信息
			for (int i = 0; i < commentList.length(); i++) {
				JSONObject mObject = commentList.optJSONObject(i);
				// 取出7个数据评论者信息
				String uid = mObject.getString("uid");
				String slc_id = mObject.getString("slc_id");// 评论id
				String sl_id = mObject.getString("sl_id");
				String pslc_id = mObject.getString("pslc_id");
				String p_uid = mObject.getString("p_uid");// 被回复者信息
				String content = mObject.getString("content");
				String add_time = mObject.getString("add_time");
				nickname = null;
				user_img = null;
				// Reset for each comment. "0" means no user matched p_uid.
				pnickname = "0";
				// 取出nickname,user_img
				for (int j = 0; j < usersList.length(); j++) {
					JSONObject o = usersList.getJSONObject(j);
					if (uid.equals(o.getString("user_id"))) {
						nickname = o.getString("nickname");
						user_img = "http://www.server.example"+o.getString("user_img");
					}
					if (p_uid.equals(o.getString("user_id"))) {
						pnickname = o.getString("nickname");
					}
				}
				dataList.add("{\"comment_id\":" + quote(slc_id)
						+ ",\"pcomment_id\":" + quote(pslc_id)
						+ ",\"puser_id\":" + quote(p_uid)
						+ ",\"pnickname\":" + quote(pnickname)
						+ ",\"user_id\":" + quote(uid)
						+ ",\"nickname\":" + quote(nickname)
						+ ",\"head_img\":" + quote(user_img)
						+ ",\"wid\":" + quote(sl_id)
						+ ",\"comment\":" + quote(content)
						+ ",\"times\":" + quote(add_time) + "}");
			}
			// Like jsonProcess, this gives {"data":[...]}, or {"data":[]} when commentList is
			// empty.
			data="{\"data\":"+ dataList.toString()+"}";
			dataList.clear();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return data;
	}

}
