/*
 * Describes a pick-one list: its title, its option strings, and what to do when the user moves
 * from one position to another.
 */
package com.vallenix.smartcam.interf;

import android.app.Activity;
import android.content.Context;

import com.vallenix.smartcam.adapter.ListChooseAdapter;

import java.util.List;

public interface ChooseDataAction {
	
	public String getTitle(Context context);
	
	public List<String> getDatas(Context context);
	
	public void choosed(int beforePosition, int afterPosition, Activity activity, ListChooseAdapter listChooseAdapter);
}
