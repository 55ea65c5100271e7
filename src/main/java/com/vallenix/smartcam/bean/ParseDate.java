/*
 * Holds a calendar date as year, zero-based month and day, built either from epoch milliseconds or
 * from a JSON object with a one-based month; toString writes that same JSON back.
 */
package com.vallenix.smartcam.bean;

import android.content.Context;
import android.text.TextUtils;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseDate {
	public int year;
	public int month;
	public int day;

	public ParseDate() {

	}

	public ParseDate(int y, int m, int d) {
		this.year = y;
		this.month = m;
		this.day = d;
	}

	/**
	 * Reads the date in the default time zone and locale, unlike showAge, which uses the display
	 * locale.
	 */
	public static ParseDate parse(long data) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(data);

		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);

		return new ParseDate(year, month, day);
	}

	public static ParseDate parse(String data) {
		ParseDate result = null;
		if (!TextUtils.isEmpty(data)) {
			try {
				JSONObject dataJSON = new JSONObject(data);
				if (dataJSON != null) {
					result = parse(dataJSON);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static ParseDate parse(JSONObject data) {
		ParseDate result = null;
		if (data == null) {
			result = null;
		} else {
			result = new ParseDate();
			result.year = data.optInt("year");
			// The JSON month is one-based, so {"month":3} becomes 2, the Calendar value for March;
			// a missing month gives -1.
			result.month = data.optInt("month") - 1;
			result.day = data.optInt("day");
		}
		return result;
	}

	/**
	 * Compares only year, month and day; null never matches.
	 */
	public boolean isOne(ParseDate a) {
		if (a == null || a.year != this.year || a.month != this.month
				|| a.day != this.day) {
			return false;
		}
		return true;
	}

	public CharSequence showAge(Context ctx) {
		Locale locale = ctx.getResources().getConfiguration().locale;
		Calendar c = Calendar.getInstance(locale);
		// set leaves the current time of day in place, which the date-only format ignores.
		c.set(year, month, day);
		return DateFormat.getDateInstance(
				DateFormat.MEDIUM, locale).format(
				c.getTime());
	}

	@Override
	public String toString() {
		// Writes month 1-based, the same as the value parse reads.
		return "{\"year\":" + year + ",\"month\":" + (month + 1) + ",\"day\":" + day
				+ "}";
	}

}
