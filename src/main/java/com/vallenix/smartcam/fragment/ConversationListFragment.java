/*
 * Keeps three pieces of shared state that the adapter reads: the conversation list, a map of
 * server profiles keyed by partner user name, and the set of names already asked for. refresh()
 * rebuilds the list from the IM client, redraws, and then sends one batched profile request for
 * the partners that are neither known nor already asked for. The reply comes back through
 * action(), is merged into the map, and the rows are redrawn again. Adapter rows are the
 * conversations shifted down by one, because row 0 is always the fixed event entry.
 */
package com.vallenix.smartcam.fragment;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.vallenix.smartcam.R;
import com.vallenix.smartcam.base.AceApplication;
import com.vallenix.smartcam.base.BaseFragment;
import com.vallenix.smartcam.base.Contsts;
import com.vallenix.smartcam.bean.ChatUserInfo;
import com.vallenix.smartcam.chatting.ChatActivity;
import com.vallenix.smartcam.chatting.utils.SortConvList;
import com.vallenix.smartcam.managers.ChatManager;
import com.vallenix.smartcam.ui.EventMessageListActivity;
import com.vallenix.smartcam.view.CircleImageView;
import com.vallenix.smartcam.view.TitleView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Messages tab of MainActivity. The first row is the alarm ("event") messages entry, which opens
 * EventMessageListActivity; the IM conversations follow, newest first, each opening ChatActivity.
 * The title's right text opens the friend list. Nicknames and avatars of the conversation partners
 * come from the app server (ChatManager.getUserListInfo, answered as GET_USER_LIST_ACTION, which
 * MainActivity forwards to action()). The list is rebuilt when shown, when an IM message arrives and
 * when the IM user signs in or out.
 */
public class ConversationListFragment extends BaseFragment {

	/**
	 * Serves twice: as the reply action handed to ChatManager.getUserListInfo, and as the action
	 * that action() matches to take in the profile answer.
	 */
	private static final String GET_USER_LIST_ACTION = "com.longse.acesmart.getuserlistinfo";

	private View rootView;
	private TitleView mTitleView;
	private ListView mListView;
	private ConversationAdapter adapter;
	/**
	 * Conversations in display order; adapter row n shows element n - 1.
	 */
	private final List<Conversation> conversations = new ArrayList<Conversation>();
	/** Server profiles of the conversation partners, by user name. */
	private final Map<String, ChatUserInfo> userInfos = new HashMap<String, ChatUserInfo>();
	/** User names already asked for, so a name the server does not know is not asked again. */
	private final Set<String> requested = new HashSet<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering lets the IM client call onEventMainThread(MessageEvent); onDestroy undoes
		// it, so no event reaches a destroyed fragment.
		JMessageClient.registerEventReceiver(this);
	}

	@Override
	public void onDestroy() {
		JMessageClient.unRegisterEventReceiver(this);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view is kept; on reuse it is taken out of its old parent first.
		if (rootView == null) {
			// Inflated without a parent because the view is kept across view re-creation; init()
			// therefore runs once, and the listeners and adapter are set only once.
			rootView = inflater.inflate(R.layout.conversation_list_fragment, null);
			init(rootView);
		} else if (rootView.getParent() != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		// Runs on every view creation, including reuse of the kept view, so the rows catch changes
		// made while the view was gone.
		refresh();
		return rootView;
	}

	private void init(View v) {
		mTitleView = (TitleView) v.findViewById(R.id.conversation_titleview);
		mListView = (ListView) v.findViewById(R.id.conversation_listview);
		mTitleView.setTitle(R.string.msg_fg_title);
		mTitleView.setTitleRightText(R.string.im_group);
		mTitleView.setLeftButtonVisibility(View.GONE);
		mTitleView.setRightTextOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The friend list needs the app account; without it a toast is shown and the login
				// screen opens instead.
				if (Contsts.isLogin) {
					Contsts.startFriendsListActivity(getActivity());
				} else {
					Toast.makeText(getActivity(), R.string.no_login_tips, Toast.LENGTH_SHORT).show();
					Contsts.startLoginActivity(getActivity());
				}
			}
		});
		adapter = new ConversationAdapter();
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The size check ignores a click on a row whose conversation a later refresh has
				// dropped.
				if (position == 0) {
					startActivity(new Intent(getActivity(), EventMessageListActivity.class));
				} else if (position - 1 < conversations.size()) {
					openConversation(conversations.get(position - 1));
				}
			}
		});
	}

	/**
	 * Starts ChatActivity with the extras FriendInfoActivity gives it.
	 */
	private void openConversation(Conversation conv) {
		String targetId = targetName(conv);
		// The same name keys userInfos, so the avatar is known only after the server has answered
		// for this partner.
		ChatUserInfo info = userInfos.get(targetId);
		Intent intent = new Intent(getActivity(), ChatActivity.class);
		intent.putExtra(AceApplication.CONV_TITLE, conv.getTitle());
		// Null while no profile has arrived for the partner.
		intent.putExtra("chatuserheadimg", info == null ? null : info.getUserImg());
		intent.putExtra(AceApplication.TARGET_ID, targetId);
		intent.putExtra(AceApplication.TARGET_APP_KEY, conv.getTargetAppKey());
		startActivity(intent);
	}

	private static String targetName(Conversation conv) {
		Object target = conv.getTargetInfo();
		// When the target is not a UserInfo, the conversation title is used as the name, and it
		// then also keys userInfos and the profile request.
		return target instanceof UserInfo ? ((UserInfo) target).getUserName() : conv.getTitle();
	}

	/**
	 * Reloads the conversations of the signed-in IM user (none when signed out) and asks the server
	 * for the partners it has no profile of yet.
	 */
	private void refresh() {
		// adapter stays null until onCreateView has run init(), so events and broadcasts that come
		// earlier change nothing.
		if (adapter == null) {
			return;
		}
		// Cleared first, so while the IM user is signed out only the event row remains.
		conversations.clear();
		if (AceApplication.jpushIsLogin) {
			List<Conversation> list = JMessageClient.getConversationList();
			if (list != null) {
				conversations.addAll(list);
			}
			// Sorted with SortConvList on every reload rather than shown in the IM client's own
			// order.
			Collections.sort(conversations, new SortConvList());
		}
		adapter.notifyDataSetChanged();

		List<String> names = new ArrayList<String>();
		for (Conversation conv : conversations) {
			String name = targetName(conv);
			// Example: partners a, b and c, with a profile held for a and b already asked for:
			// only c goes into the request. Empty names are skipped.
			if (!TextUtils.isEmpty(name) && !userInfos.containsKey(name) && !requested.contains(name)) {
				names.add(name);
			}
		}
		// Names are marked as asked only when a request is really sent, so while the app account
		// is logged out they stay open for a later refresh.
		if (!names.isEmpty() && Contsts.isLogin) {
			requested.addAll(names);
			ChatManager.getInstance().getUserListInfo(names, GET_USER_LIST_ACTION);
		}
	}

	/**
	 * An IM message arrived for the signed-in user.
	 */
	public void onEventMainThread(MessageEvent event) {
		refresh();
	}

	@Override
	public void onShow() {
		super.onShow();
		refresh();
	}

	@Override
	public void action(String action, Intent intent, BroadcastReceiver broadcastReceiver) {
		super.action(action, intent, broadcastReceiver);
		// The IM user has signed in, so its conversations can now be loaded.
		if ("com.longse.acesmart.jpushloginsuccess".equals(action)) {
			refresh();
		} else if ("com.longse.acesmart.logoutjpushaction".equals(action)) {
			// Sign-out drops all profiles and asked names, so the next IM user starts with empty
			// caches and all of its partners get requested.
			userInfos.clear();
			requested.clear();
			refresh();
		} else if (GET_USER_LIST_ACTION.equals(action) && intent != null) {
			// Each profile is stored under its user name and replaces an older one with the same
			// name; the rows are then redrawn with nicknames and avatars.
			if (intent.getIntExtra("com.longse.acesmartresultKey", -1) == 200) {
				Bundle b = intent.getBundleExtra("responseDatakey");
				// The answer list is a Serializable stored in the Bundle under the same key as the
				// Bundle itself.
				List<ChatUserInfo> list = b == null ? null : (List<ChatUserInfo>) b.getSerializable("responseDatakey");
				if (list != null) {
					for (ChatUserInfo info : list) {
						if (info != null && !TextUtils.isEmpty(info.getUserName())) {
							userInfos.put(info.getUserName(), info);
						}
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			} else {
				// Failed: the names may be asked for again on the next refresh.
				requested.clear();
			}
		}
	}

	@Override
	public boolean childScroll(MotionEvent event) {
		if (mListView != null) {
			// The answer is the list view's own interception test for this event; it is false when
			// there is no list yet.
			return mListView.onInterceptTouchEvent(event);
		}
		return false;
	}

	private class ConversationAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One row more than there are conversations, for the event entry at position 0.
			return conversations.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			// Row 0 has no conversation behind it.
			return position == 0 ? null : conversations.get(position - 1);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.conversation_list_item, null);
				holder = new ViewHolder();
				holder.icon = (CircleImageView) convertView.findViewById(R.id.conversation_icon);
				holder.title = (TextView) convertView.findViewById(R.id.conversation_title);
				holder.lastMsg = (TextView) convertView.findViewById(R.id.conversation_last_msg);
				holder.time = (TextView) convertView.findViewById(R.id.conversation_time);
				holder.unread = (TextView) convertView.findViewById(R.id.conversation_unread);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A recycled row may still be loading the avatar of its previous conversation;
			// cancelling keeps that image from landing on this row.
			ImageLoader.getInstance().cancelDisplayTask(holder.icon);
			if (position == 0) {
				// The event row sets every field, because a recycled view may still carry a
				// conversation's text, time and badge.
				holder.icon.setImageResource(R.drawable.icon_thing_ing_3x);
				holder.title.setText(R.string.event_msg);
				holder.lastMsg.setText(R.string.conversation_event_msg_desc);
				holder.time.setText("");
				holder.unread.setVisibility(View.GONE);
				return convertView;
			}
			Conversation conv = conversations.get(position - 1);
			String name = targetName(conv);
			ChatUserInfo info = userInfos.get(name);
			// Uses the server nickname when one is present and not empty, and otherwise the IM
			// conversation title.
			String title = info != null && !TextUtils.isEmpty(info.getNickName()) ? info.getNickName() : conv.getTitle();
			holder.title.setText(title);

			// The default head is set first, so a recycled row never keeps another partner's
			// avatar when this partner has no image.
			holder.icon.setImageResource(R.drawable.jmui_head_icon);
			if (info != null && !TextUtils.isEmpty(info.getUserImg())) {
				// userImg is a server path that is appended to a fixed host.
				ImageLoader.getInstance().displayImage("http://www.camserver.example" + info.getUserImg(), holder.icon);
			}

			Message last = conv.getLatestMessage();
			if (last != null) {
				MessageContent content = last.getContent();
				// Only text messages show their text; any other content type shows an empty line.
				holder.lastMsg.setText(content instanceof TextContent ? ((TextContent) content).getText() : "");
				holder.time.setText(formatTime(last.getCreateTime()));
			} else {
				holder.lastMsg.setText("");
				holder.time.setText("");
			}
			int unread = conv.getUnReadMsgCnt();
			if (unread > 0) {
				holder.unread.setVisibility(View.VISIBLE);
				// Counts above 99 are capped: 150 unread shows "99+", while 7 shows "7".
				holder.unread.setText(unread > 99 ? "99+" : String.valueOf(unread));
			} else {
				holder.unread.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	/**
	 * "HH:mm" for a time of today, "MM-dd" for an earlier day of this year, "yyyy-MM-dd" otherwise.
	 */
	private static String formatTime(long time) {
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(time);
		String pattern;
		// The year is compared first: a message from the same day-of-year in another year has an
		// equal DAY_OF_YEAR and would otherwise show only its time.
		if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
			pattern = "yyyy-MM-dd";
		} else if (now.get(Calendar.DAY_OF_YEAR) != then.get(Calendar.DAY_OF_YEAR)) {
			pattern = "MM-dd";
		} else {
			pattern = "HH:mm";
		}
		// Both Calendar.getInstance and SimpleDateFormat use the default time zone, so "today" is
		// judged in local time.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(then.getTime());
	}

	private static class ViewHolder {
		CircleImageView icon;
		TextView title;
		TextView lastMsg;
		TextView time;
		TextView unread;
	}
}
