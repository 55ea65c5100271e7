/*
 * Shows a pull-to-refresh message list that pages by message id. A refresh or the first visible
 * load asks the shared CommunityManager for page "0", and pulling for more asks with the id of the
 * last shown message. Replies arrive through action, which closes the list's indicator and then
 * replaces or appends to msgs, depending on the static isUpdateing flag. That flag is set while a
 * load-more is pending and cleared once a list reply is handled. Several other successful actions
 * simply trigger a fresh first-page load.
 */
package com.vallenix.smartcam.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.adapter.CommunityMsgAdapter;
import com.vallenix.smartcam.base.BaseFragment;
import com.vallenix.smartcam.bean.MsgItem;
import com.vallenix.smartcam.managers.CommunityManager;
import com.vallenix.smartcam.utils.DebugUtil;
import com.vallenix.smartcam.view.DynamicListView;
import com.vallenix.smartcam.view.TitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 社区页
 * 
 */
public class CommunityFragment extends BaseFragment implements DynamicListView.DynamicListViewListener{

	private Context context;
	private TitleView communityTitle;
	private DynamicListView communityLV;
	private CommunityManager manager;
	private CommunityMsgAdapter adapter;
	private List<MsgItem> msgs = new ArrayList<MsgItem>();
	/**
	 * Static, so every instance of this fragment shares it; true means the next list reply is
	 * appended rather than replacing msgs.
	 */
	public static boolean isUpdateing = false;
	
	private boolean isPrepared;    // 视图是否创建完成

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		context = getActivity();

		getManager();

		View view = inflater.inflate(R.layout.community_fragment, null);
		// 标识已完成初始化
		isPrepared = true;
		// lazyLoad runs before init, so a load can start while communityLV and adapter are still
		// null; updateMsgList and action check communityLV for that reason.
		lazyLoad();
		init(view);
		return view;
	}

	@Override
	protected void lazyLoad() {
		super.lazyLoad();
		// Loads only once the view exists and the inherited isVisible flag is set, so a fragment
		// created off-screen puts off its request.
		if (!isPrepared || !isVisible) {
			return;
		}
		DebugUtil.e("cs=========communityFragment", "onCreateView");
		startLoad();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Relies on init having built the adapter in onCreateView, which the fragment lifecycle
		// runs before onResume.
		adapter.notifyDataSetChanged();
	}

	private void init(View view) {
		communityTitle = (TitleView) view.findViewById(R.id.community_title);
		communityTitle.setTitle(R.string.tab_community);
		communityTitle.setLeftButtonVisibility(View.INVISIBLE);
		communityLV = (DynamicListView) view.findViewById(R.id.community_lv);

		adapter = new CommunityMsgAdapter(getActivity(), msgs);
		communityLV.setAdapter(adapter);
		communityLV.setOnRefreshListener(this);
		communityLV.setDoMoreWhenBottom(false);
		communityLV.setOnMoreListener(this);

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	private void getManager() {
		if (manager == null) {
			manager = CommunityManager.getInstance();
		}
	}

	private void startLoad() {
		manager = CommunityManager.getInstance();
		getManager();
		showProgressDialog();
		// "0" asks for the first page; updateMsgList() passes the last message id instead to page
		// onward.
		manager.getMsgListFromHttp("0");
	}

	private void updateMsgList(List<MsgItem> msgItems) {
		if (msgItems != null && communityLV != null) {

			// Example: with 20 shown items, a refresh reply of 10 leaves 10 items, while a
			// load-more reply of 10 gives 30.
			if (!isUpdateing) {
				msgs.clear();
			}
			msgs.addAll(msgItems);

			DebugUtil.e("onTravelFragment #updateMsgList data size = ",
					String.valueOf(msgItems.size()));
			if (adapter == null) {
				adapter = new CommunityMsgAdapter(getActivity(), msgs);
				communityLV.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			isUpdateing = false;
		}
	}

	@Override
	public boolean onRefreshOrMore(DynamicListView paramDynamicListView,
			boolean paramBoolean) {
		// true is a pull-down refresh, false a request for more at the bottom of the list.
		if (paramBoolean) {
			refreshMsgList();
		} else {
			updateMsgList();
		}
		return true;
	}

	public void refreshMsgList() {
		getManager();
		if (manager != null) {
			showProgressDialog();
			manager.getMsgListFromHttp("0");
		}
	}

	/*
	 * 拉取列表
	 */
	private void updateMsgList() {
		// Ignores a pull while a load-more is already pending, so repeated pulls don't send a
		// second paged request.
		if (isUpdateing == false) {
			if (msgs.isEmpty()) {
				// With nothing shown there is no last id to page from, so the footer is closed at
				// once.
				communityLV.doneMore();
				return;
			}
			getManager();
			DebugUtil.e("cs=======Community getMsgListFromHttp", "上拉加载"
					+ msgs.get(msgs.size() - 1).getMsgId() + "条目数"
					+ msgs.size());
			// Set before the request so the reply is appended and action closes the footer instead
			// of the refresh header.
			isUpdateing = true;
			manager.getMsgListFromHttp(msgs.get(msgs.size() - 1).getMsgId());

		}
	}

	@Override
	public void action(String action, Intent intent,
			BroadcastReceiver broadcastReceiver) {
		dismissProgressDialog();
		DebugUtil.e("cs=======Contsts.action", action + " String "
				+ intent.toString() + " Intent ");
		if (communityLV != null) {
			// Read before isUpdateing is cleared below, so it still tells whether this reply
			// answers a load-more or a refresh.
			if (!isUpdateing) {
				communityLV.doneRefresh();
			} else {
				communityLV.doneMore();
			}
		}
		intent.getIntExtra(action, -1);

		int requestType = intent.getIntExtra("requestType", -1);

		int result = intent.getIntExtra("com.longse.acesmartresultKey", -1);
		DebugUtil.e("cs=======Contsts.result", String.valueOf(result));

		// 200 marks success; requestType 0 carries the message list inside a bundle stored under
		// the same key as the list.
		if (result == 200) {
			switch (requestType) {
			case 0:
				Bundle bundle = intent
						.getBundleExtra("responseDatakey");
				List<MsgItem> msgItems = null;
				if (bundle != null) {
					msgItems = (List<MsgItem>) bundle
							.getSerializable("responseDatakey");
					if (msgItems != null) {
						updateMsgList(msgItems);
					}
				}
				break;

			default:
				break;
			}
			// Clears the flag even when the reply held no list, so the next pull can page again.
			if (action.equals("com.longse.acesmart.getmsglist")) {
				isUpdateing = false;
			}

			// Agreeing, sending, logging in and deleting a comment each reload the first page,
			// which replaces the shown list.
			if (action.equals("com.longse.acesmart.agreemsg")) {
				DebugUtil.e("cs------action agree ok", "agreeMsgAction");
				refreshMsgList();
			}

			if (action.equals("com.longse.acesmart.sendmsg")) {
				refreshMsgList();
			}

			if (action.equals("com.longse.acesmart.loginsuccess")) {
				refreshMsgList();
			}
			if (action.equals("com.longse.acesmart.delcommentaction")) {
				refreshMsgList();
			}

		} else {

			// A failed load-more ends it and keeps the list shown; a failed refresh shows any
			// (cached first-page) list its bundle carries.
			if (action.equals("com.longse.acesmart.getmsglist") && isUpdateing) {
				isUpdateing = false;
			} else if (action.equals("com.longse.acesmart.getmsglist")) {
				Bundle bundle = intent.getBundleExtra("responseDatakey");
				List<MsgItem> msgItems = null;
				if (bundle != null) {
					DebugUtil.e("cs=======Contsts.communityAction",
							bundle.toString());
					msgItems = (List<MsgItem>) bundle
							.getSerializable("responseDatakey");
					if (msgItems != null) {
						updateMsgList(msgItems);
					}
				}
			}

		}
	}

}
