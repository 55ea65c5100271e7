/*
 * Holds one scheduled alert as a start time, an end time and a Boolean for each weekday. parse
 * reads JSON with "start", "end" and a "data" array of day numbers, where 1 is Monday and 7 is
 * Sunday. itemToJsonString writes the same shape back. Each listed day also increments a matching
 * static counter on ScheduleAlertActivity, so parsing has a side effect shared with that screen.
 */
package com.vallenix.smartcam.bean;

import android.text.TextUtils;

import com.vallenix.smartcam.ui.ScheduleAlertActivity;
import com.vallenix.smartcam.utils.LogUtil;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertItem implements Serializable {
	public static final long serialVersionUID = 1L;
	private  String startTime;
	private  String endTime;
	private  Boolean mon;
	private Boolean tue;
	private  Boolean wed;
	private  Boolean thur;
	private  Boolean fri;
	private  Boolean sat;
	private  Boolean sun;
	
	public  String getEndTime() {
		return endTime;
	}
	
	public  void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public  Boolean getFri() {
		return fri;
	}
	
	public  void setFri(Boolean fri) {
		this.fri = fri;
	}
	
	public  Boolean getMon() {
		return mon;
	}
	
	public  void setMon(Boolean mon) {
		this.mon = mon;
	}
	
	public  Boolean getSat() {
		return sat;
	}
	
	public  void setSat(Boolean sat) {
		this.sat = sat;
	}
	
	public  String getStartTime() {
		return startTime;
	}
	
	public  void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	
	public  Boolean getSun() {
		return sun;
	}
	
	public  void setSun(Boolean sun) {
		this.sun = sun;
	}
	
	public  Boolean getThur() {
		return thur;
	}
	
	public  void setThur(Boolean thur) {
		this.thur = thur;
	}

	public  Boolean getTue() {
		return tue;
	}

	public  void setTue(Boolean tue) {
		this.tue = tue;
	}

	public  Boolean getWed() {
		return wed;
	}

	public  void setWed(Boolean wed) {
		this.wed = wed;
	}
	/**
	 * Returns null for null or empty text, for text that is not a JSON object, or for an object
	 * without "start"; parse errors are printed, not thrown.
	 */
	public static AlertItem parse(String str) {
		AlertItem result = null;
		if (!TextUtils.isEmpty(str)) {
			try {
				JSONObject json = new JSONObject(str);
				if (json != null) {
					result = parse(json);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	/**
	 * Returns null for a null object or one lacking "start". A missing "end" becomes an empty
	 * string through optString.
	 */
	public static AlertItem parse(JSONObject json) {
		if (json == null)
			return null;
		AlertItem item = new AlertItem();
		if (json.has("start")) {
			item.setStartTime(json.optString("start"));
			item.setEndTime(json.optString("end"));
			try {
				// getJSONArray throws if "data" is missing or not an array, and so does getInt for
				// a non-integer element. The catch then returns the item with its times set and
				// any unvisited days left null.
				JSONArray data=json.getJSONArray("data");
				
				LogUtil.e("AlertItemAlertItem===", String.valueOf(data));
				// An empty array marks all seven days false and returns early.
				if (data.length() == 0) {
					item.setMon(false);
					item.setTue(false);
					item.setWed(false);
					item.setThur(false);
					item.setFri(false);
					item.setSat(false);
					item.setSun(false);
					LogUtil.e("itemitem==", item.toString());
					return item;
				}
				// For each listed value the inner loop runs over days 1 to 7. The day equal to it
				// is set true and its counter bumped. Any other day is set false only if it
				// appears nowhere in the array. Example: [1,3] sets mon and wed true and the other
				// five false, bumping selector1 and selector3 once each. A duplicate such as [2,2]
				// bumps selector2 twice, and values outside 1 to 7 match no day.
				for (int i = 0; i < data.length(); i++) {
					LogUtil.e("AlertItemAlertItem=data.getInt(i)", String.valueOf(data.getInt(i)));
					for (int j = 1; j < 8; j++) {
						if (data.getInt(i)!=j) {
							boolean s=true;
							for (int k = 0; k < data.length(); k++) {
								if (j==data.getInt((k))) {
									s=false;
									break;
								}
							}
							if(s){
								switch (j) {
								case 1:
									item.setMon(false);	
									break;
								case 2:
									item.setTue(false);
									break;
								case 3:
									item.setWed(false);
									break;
								case 4:
									item.setThur(false);
									break;
								case 5:
									item.setFri(false);
									break;
								case 6:
									item.setSat(false);
									break;
								case 7:
									item.setSun(false);
									break;
								}
							}
						}else{
							switch (data.getInt(i)) {
							case 1:
								ScheduleAlertActivity.selector1++;
								item.setMon(true);	
								break;
							case 2:
								ScheduleAlertActivity.selector2++;
								item.setTue(true);
								break;
							case 3:
								ScheduleAlertActivity.selector3++;
								item.setWed(true);
								break;
							case 4:
								ScheduleAlertActivity.selector4++;
								item.setThur(true);
								break;
							case 5:
								ScheduleAlertActivity.selector5++;
								item.setFri(true);
								break;
							case 6:
								ScheduleAlertActivity.selector6++;
								item.setSat(true);
								break;
							case 7:
								ScheduleAlertActivity.selector7++;
								item.setSun(true);
								break;
						}
				}
				}
				
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			LogUtil.e("item=item==", item.toString());

		}else {
			item =null;
		}
		return item;
	}
	/**
	 * 将AlertItem对像转换为json数据
	 */
	public static String itemToJsonString(AlertItem scheduleAlertItem) {
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append("[");
		if (scheduleAlertItem.getMon()) {
			// Monday is written without a comma and every later day with a leading comma. Example:
			// only tue and fri set gives "[,2,5]", and the check below turns it into "[2,5]".
			sBuilder.append("1");
		}
		if (scheduleAlertItem.getTue()) {
			sBuilder.append(",2");
		}
		if (scheduleAlertItem.getWed()) {
			sBuilder.append(",3");
		}
		if (scheduleAlertItem.getThur()) {
			sBuilder.append(",4");
		}
		if (scheduleAlertItem.getFri()) {
			sBuilder.append(",5");
		}
		if (scheduleAlertItem.getSat()) {
			sBuilder.append(",6");
		}
		if (scheduleAlertItem.getSun()) {
			sBuilder.append(",7");
		}
		sBuilder.append("]");
		// charAt(1) always exists, since the builder holds at least "[]". With no day set, that
		// character is ']' and nothing is removed.
		LogUtil.e("week.charAt(1)==", String.valueOf(sBuilder.charAt(1)));
		if (",".equals(String.valueOf(sBuilder.charAt(1)))) {
			sBuilder.deleteCharAt(1);
		}
		return "{" + "\"start\":\"" + scheduleAlertItem.getStartTime() + "\"," + "\"end\":\""
				+ scheduleAlertItem.getEndTime() + "\"," + "\"data\":" + sBuilder.toString() + "}";
	}
	@Override
	public String toString() {
		return "AlertItem{" +
				"startTime='" + startTime + '\'' +
				", endTime='" + endTime + '\'' +
				", mon=" + mon +
				", tue=" + tue +
				", wed=" + wed +
				", thur=" + thur +
				", fri=" + fri +
				", sat=" + sat +
				", sun=" + sun +
				'}';
	}
}
