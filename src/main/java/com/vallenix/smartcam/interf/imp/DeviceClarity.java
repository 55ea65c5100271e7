/*
 * Supplies the clarity picker: a localized title and option list read from resources, and a choice
 * handler that only moves the adapter's selection.
 */
package com.vallenix.smartcam.interf.imp;

import android.app.Activity;
import android.content.Context;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.adapter.ListChooseAdapter;
import com.vallenix.smartcam.interf.ChooseDataAction;

import java.util.ArrayList;
import java.util.List;

public class DeviceClarity implements ChooseDataAction {

	@Override
	public String getTitle(Context context) {
		return context != null ? context.getString(R.string.clarity) : "";
	}

	@Override
	public List<String> getDatas(Context context) {
		List<String> result = new ArrayList<String>();
		// A null context yields an empty list, just as getTitle yields an empty string.
		if (context != null) {
			String[] array = context.getResources().getStringArray(R.array.clarity_array);
			for (String s : array) {
				result.add(s);
			}
		}
		return result;
	}

	@Override
	public void choosed(int beforePosition, int afterPosition, Activity activity, ListChooseAdapter listChooseAdapter) {
		// Choosing the row already selected changes nothing; otherwise only the adapter's marked
		// position moves, and the activity goes unused.
		if (beforePosition != afterPosition) {
			listChooseAdapter.choosePosition(afterPosition);
		}
	}

}
