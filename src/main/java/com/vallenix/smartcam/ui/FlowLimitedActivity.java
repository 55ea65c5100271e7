/*
 * Lets the user pick a mobile-data limit from six fixed sizes and hands the choice back to the
 * activity that started it. The "mobileData" extra preselects the matching row, and taps update
 * itemPosition. Both the title's left button and Back return the choice as "itemData" with result
 * code 0.
 */
package com.vallenix.smartcam.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.adapter.FlowLimitAdapter;
import com.vallenix.smartcam.base.BaseActivity;
import com.vallenix.smartcam.utils.DebugUtil;
import com.vallenix.smartcam.view.TitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户设置流量
 *
 */
public class FlowLimitedActivity extends BaseActivity{
	private TitleView limitedTitle;
	/**
	 * Row labels. Their order fixes the row indexes; for example, 15MB is index 2.
	 */
	private List<String> limitNumber=new ArrayList<String>();
	private ListView limitedLv;
	private FlowLimitAdapter adapter;
	/**
	 * Chosen label. It stays null until the extra matches a row or the user taps one, and while it
	 * is null, leaving sets no result.
	 */
	private String itemPosition=null;
	/**
	 * Row to check at start; it stays -1 when the extra matches no row.
	 */
	private int itemCheck=-1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_flow_llimited);
		
		limitNumber.add("5MB");
		limitNumber.add("10MB");
		limitNumber.add("15MB");
		limitNumber.add("20MB");
		limitNumber.add("30MB");
		limitNumber.add("50MB");
		
		lodingData();
		DebugUtil.e("cs=====FlowLimitedActivity", String.valueOf(itemCheck));
		initView(itemCheck);
	}
	
	/**
	 * Finds the row whose label equals the extra exactly. For example, "15MB" gives itemCheck 2
	 * and itemPosition "15MB", while "12MB" or a missing extra matches nothing and leaves -1 and
	 * null.
	 */
	private void lodingData(){
		Intent intent=getIntent();
		 intent.getStringExtra("mobileData");
		 DebugUtil.e("cs=====FlowLimitedActivitymobileData", intent.getStringExtra("mobileData"));
		 for(int i=0;i<limitNumber.size();i++){
			 if(limitNumber.get(i).equals(intent.getStringExtra("mobileData"))){
					 itemPosition=limitNumber.get(i);
					itemCheck=i;
					break;
				}
		 }
		 
	}
	private void initView(int position) {
		
		limitedTitle=(TitleView)findViewById(R.id.limited_title);
		limitedLv=(ListView)findViewById(R.id.limited_lv);
		limitedTitle.setTitle(R.string.use_the_traffic);
		// Must run after limitedLv is looked up, since it sets the list's adapter and checked row.
		upData(position);
		limitedTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DebugUtil.e("cs=====itemDataitemPosition",""+itemPosition);
				if(itemPosition!=null){
					Intent intent=new Intent();
					intent.setClass(FlowLimitedActivity.this, GeneralDeviceActivity.class);
					intent.putExtra("itemData", itemPosition);
					// The caller reads the choice from itemData. Result code 0 is also the value
					// of RESULT_CANCELED, so the code alone does not mark a choice.
					setResult(0,intent);
				}
				FlowLimitedActivity.this.finish();
				
			}
		});
		

		limitedLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Only records the label; the single-choice mode set in upData draws the check.
				itemPosition=limitNumber.get(position);
			}
		});
	}

	private void upData(int position){
		limitedLv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		adapter=new FlowLimitAdapter(this, limitNumber);
		limitedLv.setAdapter(adapter);
		// A negative position from an unmatched extra leaves every row unchecked.
		if(position>=0){
			limitedLv.setItemChecked(position, true);
		}
	}
	

	@Override
	public void onBackPressed() {
		// Mirrors the title's left button, so Back returns the same result.
		if(itemPosition!=null){
			Intent intent=new Intent();
			intent.setClass(FlowLimitedActivity.this, GeneralDeviceActivity.class);
			intent.putExtra("itemData", itemPosition);
			setResult(0,intent);
		}
		finish();
	}
	
}
