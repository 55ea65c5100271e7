/*
 * Shows a message page whose list is seeded, on its first show, with event-message entries built
 * from a title string and an icon. The inflated root view is kept and reused when the view is
 * created again, so init runs once per fragment instance. The list accepts refresh and load-more
 * requests but they do nothing here, and the decision on touch interception is handed to the list
 * view.
 */
package com.vallenix.smartcam.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.adapter.MsgFgAdapter;
import com.vallenix.smartcam.base.BaseFragment;
import com.vallenix.smartcam.bean.MsgContent;
import com.vallenix.smartcam.view.DynamicListView;
import com.vallenix.smartcam.view.TitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息页
 * 
 */
public class MessageFragment extends BaseFragment implements DynamicListView.DynamicListViewListener {

	private static final String TAG = "MessageFragment";
	private View rootView;
	private TitleView mTitleView;
	private DynamicListView mListView;
	private List<MsgContent> mData = new ArrayList<MsgContent>();
	private MsgFgAdapter adapter;
	private MsgContent eventMsg;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if (rootView == null) {
			rootView = inflater.inflate(R.layout.message_layout, null);
			init(rootView);
		} else {
			// A reused root may still sit in its old parent; clearing that parent detaches it so
			// it can be returned and attached again.
			if (rootView.getParent() != null) {
				((ViewGroup) rootView.getParent()).removeAllViews();
			}
		}

		return rootView;
	}

	private void init(View v) {
		mTitleView = (TitleView) v.findViewById(R.id.msg_list_titleview);
		mListView = (DynamicListView) v.findViewById(R.id.msg_listview);
		mTitleView.setTitle(R.string.msg_fg_title);
		mTitleView.setTitleRightText(R.string.im_group);
		mTitleView.setLeftButtonVisibility(View.GONE);
		mTitleView.setRightTextOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		mListView.setOnRefreshListener(this);
		mListView.setDoMoreWhenBottom(false);
		mListView.setOnMoreListener(this);

		eventMsg = new MsgContent();
		eventMsg.setTitle(getString(R.string.event_msg));
		eventMsg.setIconRes(R.drawable.icon_thing_ing_3x);
	}

	@Override
	public boolean onRefreshOrMore(DynamicListView paramDynamicListView, boolean paramBoolean) {
		// Returning false with no work means pulls on the list start no loading here.
		return false;
	}

	@Override
	public void onShow() {
		super.onShow();
		System.out.println(TAG + "##onShow");
		// A null adapter marks the first show, so the entries are added and the adapter is set
		// only once.
		if (adapter == null) {
			mData.add(0, eventMsg);
			// A second MsgContent with the same title and icon goes to index 1, which is valid
			// because index 0 was just filled.
			eventMsg = new MsgContent();
			eventMsg.setTitle(getString(R.string.event_msg));
			eventMsg.setIconRes(R.drawable.icon_thing_ing_3x);
			mData.add(1, eventMsg);
			adapter = new MsgFgAdapter(getActivity(), mData);
			mListView.setAdapter(adapter);
		}
	}

	@Override
	public void onHide() {
		super.onHide();
		System.out.println(TAG + "##onHide");
	}

	@SuppressLint("NewApi")
	@Override
	public boolean childScroll(MotionEvent event) {
		if (mListView != null) {
			// Passes on the list's own intercept decision; returns false when the view hasn't been
			// built yet.
			return mListView.onInterceptTouchEvent(event);
		}
		return false;
	}
}
