/*
 * Holds one comment record parsed from JSON and turns its stored fields into display text. The two
 * parse methods build an item from a string or a JSONObject, reading the timestamp from the key
 * "times". getComment adds a reply label built from the parent nickname and writes the result back
 * into the comment field. getTime renders the stored epoch-seconds value as relative or full date
 * text, using string resources from the supplied Context.
 */
package com.vallenix.smartcam.bean;

import android.content.Context;
import android.text.TextUtils;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.utils.LogUtil;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentListItem implements Serializable {

	private static final long serialVersionUID = 789119658941672887L;
	private String comment_id;
	/**
	 * Parent comment id; the text "0" marks a comment that getComment leaves without a reply
	 * prefix.
	 */
	private String pcomment_id;
	private String puser_id;
	private String pnickname;
	private String user_id;
	private String nickname;
	private String head_img;
	private String wid;
	private String comment;
	/**
	 * Epoch time in seconds, kept as text; getTime multiplies it by 1000 before use.
	 */
	private String time;

	public String getComment_id() {
		return comment_id;
	}

	public void setComment_id(String comment_id) {
		this.comment_id = comment_id;
	}

	public String getPcomment_id() {
		return pcomment_id;
	}

	public void setPcomment_id(String pcomment_id) {
		this.pcomment_id = pcomment_id;
	}

	public String getPuser_id() {
		return puser_id;
	}

	public void setPuser_id(String puser_id) {
		this.puser_id = puser_id;
	}

	public String getPnickname() {
		return pnickname;
	}

	public void setPnickname(String pnickname) {
		this.pnickname = pnickname;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getHead_img() {
		return head_img;
	}

	public void setHead_img(String head_img) {
		this.head_img = head_img;
	}

	public String getWid() {
		return wid;
	}

	public void setWid(String wid) {
		this.wid = wid;
	}

	/**
	 * Prepends the formatted huifu_comment label plus ":" when there is a parent nickname and
	 * pcomment_id is not "0". The prefixed text is stored back into the comment field, so on later
	 * calls the contains check returns it unchanged instead of adding the label twice.
	 */
	public String getComment(Context ctx) {
		if (!TextUtils.isEmpty(pnickname) && !pcomment_id.equals("0")) {
			String start = String.format(ctx.getString(R.string.huifu_comment),
					pnickname) + ":";
			if (comment.contains(start)) {
				return comment;
			}
			comment = start + comment;
		}
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * An empty or null time gives the time_one string; otherwise a non-numeric value makes
	 * Long.valueOf throw NumberFormatException, which this method does not catch.
	 */
	public String getTime(Context ctx) {
		String result = time;
		if (TextUtils.isEmpty(result)) {
			result = ctx.getString(R.string.time_one);
		} else {

			LogUtil.debugLog("MsgItem ##getMsgDate rsult start = " + result);
			long time = Long.valueOf(result) * 1000l;
			long now = System.currentTimeMillis();

			Locale locale = ctx.getResources().getConfiguration().locale;

			Calendar ntime = Calendar.getInstance(locale);
			ntime.setTimeInMillis(now);
			Date ndate = ntime.getTime();
			// Year, month and day come from the deprecated Date getters, which read the default
			// time zone, not the Calendar's locale.
			int nYEAR = ndate.getYear();
			int nMONTH = ndate.getMonth();
			int nDAY = ndate.getDate();
			int nHOUR = ndate.getHours();
			int nMIN = ndate.getMinutes();
			int nSEC = ndate.getSeconds();
			LogUtil.debugLog("MsgItem ##getMsgDate rsult ntime = " + ntime);

			Calendar ctime = Calendar.getInstance(locale);
			ctime.setTimeInMillis(time);
			Date cdate = ctime.getTime();

			int cYEAR = cdate.getYear();
			int cMONTH = cdate.getMonth();
			int cDAY = cdate.getDate();
			int cHOUR = cdate.getHours();
			int cMIN = cdate.getMinutes();
			int cSEC = cdate.getSeconds();

			LogUtil.debugLog("MsgItem ##getMsgDate rsult ctime = " + ctime
					+ "##ntime = " + ntime);

			// Relative text is produced only when both times fall in the same calendar month, so a
			// time from yesterday that lies in the previous month skips both branches and gets the
			// full date format.
			if (cYEAR == nYEAR && cMONTH == nMONTH) {

				if (cDAY == nDAY) {
					// Elapsed time is taken as one duration and split into hours, minutes and
					// seconds. 10:50 to 11:10 gives min 20, shown as min_before with 20.
					long elapsed = (now - time) / 1000l;
					int hour = (int) (elapsed / 3600);
					int min = (int) (elapsed % 3600 / 60);
					int sec = (int) (elapsed % 60);

					// Only the largest nonzero unit is shown: 7260 seconds gives hour 2, min 1,
					// sec 0 and returns hour_before with 2. A zero or negative elapsed time, as
					// for a future timestamp, passes none of the three tests and falls through to
					// the full date format.
					if (hour > 0) {

						result = String.format(
								ctx.getString(R.string.hour_before), hour);

						LogUtil.debugLog("MsgItem ##getMsgDate rsult hour = "
								+ result);
						return result;
					}

					if (min > 0) {

						result = String.format(
								ctx.getString(R.string.min_before), min);

						LogUtil.debugLog("MsgItem ##getMsgDate rsult min = "
								+ result);
						return result;
					}

					if (sec > 0) {

						result = String.format(
								ctx.getString(R.string.sec_before), sec);

						LogUtil.debugLog("MsgItem ##getMsgDate rsult sec = "
								+ result);
						return result;
					}

				} else if (nDAY - cDAY == 1) {

					// This is the previous day within the same month. Minutes are zero-padded,
					// so 9:05 is passed as "9:05".
					result = String.format(ctx.getString(R.string.day_before),
							cHOUR + ":" + (cMIN < 10 ? "0" : "") + cMIN);

					LogUtil.debugLog("MsgItem ##getMsgDate rsult day = "
							+ result);
					return result;
				}

			}

			// Used for older times and for the same-day cases above that return nothing: a medium
			// date and medium time in the configuration locale.
			result = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
					DateFormat.MEDIUM, locale).format(ctime.getTime());

		}
		return result;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * Returns null for null or empty text and for text that is not a valid JSON object, after
	 * printing the JSONException.
	 */
	public static CommentListItem parse(String jsonStr) {
		CommentListItem itemInfo = null;
		if (!TextUtils.isEmpty(jsonStr)) {
			try {
				JSONObject json = new JSONObject(jsonStr);

				if (json != null) {
					itemInfo = parse(json);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return itemInfo;
	}

	public static CommentListItem parse(JSONObject json) {
		CommentListItem itemInfo = null;
		if (json == null) {
			itemInfo = null;
		} else {

			itemInfo = new CommentListItem();
			// optString never returns null, giving "" for a missing key, so these fields are never
			// null after parsing.
			itemInfo.setComment(json.optString("comment"));
			itemInfo.setComment_id(json.optString("comment_id"));
			itemInfo.setHead_img(json.optString("head_img"));
			itemInfo.setNickname(json.optString("nickname"));
			itemInfo.setPcomment_id(json.optString("pcomment_id"));
			itemInfo.setPnickname(json.optString("pnickname"));
			itemInfo.setPuser_id(json.optString("puser_id"));
			itemInfo.setTime(json.optString("times"));
			itemInfo.setUser_id(json.optString("user_id"));
			itemInfo.setWid(json.optString("wid"));

		}
		return itemInfo;
	}

}
