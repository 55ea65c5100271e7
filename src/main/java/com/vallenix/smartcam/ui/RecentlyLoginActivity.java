/*
 * Lists recent logins in a DynamicListView. initView builds five RecentlyLoginBean entries in
 * code, "GuangZhou0" to "GuangZhou4", all with one fixed time string. It hands them to a
 * RecentlyLoginAdapter through updateView. initToListener then registers the activity for refresh
 * and item-click callbacks, and the shown handlers for those do nothing.
 */
package com.vallenix.smartcam.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.adapter.RecentlyLoginAdapter;
import com.vallenix.smartcam.base.BaseActivity;
import com.vallenix.smartcam.bean.RecentlyLoginBean;
import com.vallenix.smartcam.view.DynamicListView;
import com.vallenix.smartcam.view.TitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能 ：最近登录ip activity
 */
public class RecentlyLoginActivity extends BaseActivity implements View.OnClickListener,DynamicListView.DynamicListViewListener,AdapterView.OnItemClickListener {
	private TitleView recentlyTitle;
	private DynamicListView recentlyLoginLv;
	private List<RecentlyLoginBean> recentlyLoginList;
	private RecentlyLoginAdapter adapter;

	@Override
	protected void onCreate(Bundle savedStatedBundle) {
		super.onCreate(savedStatedBundle);
		setContentView(R.layout.activity_recently_login);
		initView();
		initToListener();

	}

	private void initView() {
		recentlyTitle = (TitleView) findViewById(R.id.recently_title);
		recentlyLoginLv = (DynamicListView) findViewById(R.id.recently_login_lv);
		recentlyTitle.setTitle(R.string.recently_the_login);
		// The list is filled here, before updateView, because updateView sets no adapter for an
		// empty list.
		recentlyLoginList = new ArrayList<>();
		for(int i=0;i<5;i++){
			RecentlyLoginBean recentlyLoginBean = new RecentlyLoginBean();
			recentlyLoginBean.setLoginAddress("GuangZhou"+i);
			recentlyLoginBean.setLoginTime("2017.2.16");
			recentlyLoginList.add(recentlyLoginBean);
		}
		updateView();
		recentlyTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Runs after initView, so the list view already has its adapter when the listeners are
	 * attached.
	 */
	private void initToListener() {
		recentlyLoginLv.setDoMoreWhenBottom(false);
		recentlyLoginLv.setOnRefreshListener(this);
		recentlyLoginLv.setOnItemClickListener(this);
	}

	/**
	 * Needs both the list view and a non-empty list; each call builds a fresh adapter over the
	 * same list object.
	 */
	public void updateView() {
		if (recentlyLoginLv != null&&recentlyLoginList.size()>0) {
				adapter = new RecentlyLoginAdapter(recentlyLoginList,this);
				recentlyLoginLv.setAdapter(adapter);
			}
	}


	@Override
	public void onClick(View v) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public boolean onRefreshOrMore(DynamicListView dynamicListView, boolean type) {
		return false;
	}
}
