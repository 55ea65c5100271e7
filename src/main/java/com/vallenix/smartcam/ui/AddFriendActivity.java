/*
 * Searches friend accounts by the typed text and lists the results page by page; tapping a row
 * opens AddFriendRemarkActivity for that user and closes this screen. The Next button,
 * pull-to-refresh and load-more all go through requestData, which calls ChatManager.searchUser
 * with the account text and a paging key. The reply arrives as the search broadcast handled in
 * action(). isLoading and staleResponses are shared across these paths so that only one request is
 * outstanding and replies to replaced searches are dropped.
 */
package com.vallenix.smartcam.ui;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.adapter.SearchFriendResultAdapter;
import com.vallenix.smartcam.base.BaseActivity;
import com.vallenix.smartcam.bean.ChatUserInfo;
import com.vallenix.smartcam.managers.ChatManager;
import com.vallenix.smartcam.utils.DebugUtil;
import com.vallenix.smartcam.utils.LogUtil;
import com.vallenix.smartcam.view.DynamicListView;
import com.vallenix.smartcam.view.TitleView;

import java.util.ArrayList;
import java.util.List;

public class AddFriendActivity extends BaseActivity implements DynamicListView.DynamicListViewListener{
	protected static final int ADDFRIEND_CHECK_ACCOUNT_SUCCESS = 202;
	protected static final int RESPONSE_ERROR = 201;
	private TitleView titleView;
	private EditText newfriend_account;
	/**
	 * valid() sets this, and requestData sends whatever text was stored last.
	 */
	private String account_friend;
	private DynamicListView resultListView;
	private SearchFriendResultAdapter adapter;
	private List<ChatUserInfo> data = new ArrayList<ChatUserInfo>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_friend_layout);
		initView();
	}
	
	public void initView(){
		titleView = (TitleView) findViewById(R.id.addfriend_title);
		newfriend_account = (EditText) findViewById(R.id.newfriend_account);
		resultListView = (DynamicListView) findViewById(R.id.search_result);
		// Scrolling to the bottom triggers load-more, and both refresh and load-more land in
		// onRefreshOrMore.
		resultListView.setDoMoreWhenBottom(true);
		resultListView.setOnRefreshListener(this);
		resultListView.setOnMoreListener(this);
		adapter = new SearchFriendResultAdapter(this, data);
		resultListView.setAdapter(adapter);
		titleView.setTitle(R.string.add_friend);
		titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleView.setTitleRightText(R.string.add_friend_next);
		titleView.setRightTextOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LogUtil.debugLog("ChatManager##searchUser response 11111111111111111");
				if(valid()){
					// If a search is still pending, its reply is counted as stale and the flag is
					// cleared so the new search can go out at once; with one pending request,
					// staleResponses becomes 1 and the next reply is dropped.
					if(isLoading){
						staleResponses++;
						isLoading = false;
					}
					// Clearing the list first makes requestData use the first-page key "-1".
					data.clear();
					adapter.notifyDataSetChanged();
					resultListView.doneRefresh();
					resultListView.doneMore();
					LogUtil.debugLog("ChatManager##searchUser response 22222222222222");
					requestData();
					
				}
			}
		});
		
		resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions are offset by one from data indexes, and out-of-range taps are
				// ignored.
				if(position < 1 || position > data.size()){
					return;
				}
				AddFriendRemarkActivity.startAddFriendRemarkActivity(AddFriendActivity.this, data.get(position-1));
				finish();
			}
		});
	}
	
	/**
	 * Allows only one searchUser request at a time. It is cleared in action() when the response
	 * to the current request arrives.
	 */
	private boolean isLoading = false;
	/** Responses still due from searches replaced by a new search; these are ignored. */
	private int staleResponses = 0;
	/**
	 * Trims the field into account_friend; an empty result shows a toast, moves focus back to the
	 * field and returns false.
	 */
	private boolean valid(){
		account_friend = newfriend_account.getText().toString().trim();
		if (TextUtils.isEmpty(account_friend)) {
			Toast.makeText(AddFriendActivity.this, R.string.account_empty,Toast.LENGTH_LONG).show();
			newfriend_account.requestFocus();
			return false;
		}else{
			DebugUtil.e("account_friend", account_friend);
			return true;
		}
	}
	
	private void requestData(){
		LogUtil.debugLog("ChatManager##searchUser response 3333333333333333333");
		// "-1" asks for the first page; otherwise the last listed userId is sent so that the next
		// page continues after it.
		String key = "-1";
		if(data.size() != 0){
			LogUtil.debugLog("ChatManager##searchUser response 4444444444444444444");
             key = data.get(data.size()-1).getUserId();
		}
		LogUtil.debugLog("ChatManager##searchUser response 55555555555555555555");
		// While a request is outstanding, calls here send nothing; a refresh during loading still
		// empties the list.
		if(!isLoading){
			isLoading = true;
			ChatManager.getInstance().searchUser(account_friend,key);
		}
		
	}

	@Override
	public boolean onRefreshOrMore(DynamicListView dynamicListView,
			boolean isRefresh) {
		if(isRefresh){
			LogUtil.debugLog("ChatManager##searchUser response 666666666666666");
			// Only a refresh shows the progress dialog, and action() dismisses it.
			showProgressDialog();
			data.clear();
			adapter.notifyDataSetChanged();
		}
		LogUtil.debugLog("ChatManager##searchUser response 7777777777777777777");
		requestData();
		return true;
	}

	@Override
	public List<String> getActions() {
		List<String> actions = new ArrayList<String>();
		actions.add("com.longse.acesmart.searchuseraction");
		return actions;
	}
	
	@Override
	public void action(String action, Intent intent,BroadcastReceiver broadcastReceiver) {
		// The dialog is dismissed for every reply, including the stale ones dropped below.
		super.action(action, intent, broadcastReceiver);
		dismissProgressDialog();
		
		intent.getIntExtra(action,-1);
		int result = intent.getIntExtra("com.longse.acesmartresultKey", -1);
		// The stale check comes before isLoading is cleared, so a stale reply never releases the
		// current search. With staleResponses at 1, the first reply drops it to 0 and returns, and
		// the second reply is handled.
		if(staleResponses > 0){
			staleResponses--;
			return;
		}
		isLoading = false;
		// Result 200 means success. Each page is appended, and an empty page still shows the
		// no_friend toast and ends the refresh and load-more states.
		if(result == 200){//成功
               if(action.equals("com.longse.acesmart.searchuseraction")){
            	   Bundle b = intent.getBundleExtra("responseDatakey");
            	   if(b!=null){
            		   List<ChatUserInfo> list = (List<ChatUserInfo>)b.getSerializable("responseDatakey");
            		   if(list!=null){
            			   if(list.size() == 0){
            				   Toast.makeText(AddFriendActivity.this, R.string.no_friend, Toast.LENGTH_SHORT).show();
            			   }
            			   data.addAll(list);
        	        	   adapter.notifyDataSetChanged(); 
        	        	   resultListView.doneRefresh();
        	        	   resultListView.doneMore();
            		   }
            	   }
               }
		}else if("com.longse.acesmart.searchuseraction".equals(action)){
			Bundle b = intent.getBundleExtra("responseDatakey");
			if(b!=null){
				String msg = b.getString("responseDatakey");
				if(!TextUtils.isEmpty(msg)){
					Toast.makeText(AddFriendActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			}
			resultListView.doneRefresh();
			resultListView.doneMore();
		}
	}
}
