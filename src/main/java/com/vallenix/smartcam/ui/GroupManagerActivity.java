/*
 * Lets the user manage friend groups: it lists them sorted by id in an editable list, creates a
 * group through an input dialog, renames groups in place and deletes one through a confirmation
 * dialog. The first list comes from the launching intent. Each server call posts a result code to
 * the handler, which closes dialogs, shows a toast and, after a create, rename or delete succeeds,
 * reloads the list with getGroupListAction. Renames are collected by the inner adapter's text
 * watchers and are sent only when the title's right-hand text is tapped. Successful creates,
 * renames and list loads set update flags in the "canupdate" preferences, and group id 0 can be
 * neither renamed nor deleted.
 */
package com.vallenix.smartcam.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.base.BaseActivity;
import com.vallenix.smartcam.base.Contsts;
import com.vallenix.smartcam.bean.FriendGroup;
import com.vallenix.smartcam.utils.HTTPClient;
import com.vallenix.smartcam.utils.LogUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as its own click listener for the back image, the right-hand title text and the add-group
 * row. All three are routed through onClick by view id.
 */
public class GroupManagerActivity extends BaseActivity implements OnClickListener {
	private final int TITLE_CENTER_TEXT = R.string.choose_group_manager_layout ;
	private final int TITLE_RIGHT_TEXT = R.string.choose_group_send_s ;
	
	private View titleView;
	private ImageView titleLeft;
	private TextView titleCenter;
	private TextView titleRight;
	
	private RelativeLayout addNewGroup;
	private ListView groupListView ;
	private GroupAdapter adapter ;
	private List<FriendGroup> groupList = new ArrayList<FriendGroup>() ;
	private Dialog createGroupDialog ; // 增加分组出现的对话框
	private Dialog deleteGroupDialog ;
	
	private String newGroupName ; // 创建新分组的组名字符串
	/**
	 * Codes for msg.what in the handler below. Each value is distinct, so no two switch cases can
	 * collide.
	 */
	private final int GET_GROUP_LIST_OK = 202 ;
	private final int GET_GROUP_LIST_ERROR = 406 ;
	private final int DELETE_GROUP_NAME_OK = 504 ; 
	private final int DELETE_GROUP_NAME_ERROR = 505 ;
	private final int EDIT_GROUP_NAME_OK = 303 ;
	private final int EDIT_GROUP_NAME_ERROR = 304 ;
	private final int EDIT_GROUP_NAME_FAILURE = 305 ;
	private final int CREATE_GROUP_NAME_OK = 102 ;
	private final int CREATE_GROUP_NAME_ERROR = 101 ;
	private final int CREATE_GROUP_NAME_FAILURE = 104 ;
	private final int DELETE_GROUP_NAME_FAILURE = 103 ;

	/**
	 * 设置完需要全局更新后设置标识
	 */
    private void setChangeGroup() {
        // Both flags are written as true to a private preferences file. commit() writes
        // synchronously, so the flags are stored before the method returns.
        SharedPreferences preferences = getSharedPreferences("canupdate" ,
                Context.MODE_PRIVATE) ;
        SharedPreferences.Editor e = preferences.edit();
        e.putBoolean("candevicelist", true) ;
        e.putBoolean("can", true) ;
        e.commit() ;
    }

	/**
	 * A Handler made with no Looper argument binds to the thread that builds this field, which is
	 * the activity's creating thread. Network callbacks therefore reach the views only through
	 * these messages.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// After a successful create, the dialog is closed and the list is fetched again, so
			// the new group shows up without reopening the screen.
			case CREATE_GROUP_NAME_OK :
				dismissProgressDialog();
				if(createGroupDialog != null && createGroupDialog.isShowing()){
					createGroupDialog.dismiss();
				}
				Toast.makeText(GroupManagerActivity.this, getResources().getString(R.string.add_group_ok), Toast.LENGTH_SHORT).show();
				getGroupListAction();
                setChangeGroup();
				break;
			case CREATE_GROUP_NAME_ERROR: // 访问接口出现错误
                dismissProgressDialog();
                if(createGroupDialog != null && createGroupDialog.isShowing()){
                    createGroupDialog.dismiss();
                }
				Toast.makeText(GroupManagerActivity.this, getResources().getString(R.string.add_group_error_s), Toast.LENGTH_SHORT).show();
				break;
			// Failure messages carry the server's "msg" text in obj, which is shown as the toast.
			// Error messages carry nothing and use a fixed string.
			case CREATE_GROUP_NAME_FAILURE: // 创建组名失败
				dismissProgressDialog();
				if(createGroupDialog != null && createGroupDialog.isShowing()){
					createGroupDialog.dismiss();
				}
				String message = (String) msg.obj ;
				Toast.makeText(GroupManagerActivity.this, message, Toast.LENGTH_SHORT).show();
				break;
			case DELETE_GROUP_NAME_FAILURE:
				dismissProgressDialog();
				if(deleteGroupDialog != null && deleteGroupDialog.isShowing()){
					deleteGroupDialog.dismiss();
				}
				String message1 = (String) msg.obj ;
				Toast.makeText(GroupManagerActivity.this, message1, Toast.LENGTH_SHORT).show();
				break ;
			case DELETE_GROUP_NAME_ERROR:
				dismissProgressDialog();
				if(deleteGroupDialog != null && deleteGroupDialog.isShowing()){
					deleteGroupDialog.dismiss();
				}
				Toast.makeText(GroupManagerActivity.this, getResources().getString(R.string.del_no), Toast.LENGTH_SHORT).show();
				break;
			// deletePosition is reset to -1 so that no row keeps showing its delete text after the
			// reload. The reload then shows its own progress dialog.
			case DELETE_GROUP_NAME_OK :
				if(deleteGroupDialog != null && deleteGroupDialog.isShowing()){
					deleteGroupDialog.dismiss();
				}
				if(adapter != null){
					adapter.setDelPos(-1) ;
				}
				Toast.makeText(GroupManagerActivity.this, getResources().getString(R.string.del_ok), Toast.LENGTH_SHORT).show();
				getGroupListAction();
				break;
			case GET_GROUP_LIST_ERROR:
				dismissProgressDialog();
				break;
			// The server's order is not relied on, so the list is sorted again. An adapter is
			// created here only when none existed, which happens when the intent had no list.
			case GET_GROUP_LIST_OK:
				dismissProgressDialog();
				sort();
				if(adapter == null){
					adapter = new GroupAdapter(GroupManagerActivity.this, groupList);
					groupListView.setAdapter(adapter);
				}else{
					adapter.notifyDataSetChanged() ;
				}
                setChangeGroup();
				break;
			// editGroupNamePost posts this message once per group it sends, 1000 ms after success.
			// Renaming three groups therefore triggers three reloads.
			case EDIT_GROUP_NAME_OK:
				dismissProgressDialog();
				Toast.makeText(GroupManagerActivity.this, getResources().getString(R.string.edit_group_ok), Toast.LENGTH_SHORT).show();
                setChangeGroup();
				getGroupListAction();
				break;
			case EDIT_GROUP_NAME_ERROR:
				dismissProgressDialog();
				Toast.makeText(GroupManagerActivity.this, getResources().getString(R.string.little_or_both), Toast.LENGTH_SHORT).show();
				break;
			case EDIT_GROUP_NAME_FAILURE:
				dismissProgressDialog();
				String message2 = (String) msg.obj ;
				Toast.makeText(GroupManagerActivity.this, message2, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	
	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_group_manager_activity_layout) ;
		// getData must run before initView, because initView builds the adapter only when
		// groupList is non-null.
		getData();
		initView() ;
	}

	private void getData(){
		// When the extra is absent, this yields null. The list then stays null until the first
		// successful load creates one.
		groupList=(List<FriendGroup>) getIntent().getSerializableExtra("groupList");
		sort();
	}
	
	/**
	 * Sorts ascending by getUrg_id, so ids 5, 0, 2 become 0, 2, 5. The comparator returns 1, -1 or
	 * 0 from direct comparisons, so no subtraction can overflow. A null list is left as is.
	 */
	private void sort(){
		if(groupList!=null){
			Collections.sort(groupList, new Comparator<FriendGroup>() {
				@Override
				public int compare(FriendGroup o1, FriendGroup o2) {	
					return o1.getUrg_id()>o2.getUrg_id()?1:(o1.getUrg_id()<o2.getUrg_id()?-1:0);
				}
			});
		}
	}
	
	private void initView() {
		titleView = findViewById(R.id.group_manager_title) ;
		// The title widgets are looked up inside the included title view, not in the whole
		// activity layout.
		titleLeft = (ImageView) titleView.findViewById(R.id.title_left) ;
		titleRight = (TextView) titleView.findViewById(R.id.title_right) ;
		titleCenter = (TextView) titleView.findViewById(R.id.title_center) ;
		
		addNewGroup = (RelativeLayout)findViewById(R.id.add_new_group) ;
		groupListView = (ListView)findViewById(R.id.listview) ;
		
		titleLeft.setVisibility(View.VISIBLE);
		titleLeft.setOnClickListener(this);
		titleCenter.setVisibility(View.VISIBLE);
		titleCenter.setText(TITLE_CENTER_TEXT);
		titleRight.setVisibility(View.VISIBLE);
		titleRight.setText(TITLE_RIGHT_TEXT);
		titleRight.setOnClickListener(this);
		addNewGroup.setOnClickListener(this) ;
		
		// The create dialog is built once and reused by every tap on the add row. Its field is
		// cleared after each successful submit.
		createGroupDialog = getDialog() ;
		if (groupList != null) {
			adapter = new GroupAdapter(this, groupList);
			groupListView.setAdapter(adapter);
		}
	}

	/**
	 * Builds the add-group dialog. Outside touches don't close it, so it is closed by its own
	 * buttons.
	 */
	private Dialog getDialog() {
		View v = View.inflate(this, R.layout.add_group_dialog_layout, null);
		final EditText newGroupNameEdt = (EditText) v.findViewById(R.id.dialog_edt);
		TextView cancelButton = (TextView) v.findViewById(R.id.cancel_button);
		TextView yesButton = (TextView) v.findViewById(R.id.yes_button);
		TextView dialogTop = (TextView) v.findViewById(R.id.dialog_top) ;
		dialogTop.setText(R.string.add_group_dialog) ;
		final Dialog dialog = new Dialog(this,R.style.dialog_notitle);
		dialog.setContentView(v);
		dialog.setCanceledOnTouchOutside(false);
		cancelButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		yesButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The name is trimmed before the empty check, so a name of only spaces is
						// rejected with a toast and the dialog stays open.
						newGroupName = newGroupNameEdt.getText().toString().trim() ;
						if(!TextUtils.isEmpty(newGroupName)){
							createNamePostAction(newGroupName) ;
							newGroupNameEdt.setText("");
							dialog.dismiss();
						}else{
							Toast.makeText(GroupManagerActivity.this, 
									getResources().getString(R.string.please_input_group_name), Toast.LENGTH_SHORT).show();
						}
					}
				});
		return dialog;
	}
	
	@Override
	public void onClick(View v) {
		// Dispatches on view id. A tap on the add row while the dialog is already showing does
		// nothing.
		switch (v.getId()) {
		case R.id.add_new_group:
			if(createGroupDialog != null ){
				if(!createGroupDialog.isShowing()){
					createGroupDialog.show() ;
				}
			}
			break;
		case R.id.title_left:
			finish();
			break;
		case R.id.title_right:
			if(adapter != null){
				// This returns null when any edited group has an empty name, so nothing is sent
				// for any of them in that case.
				List<FriendGroup> list = adapter.geteditGroupList() ;
				System.out.println("groupmanager##cates = "+list);
				if(list != null){
					if(list.size() > 0){
						// Each edited group is posted in its own request. The edit list is then
						// cleared so the same edits are not sent again.
						for(int i=0;i<list.size();i++){
							editGroupNamePost(list.get(i)) ;
						}
						adapter.clearEditList() ;
					}
				}
			}
			break;
		}
	}
	
	/**
	 * Returns null when the list is null or empty. Otherwise it builds a dialog stretched to the
	 * whole window, which the top view and the cancel button both dismiss.
	 */
	private Dialog getDeleteDialog(final int position){
		Dialog deleteDialog = null ;
		if(groupList != null ){
			if(groupList.size() == 0){
				return deleteDialog ;
			}else{
				View v = View.inflate(this, R.layout.delete_group_dialog , null) ;
				View emptyView = v.findViewById(R.id.top);
				TextView deleteBt = (TextView) v.findViewById(R.id.delete_bt) ;
				TextView cancelBt = (TextView) v.findViewById(R.id.cancel_bt) ;
				deleteDialog = new Dialog(this,R.style.dialog_notitle);
				deleteDialog.setContentView(v);
				deleteDialog.setCanceledOnTouchOutside(true);
				Window window = deleteDialog.getWindow();	
				WindowManager.LayoutParams lp = window.getAttributes();	
				lp.width = WindowManager.LayoutParams.MATCH_PARENT;	
				lp.height = WindowManager.LayoutParams.MATCH_PARENT;
				window.setAttributes(lp);
				final Dialog tempDialog = deleteDialog ;
				emptyView.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								tempDialog.dismiss();
							}
						});
				deleteBt.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// The group is read from the list at the moment of the tap, using
								// the position captured when the dialog was built. This dialog
								// stays open until the handler dismisses it on the server's
								// result.
								deleteGroupPostAction(groupList.get(position)) ;
							}
						});
				cancelBt.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								tempDialog.dismiss();
							}
						});
			}
		}
		return deleteDialog ;
	}

	/**
	 * Posts the new name. A "code" of 0 means success. Any other code forwards the server's "msg",
	 * and both network errors and parse exceptions map to CREATE_GROUP_NAME_ERROR.
	 */
	private void createNamePostAction(String newGroupName){
		if(newGroupName != null && !TextUtils.isEmpty(newGroupName)){	
			showProgressDialog();
			new HTTPClient("http://server.example/vrp/friendGroup/addFriendGroup", newGroupName, 
					new StringCallback() {
				@Override
				public void onError(Call call, Exception e, int i) {
					handler.sendEmptyMessage(CREATE_GROUP_NAME_ERROR);
				}
				@Override
				public void onResponse(String response, int i) {
					try {
						JSONObject object = new JSONObject(response) ;
						int code = object.getInt("code") ;
						if(code == 0){
							handler.sendEmptyMessage(CREATE_GROUP_NAME_OK);
						}else{
							Message m = new Message() ;
							m.what = CREATE_GROUP_NAME_FAILURE ;
							m.obj = object.getString("msg") ;
							handler.sendMessage(m);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(CREATE_GROUP_NAME_ERROR);
					}
				}
			});
		}
	}

	/**
	 * Sends the group's current name as new_group_name and its id as a decimal string in urg_id.
	 * It handles the response with the same code/msg scheme as creation.
	 */
	private void editGroupNamePost(FriendGroup newItem){
		if(newItem != null){
			showProgressDialog();
			Map<String, String> params=new HashMap<String, String>();
			params.put("new_group_name",	newItem.getGroup_name());
			params.put("urg_id",	String.valueOf(newItem.getUrg_id()));
			new HTTPClient(1,
					"http://server.example/vrp/friendGroup/editFriendGroupName",
					params,
					new StringCallback() {
				@Override
				public void onError(Call call, Exception e, int i) {
					handler.sendEmptyMessage(EDIT_GROUP_NAME_ERROR);
				}
				@Override
				public void onResponse(String response, int i) {
					try {
						JSONObject jobject  = new JSONObject(response) ;
						int code = jobject.getInt("code") ;
						if(code == 0){
                            // On success, a broadcast is sent through Contsts before the delayed
                            // OK message is queued. This lets other screens learn that a group
                            // name changed.
                            Contsts.actionBroadcast(GroupManagerActivity.this,0,"com.longse.acesmart.changegroupname") ;
							handler.sendEmptyMessageDelayed(EDIT_GROUP_NAME_OK,1000);
						}else{
							Message m = new Message() ;
							m.what = EDIT_GROUP_NAME_FAILURE ;
							m.obj = jobject.getString("msg") ;
							handler.sendMessage(m) ;
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(EDIT_GROUP_NAME_ERROR);
					}
				}
			});
		}
	}

	/**
	 * Reloads the groups. The list is cleared and the adapter notified first, so stale rows
	 * disappear while the request runs.
	 */
	public void getGroupListAction(){
		if(groupList != null && adapter != null){
			groupList.clear();
			adapter.notifyDataSetChanged();
		}
		showProgressDialog();
		new HTTPClient(1,
				"http://server.example/vrp/friend/getFriendList",
				null,
				new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int i) {
				handler.sendEmptyMessage(GET_GROUP_LIST_ERROR);
			}
			@Override
			public void onResponse(String response, int i) {
				try {
					JSONObject jobject  = new JSONObject(response) ;
					int code = jobject.getInt("code") ;
					if(code == 0){
						// If "data" or "groups" is missing, the opt call returns null. The
						// exception that follows is caught below and reported as
						// GET_GROUP_LIST_ERROR.
						JSONObject data=jobject.optJSONObject("data");
						JSONArray  array=data.optJSONArray("groups");

						// The list is cleared and refilled in place, because an existing adapter
						// holds this same object. It is newly created only when null, which is
						// when no adapter exists yet.
						if(groupList == null){
							groupList = new ArrayList<FriendGroup>();
						}
						groupList.clear();
						for (int j = 0; j < array.length(); j++) {
							FriendGroup cate=FriendGroup.parse(array.getJSONObject(j));
							groupList.add(cate) ;
						}
						handler.sendEmptyMessage(GET_GROUP_LIST_OK);
					}else{
						handler.sendEmptyMessage(GET_GROUP_LIST_ERROR);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(GET_GROUP_LIST_ERROR);
				}
			}
		});
	}

	/**
	 * Sends the group's id as a string and logs the raw response. It uses the same code/msg
	 * handling as the other requests.
	 */
	private void deleteGroupPostAction(FriendGroup newItem){
		if(newItem != null){
			showProgressDialog();
			new HTTPClient("http://server.example/vrp/friendGroup/deleteFriendGroup",
					String.valueOf(newItem.getUrg_id()),
					new StringCallback() {
				@Override
				public void onError(Call call, Exception e, int i) {
					handler.sendEmptyMessage(DELETE_GROUP_NAME_ERROR);
				}

				@Override
				public void onResponse(String response, int i) {
					LogUtil.debugLog("deletegroup##" + response);
					try {
						JSONObject object = new JSONObject(response) ;
						int code = object.getInt("code") ;
						if(code == 0){
							handler.sendEmptyMessage(DELETE_GROUP_NAME_OK) ;
						}else{
							Message m = new Message() ;
							m.what = DELETE_GROUP_NAME_FAILURE ;
							m.obj = object.getString("msg") ;
							handler.sendMessage(m);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(DELETE_GROUP_NAME_ERROR);
					}
				}
			});
		}
	}
	
	/**
	 * Shows the activity's group list by reference rather than as a copy. It records renamed
	 * groups in editGroupList, with at most one entry per id, tracks the row that shows delete
	 * text, and can focus one row once when its name is empty.
	 */
	private  class GroupAdapter extends BaseAdapter{
		private Context context ;
		private List<FriendGroup> groupList;
		private	List<FriendGroup>editGroupList=new ArrayList<FriendGroup>();
		/**
		 * The constructor assigns this the same list object as groupList, so name lookups through
		 * it see the current names.
		 */
		private List<FriendGroup>editGroupList_backup=new ArrayList<FriendGroup>();
		private List<ViewHolder> viewHolderList = new ArrayList<GroupManagerActivity.ViewHolder>() ;
		private boolean groupNameEmpty = false ;
		public void setDelPos(int pos){
			deletePosition = pos ;
		}
		public void clearEditList(){
			editGroupList.clear() ;
		}
		/**
		 * If any edited group has an empty name, its row is focused, a toast is shown and null is
		 * returned. Otherwise the live edit list is returned, and the caller clears it after
		 * posting.
		 */
		public List<FriendGroup> geteditGroupList(){
			for (FriendGroup c:editGroupList) {
				if(TextUtils.isEmpty(c.getGroup_name())){
					emptyTips(String.valueOf(c.getUrg_id())) ;
					Toast.makeText(context, getResources().getString(R.string.group_name_is_empty), Toast.LENGTH_SHORT).show();
					return null;
				}
			}
			return editGroupList ;
		}
		/**
		 * Finds the first row whose id string matches. It sets the one-shot focus flags and
		 * refreshes, so getView focuses that row.
		 */
		private void emptyTips(String groupId){
			if(TextUtils.isEmpty(groupId)){
				return ;
			}
			for(int i=0;i<groupList.size();i++){
				FriendGroup c = groupList.get(i) ;
				if(String.valueOf(c.getUrg_id()).equals(groupId)){
					emptyText = true ;
					emptyPosition = i ;
					notifyDataSetChanged() ;
					break ;
				}
			}
		}
		
		public boolean groupNameIsEmpty(){
			return groupNameEmpty ;
		}
		
		public GroupAdapter(Context context ,List<FriendGroup> groupList ){
			this.context = context ;
			this.groupList = groupList ;
			this.editGroupList_backup=groupList;
		}
		
		@Override
		public int getCount() {
			return groupList == null? 0 :groupList.size();
		}
		
		@Override
		public Object getItem(int position) {
			return groupList == null? null : groupList.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if(groupList == null){
				return null ;
			}else{
				if(groupList.size() == 0){
					return null ;
				}
			}
			ViewHolder viewHolder = null ;
			if(convertView == null){
				viewHolder = new ViewHolder() ;
				convertView = View.inflate(context, R.layout.group_manager_list_item_layout, null);
				viewHolder.deleteImg = (ImageView) convertView.findViewById(R.id.delete) ;
				viewHolder.deleteText = (TextView) convertView.findViewById(R.id.delete_text) ;
				viewHolder.groupName = (EditText) convertView.findViewById(R.id.group_name) ;
				// One watcher is created per EditText and stays with that row view through
				// recycling.
				final MyTextWatcher mTextWatch = new MyTextWatcher(viewHolder.groupName) ;
				viewHolder.groupName.addTextChangedListener(mTextWatch) ;
				viewHolder.groupName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if(hasFocus){
							try {
								// The tag holds the position last bound to this field. Any failure
								// in the lookup is caught and only printed.
								int viewPosition = (Integer) v.getTag() ;
								FriendGroup c = groupList.get(viewPosition) ;
								// Group 0 cannot be renamed. Its field is disabled first, so that
								// the focus it loses can't come back to it, and the soft keyboard is toggled.
								if(c.getUrg_id() != 0) {
									v.setEnabled(true);
									v.requestFocus() ;
								}else{
									v.setEnabled(false);
									v.clearFocus();
									InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
									imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
				viewHolder.deleteImg.setOnClickListener(new OnClickListener() {	
					@Override
					public void onClick(View v) {
						int viewPosition = (Integer) v.getTag() ;
						FriendGroup c = groupList.get(viewPosition) ;
						// Group 0 only gets a toast. For other rows, tapping the same row again
						// hides its delete text and tapping another row moves it. With
						// deletePosition 2, a tap on row 2 gives -1 and a tap on row 4 gives 4.
						if(c.getUrg_id() == 0){
							Toast.makeText(context, 
									context.getResources().getString(R.string.default_group_delete), 
									Toast.LENGTH_SHORT).show();
						}else{
							if(deletePosition == viewPosition){
								deletePosition = -1 ;
							}else{
								deletePosition = viewPosition ;
							}
							notifyDataSetChanged() ;
						}
					}
				});
				viewHolder.deleteText.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int viewPosition = (Integer) v.getTag() ;
						// A new delete dialog is built for each tap, unless one is already
						// showing.
						if(deleteGroupDialog == null || !deleteGroupDialog.isShowing()){
							deleteGroupDialog = getDeleteDialog(viewPosition) ;
							deleteGroupDialog.show();
						}
					}
				});
				convertView.setTag(viewHolder) ;
				viewHolderList.add(viewHolder) ;
			}else{
				viewHolder = (ViewHolder) convertView.getTag() ;
			}
			// setText fires this row's watcher. The watcher records an edit only when the field
			// holds focus.
			viewHolder.groupName.setText(groupList.get(position).getGroup_name()) ;
			viewHolder.groupName.setTag(position) ;
			// The field is re-enabled on every bind, because the focus listener may have disabled
			// it while this view showed group 0.
			viewHolder.groupName.setEnabled(true) ;
			viewHolder.deleteImg.setTag(position) ;
			viewHolder.deleteText.setTag(position) ;
			
			// Focus is requested only once: the flags are reset straight after, so later rebinds
			// don't steal focus.
			if(emptyText && emptyPosition == position){
				viewHolder.groupName.requestFocus() ;
				emptyText = false ;
				emptyPosition = -1 ;
			}
			
			// Only the row at deletePosition shows its delete text. -1 hides it on every row.
			if(position == deletePosition){
				viewHolder.deleteText.setVisibility(View.VISIBLE) ;
			}else{
				viewHolder.deleteText.setVisibility(View.GONE) ;
			}
			
			return convertView;
		}
		
		/**
		 * Records user renames. isChanged is set when text is removed or inserted, and
		 * afterTextChanged adds the group to editGroupList only if the text is non-empty, the
		 * field is focused, its tag is set and the id isn't 0.
		 */
		private class MyTextWatcher implements TextWatcher{
			private boolean isChanged = false ;
			private View v ;
			private Integer tagPos ;
			public MyTextWatcher(View v){
				this.v = v ;
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				if(count > 0){
					isChanged = true ;
				}
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(count > 0){
					isChanged = true ;
				}
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				System.out.println("groupmanager##cates afterTextChanged s = "+s.toString());
				if(isChanged && (!TextUtils.isEmpty(s)) && v.isFocused()){
					tagPos = (Integer) v.getTag();
					if(tagPos != null){
						FriendGroup c = (FriendGroup) getItem(tagPos) ;
						if(c.getUrg_id() != 0){
							System.out.println("groupmanager##cates afterTextChanged before into add s = "+s.toString());
							// The new name is stored only if it differs from the stored name after
							// trimming. c is the list's own object, so the row data changes
							// directly.
							if(!editGroupList_backup.get(tagPos).getGroup_name().trim().equals(s.toString().trim())){
								c.setGroup_name(s.toString().trim()) ;
								System.out.println("groupmanager##cates afterTextChanged into add cname = "+s.toString()+" tagpos = "+tagPos);
								// Any earlier entry with the same id is replaced. Renaming group 7
								// twice leaves one entry holding the latest name.
								for(int i = 0 ;i < editGroupList.size();i++){
									FriendGroup ca = editGroupList.get(i) ;
									if(ca.getUrg_id() == c.getUrg_id()){
										editGroupList.remove(ca) ;
										break ;
									}
								}
								editGroupList.add(c) ;
							}
							groupNameEmpty=false;
							// isChanged is reset so the next callback needs a fresh insertion or
							// removal before it records again.
							isChanged = false ;
						}
					}
				}else{
					System.out.println("groupmanager##cates afterTextChanged return s = "+s.toString() +" isChanged = "+isChanged+" ##visFocuses="+v.isFocused());
				}
			}
		}
		
		// 是否显示分组删除文本
		private int deletePosition = -1 ;
		// 如果新分组名为空
		private boolean emptyText = false ;
		/**
		 * -1 means no row is waiting to be focused.
		 */
		private int emptyPosition = -1 ;
	}
	
	/**
	 * Holds one row's views. It is created once per inflated row and kept in that row's tag.
	 */
	private class ViewHolder{
		EditText groupName ;
		ImageView deleteImg ;
		TextView deleteText ;
	}

}
