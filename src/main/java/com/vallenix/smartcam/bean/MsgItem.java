/*
 * Holds one posted message read from a JSON object. parse reads the server keys and passes most of
 * them through setters, which wrap each string in a small JSON object under the shared key, and
 * the getters unwrap them again. Values missing from the source therefore come back as "", and the
 * two count getters also turn "0" into "". getMsgDate turns the stored seconds timestamp into one
 * of three things: a relative label for today, a clock time for yesterday within the same month,
 * or a locale-formatted date. Image links are kept in a map from thumbnail to full-size link.
 */
package com.vallenix.smartcam.bean;

import android.content.Context;
import android.text.TextUtils;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.utils.DebugUtil;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgItem implements Serializable {
	private static final long serialVersionUID = -4455148683728284904L;
	private String msgId;
	private String userid;
	private String nameStr;
	private String iconUrl;
	private String msgDate;
	/**
	 * Maps each image's thumb link to its general link; a repeated thumb keeps only the last
	 * general link, and setPicUrls swaps in the caller's map itself.
	 */
	private Map<String,String> picUrls=new HashMap<String,String>();
	private String commentNum;
	private String agreeNum;
	private String userpraise;
	private boolean isMyAgree=false;
	private String content;
	private String viewCount;

    // string fields are stored wrapped in a JSON object under this key
    private static final String key="jsonKey";
	
	
	

	public String getViewCount() {
		
		return viewCount;
	}

	public void setViewCount(String viewCount) {
		this.viewCount = viewCount;
	}

	public boolean isMyAgree() {
		return isMyAgree;
	}

	public void setMyAgree(boolean isMyAgree) {
		this.isMyAgree = isMyAgree;
	}

	/**
	 * optString yields "" when the key is absent, and a parse failure is printed and also yields
	 * "", so callers always get a non-null string here.
	 */
	public String getMsgId() {
		String result="";
		try {
			JSONObject object=new JSONObject(msgId);
			result=object.optString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Null and empty input are both stored as a wrapped "", so the getter cannot tell them apart;
	 * every wrapped field's setter follows this same pattern.
	 */
	public void setMsgId(String msgId) {
		if(TextUtils.isEmpty(msgId)){
			msgId="";
		}
		JSONObject object=new JSONObject();
		try {
			object.put(key, msgId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		this.msgId = object.toString();
	}

	public String getUserid() {
		String result="";
		try {
			JSONObject object=new JSONObject(userid);
			result=object.optString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public void setUserid(String userid) {
		if(TextUtils.isEmpty(userid)){
			userid="";
		}
		JSONObject object=new JSONObject();
		try {
			object.put(key, userid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		this.userid = object.toString();
	}
	

	public String getNameStr() {
		String result="";
		try {
			JSONObject object=new JSONObject(nameStr);
			result=object.optString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public void setNameStr(String nameStr) {
		if(TextUtils.isEmpty(nameStr)){
			nameStr="";
		}
		JSONObject object=new JSONObject();
		try {
			object.put(key, nameStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		this.nameStr = object.toString();
	}

	public String getIconUrl() {
		String result="";
		try {
			JSONObject object=new JSONObject(iconUrl);
			result=object.optString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public void setIconUrl(String iconUrl) {
		if(TextUtils.isEmpty(iconUrl)){
			iconUrl="";
		}
		JSONObject object=new JSONObject();
		try {
			object.put(key, iconUrl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		this.iconUrl = object.toString();
	}

	/**
	 * Expects the stored value to be whole seconds since the epoch, scaled to milliseconds below;
	 * an empty value returns the time_one string instead.
	 */
	public String getMsgDate(Context mCtx) {
		String result = "";
		try {
			JSONObject object = new JSONObject(msgDate);
			result = object.optString(key);
			if (TextUtils.isEmpty(result)) {
				result = mCtx.getString(R.string.time_one);
			} else {
				DebugUtil.e("cs------", "MsgItem ##getMsgDate rsult start = " + result);
				// 时间
				long time = Long.valueOf(result) * 1000;
				// 当前时间
				long now = System.currentTimeMillis();
				
				// The display locale chooses both calendars and the date format used at the end.
				Locale locale = mCtx.getResources().getConfiguration().locale;
				
				Calendar ntime = Calendar.getInstance(locale);
				ntime.setTimeInMillis(now);
				int nYEAR = ntime.get(Calendar.YEAR);
				int nMONTH = ntime.get(Calendar.MONTH);
				int nDAY = ntime.get(Calendar.DAY_OF_MONTH);
				int nHOUR = ntime.get(Calendar.HOUR_OF_DAY);
				int nMIN = ntime.get(Calendar.MINUTE);
				int nSEC = ntime.get(Calendar.SECOND);
				DebugUtil.e("cs-----", "MsgItem ##getMsgDate rsult ntime = "
						+ ntime);

				Calendar ctime = Calendar.getInstance(locale);
				ctime.setTimeInMillis(time);
				int cYEAR = ctime.get(Calendar.YEAR);
				int cMONTH = ctime.get(Calendar.MONTH);
				int cDAY = ctime.get(Calendar.DAY_OF_MONTH);
				int cHOUR = ctime.get(Calendar.HOUR_OF_DAY);
				int cMIN = ctime.get(Calendar.MINUTE);
				int cSEC = ctime.get(Calendar.SECOND);
				DebugUtil.e("cs-------", "MsgItem ##getMsgDate rsult ctime = "
						+ ctime + "##ntime = " + ntime);
				// Relative labels are produced only within the same year and month; anything else,
				// including a message from the last day of the previous month, drops to the medium
				// date format.
				if (cYEAR == nYEAR && cMONTH == nMONTH) {
					if (cDAY == nDAY) {
						// 当天的
						int diff = (nHOUR - cHOUR) * 3600 + (nMIN - cMIN) * 60 + (nSEC - cSEC);
						// diff is the same-day gap in seconds: for now 14:05:30 and a message at
						// 12:10:00, diff = 7200 - 300 + 30 = 6930, giving hour 1, min 55 and sec
						// 30, so only the hour label is returned.
						int hour = diff / 3600;
						int min = diff % 3600 / 60;
						int sec = diff % 60;
						// The largest non-zero unit wins; a diff of zero or less, as with a
						// timestamp later than now, matches none and falls through to the date
						// format.
						if (hour > 0) {
							result = String.format(mCtx.getString(R.string.hour_before), hour);
							DebugUtil.e("cs-------",
									"MsgItem ##getMsgDate rsult hour = "
											+ result);
							return result;
						} else if (min > 0) {
							result = String.format(mCtx.getString(R.string.min_before), min);
							DebugUtil.e("cs-------",
									"MsgItem ##getMsgDate rsult min = "
											+ result);
							return result;
						} else if (sec > 0) {
							result = String.format(mCtx.getString(R.string.sec_before), sec);
							DebugUtil.e("cs-------",
									"MsgItem ##getMsgDate rsult sec = "
											+ result);
							return result;
						}
					} else if (nDAY - cDAY == 1) {
						result = String.format(mCtx.getString(R.string.day_before), cHOUR + ":"
								+ (cMIN < 10 ? ("0" + cMIN) : cMIN));
						DebugUtil.e("cs-------",
								"MsgItem ##getMsgDate rsult day = "
										+ result);

						return result;
					}
				}
				// Fallback for every case not returned above, formatted from the message time.
				result = DateFormat.getDateInstance(DateFormat.MEDIUM, locale)
						.format(ctime.getTime());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public void setMsgDate(String msgDate) {
		if(TextUtils.isEmpty(msgDate)){
			msgDate="";
		}
		JSONObject object=new JSONObject();
		try {
			object.put(key, msgDate);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		this.msgDate = object.toString();
	}
	

	/**
	 * Returns the live map, so changes made by the caller alter this item.
	 */
	public Map<String, String> getPicUrls() {
		return picUrls;
	}

	/**
	 * Returns the thumb link of whichever entry the HashMap iterator yields first, or "" with no
	 * images; which image is picked is not tied to its position in the source array.
	 */
	public String getSingPicUrls() {
		String result="";
		Set<Map.Entry<String,String>> set=picUrls.entrySet();
		Iterator<Map.Entry<String, String>> iterator=set.iterator();
		if(iterator.hasNext()){
			Map.Entry<String,String> entry=iterator.next();
			result=entry.getKey();
		}
		return result;
	}
	public void setPicUrls(Map<String, String> picUrls) {
		this.picUrls = picUrls;
	}

	/**
	 * Returns "" both for a missing count and for "0" after trimming, so callers see no value
	 * rather than zero.
	 */
	public String getCommentNum() {
		String result="";
		try {
			JSONObject object=new JSONObject(commentNum);
			result=object.optString(key);
			if(result.trim().equals("0")){
				result="";
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public void setCommentNum(String commentNum) {
		if(TextUtils.isEmpty(commentNum)){
			commentNum="";
		}
		JSONObject object=new JSONObject();
		try {
			object.put(key, commentNum);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		this.commentNum = object.toString();
	}

	/**
	 * Same zero-to-empty rule as getCommentNum.
	 */
	public String getAgreeNum() {
		String result="";
		try {
			JSONObject object=new JSONObject(agreeNum);
			result=object.optString(key);
			if(result.trim().equals("0")){
				result="";
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public void setAgreeNum(String agreeNum) {
		if(TextUtils.isEmpty(agreeNum)){
			agreeNum="";
		}
		JSONObject object=new JSONObject();
		try {
			object.put(key, agreeNum);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		this.agreeNum = object.toString();
	}

	public String getContent() {
		String result="";
		try {
			JSONObject object=new JSONObject(content);
			result=object.optString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public void setContent(String content) {
		if(TextUtils.isEmpty(content)){
			content="";
		}
		JSONObject object=new JSONObject();
		try {
			object.put(key, content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		this.content = object.toString();
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * Returns null for null or empty text and for text that is not a JSON object; the exception is
	 * printed, not rethrown.
	 */
	public static MsgItem parse(String data) {
		MsgItem item=null;
		if(!TextUtils.isEmpty(data)){
			try {
				JSONObject json=new JSONObject(data);
				if(json!=null){
					item=parse(json);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return item;
	}

	/**
	 * Each field defaults to "" through optString when its key is absent, so a sparse object still
	 * yields an item.
	 */
	public static MsgItem parse(JSONObject json) {
		MsgItem msg=null;
		if(json==null){
			msg=null;
		}else{
			DebugUtil.e("cs-------", "MsgItem##parse json = "+json.toString());
			msg=new MsgItem();
			msg.setMsgId(json.optString("wid"));
			msg.setUserid(json.optString("user_id"));
			msg.setNameStr(json.optString("nickname"));
			msg.setIconUrl(json.optString("head_img"));
			msg.setMsgDate(json.optString("times"));
			msg.setAgreeNum(json.optString("praise_count"));
			msg.setCommentNum(json.optString("comment_count"));
			// viewCount is stored as given, not wrapped, so its getter returns it directly.
			msg.setViewCount(json.optString("view_count"));
			msg.setContent(json.optString("content"));
			// True only for the exact string "1"; a missing field gives "" and so false.
			msg.setMyAgree(json.optString("user_praise").equals("1"));
			JSONArray imgs = json.optJSONArray("images");
			// A missing or non-array images field leaves picUrls empty, and non-object entries are
			// skipped.
			for(int i=0;imgs!=null && i< imgs.length();i++){
				JSONObject imgItem = imgs.optJSONObject(i);
				if(imgItem!=null){
					msg.picUrls.put(imgItem.optString("thumb"), imgItem.optString("general"));
				}
			}
			msg.toString();
		}
		return msg;
	}

	/**
	 * Prints the wrapped JSON forms of the string fields, not the unwrapped values the getters
	 * return.
	 */
	@Override
	public String toString() {
		return "MsgItem [msgId=" + msgId + ", userid=" + userid + ", nameStr="
				+ nameStr + ", iconUrl=" + iconUrl + ", msgDate=" + msgDate
				+ ", picUrls=" + picUrls + ", commentNum=" + commentNum
				+ ", agreeNum=" + agreeNum + ", userpraise="
				+ userpraise + ", isMyAgree=" + isMyAgree + ", content="
				+ content + ", viewCount=" + viewCount + "]";
	}
	
	
}
