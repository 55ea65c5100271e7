/*
 * Tests the messages tab: conversation order and names, a chat that sends text, a device and a
 * friend's card, a received device share that binds once, and the alarm list with paging, refresh,
 * detail view and deletes. Each test signs in through login, which clears the app's IM login flag
 * and resets StandIn before launching, and then walks from activity to activity with App.next and
 * until. Messages are delivered and read back through StandIn, and tests that change a cloud
 * answer through App.cloud().getState() put it back afterwards. The helpers read rows by building
 * adapter views directly and drive the pull-to-refresh list with raw touch events.
 */
package com.vallenix.smartcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.vallenix.smartcam.base.AceApplication;
import com.vallenix.smartcam.base.Contsts;
import com.vallenix.smartcam.chatting.ChatActivity;
import com.vallenix.smartcam.chatting.FriendInfoActivity;
import com.vallenix.smartcam.fragment.ConversationListFragment;
import com.vallenix.smartcam.ui.ChooseDevice2ShareActivity;
import com.vallenix.smartcam.ui.ChooseFriendActivity;
import com.vallenix.smartcam.ui.EventDetailActivity;
import com.vallenix.smartcam.ui.EventMessageListActivity;
import com.vallenix.smartcam.ui.FriendsListActivity;
import com.vallenix.smartcam.ui.LoginActivity;
import com.vallenix.smartcam.ui.MainActivity;
import com.vallenix.smartcam.view.DynamicListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.jpush.im.android.api.StandIn;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.model.Message;

/** Messages tab: conversations, chat, alarm messages. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	static final String ALICE = "alice@example.com";
	static final String BOB = "bob@example.com";

	/** A new app process signs in as email through LoginActivity (visitor "+" button); the IM sign-in happens inside. */
	static MainActivity login(String email, String password) {
		App.cloud();
		AceApplication.jpushIsLogin = false; // a new process: the IM client is not signed in
		StandIn.reset();
		// until follows the started activities up to MainActivity, so any screens the app shows
		// first are passed over.
		Activity main = until(MainActivity.class, App.launch());
		// For a signed-out user, issue opens LoginActivity, as the assert checks.
		main.findViewById(R.id.issue).performClick();
		Activity login = App.next(3000);
		assertTrue(String.valueOf(login), login instanceof LoginActivity);
		((EditText) login.findViewById(R.id.login_account)).setText(email);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_bt).performClick();
		// After sign-in the app may start other activities before it is back on MainActivity, and
		// until follows them.
		Activity after = until(MainActivity.class, login);
		App.idle(300);
		assertTrue(String.valueOf(after), after instanceof MainActivity);
		// Both the app's login flag and the IM login flag must be set, the second one by the IM
		// sign-in during login.
		assertTrue(Contsts.isLogin);
		assertTrue(AceApplication.jpushIsLogin);
		return (MainActivity) after;
	}

	/** Brings up the activities the app starts until one of class cls. */
	static Activity until(Class<?> cls, Activity current) {
		// Waits up to 5000 ms for each next activity and stops at the first one that is an
		// instance of cls. If nothing more starts, it returns the last activity reached, so
		// callers check the type themselves.
		while (!cls.isInstance(current)) {
			Activity next = App.next(5000);
			if (next == null) {
				return current;
			}
			current = next;
		}
		return current;
	}

	/** The other user accepted my invitation: the app tells the cloud (BaseActivity → addFriend). */
	static void befriend(String other, String me) {
		// Reports an accepted invitation (flag true, empty string), then idles 800 ms so the app
		// can register the friend with the cloud.
		StandIn.answerInvitation(other, me, true, "");
		App.idle(800);
	}

	static ListView messagesTab(MainActivity main) {
		// The third indicator selects page 2, whose ConversationListFragment comes from the pager
		// adapter. Its getView is non-null only if getItem returns the fragment already attached.
		main.findViewById(R.id.id_indicator_three).performClick();
		App.idle(300);
		ViewPager pager = (ViewPager) main.findViewById(R.id.id_viewpager);
		ConversationListFragment f = (ConversationListFragment) ((MainActivity.PostFragmentPagerAdapter) pager.getAdapter()).getItem(2);
		return (ListView) f.getView().findViewById(R.id.conversation_listview);
	}

	static String rowText(ListView list, int position, int id) {
		// Builds the row view fresh from the adapter, so the text reflects the adapter's data at
		// that position.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static void clickRow(ListView list, int position) {
		ListAdapter a = list.getAdapter();
		// Passes the built view, the position and the adapter's id, as a tap would report them.
		list.performItemClick(a.getView(position, null, list), position, a.getItemId(position));
	}

	/** The friend list's friend `name` (FriendsAdapter row tap → FriendInfoActivity). */
	static Activity openFriend(Activity friends, String name) {
		ExpandableListView list = (ExpandableListView) friends.findViewById(R.id.friends);
		ExpandableListAdapter a = list.getExpandableListAdapter();
		// Scans every child of every group for a friend_name equal to name, clicks the first match
		// and returns the activity it starts; if nothing matches, the test fails with a dump of
		// the list.
		for (int g = 0; g < a.getGroupCount(); g++) {
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				View row = a.getChildView(g, c, false, null, list);
				if (name.equals(((TextView) row.findViewById(R.id.friend_name)).getText().toString())) {
					row.performClick();
					return App.next(2000);
				}
			}
		}
		throw new AssertionError("no friend " + name + " in " + App.dump(list));
	}

	static Activity friendsList(MainActivity main) {
		ListView tab = messagesTab(main);
		// The fragment's title bar shares a parent with the list, so title_right is looked up from
		// there.
		View fragmentRoot = (View) tab.getParent();
		fragmentRoot.findViewById(R.id.title_right).performClick();
		Activity friends = App.next(2000);
		assertTrue(String.valueOf(friends), friends instanceof FriendsListActivity);
		// 800 ms for the friend list to load.
		App.idle(800);
		return friends;
	}

	/** Brings a picker's result back to the activity that asked for it (Robolectric does not). */
	static void returnResult(Activity asker, Activity picker) {
		// The picker must already have finished itself; its result is then passed to asker as
		// onActivityResult would receive it.
		assertTrue(picker.isFinishing());
		shadowOf(asker).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		App.idle(300);
	}

	// ------------------------------------------------------------------ conversation list

	@Test
	public void conversationsNewestFirstWithNicknames() throws Exception {
		MainActivity main = login(ALICE, "alice123");
		StandIn.deliverText(BOB, ALICE, "hi from bob");
		// The 5 ms sleep gives the two messages different times, so newest-first order is decided.
		Thread.sleep(5);
		StandIn.deliverText("dave@example.com", ALICE, "hi from dave");
		App.idle(800);
		ListView list = messagesTab(main);
		App.idle(800);
		assertEquals(3, list.getAdapter().getCount()); // event-message row + 2 chats
		// Row 0 is the event-message row, so the later of the two senders is at row 1.
		assertEquals("dave@example.com", rowText(list, 1, R.id.conversation_title));
		assertEquals("Bob", rowText(list, 2, R.id.conversation_title)); // nickname from the cloud
		Thread.sleep(5);
		StandIn.deliverText(BOB, ALICE, "again");
		App.idle(500);
		// A new message from BOB moves his conversation back to row 1, with that text as the last
		// message.
		assertEquals("Bob", rowText(list, 1, R.id.conversation_title));
		assertEquals("again", rowText(list, 1, R.id.conversation_last_msg));
	}

	// ------------------------------------------------------------------ chat

	@Test
	public void chatWithFriendSendsTextsDeviceAndCard() {
		MainActivity main = login(ALICE, "alice123");
		// Befriending first puts BOB into the friend list opened below.
		befriend(BOB, ALICE);
		Activity friends = friendsList(main);
		Activity info = openFriend(friends, "Bob");
		assertTrue(String.valueOf(info), info instanceof FriendInfoActivity);
		info.findViewById(R.id.friend_send_msg_btn).performClick();
		Activity chat = App.next(2000);
		assertTrue(String.valueOf(chat), chat instanceof ChatActivity);
		ListView msgs = (ListView) chat.findViewById(R.id.chat_list);

		((EditText) chat.findViewById(R.id.chat_input)).setText("hello bob");
		chat.findViewById(R.id.chat_send).performClick();
		App.idle(300);
		assertEquals(1, msgs.getAdapter().getCount());
		assertEquals("hello bob", rowText(msgs, 0, R.id.chat_item_text));
		// StandIn.messages(BOB, ALICE) is the conversation as the IM side stores it, and its first
		// entry is the text just sent.
		assertEquals("hello bob", ((TextContent) StandIn.messages(BOB, ALICE).get(0).getContent()).getText());

		// An incoming text appears as the second chat row.
		StandIn.deliverText(BOB, ALICE, "hi alice");
		App.idle(300);
		assertEquals(2, msgs.getAdapter().getCount());
		assertEquals("hi alice", rowText(msgs, 1, R.id.chat_item_text));

		// a device: ChooseDevice2ShareActivity → pick one → confirm (2316)
		chat.findViewById(R.id.chat_share_device).performClick();
		Activity pick = App.next(2000);
		assertTrue(String.valueOf(pick), pick instanceof ChooseDevice2ShareActivity);
		App.idle(1000);
		clickFirstChild((ExpandableListView) pick.findViewById(R.id.friends));
		pick.findViewById(R.id.title_right).performClick();
		// Once the result is back, the chat sends the device as a custom message, so the last
		// stored message must carry devshare and the device id.
		returnResult(chat, pick);
		List<Message> bobs = StandIn.messages(BOB, ALICE);
		Message dev = bobs.get(bobs.size() - 1);
		assertEquals("devshare", dev.getContent().getStringExtra("custom_msg_key"));
		assertTrue(dev.getContent().getStringExtra("device_id").startsWith("VRCAM"));

		// a friend's card: ChooseFriendActivity → pick Bob → confirm (2317)
		chat.findViewById(R.id.chat_send_card).performClick();
		Activity cards = App.next(2000);
		assertTrue(String.valueOf(cards), cards instanceof ChooseFriendActivity);
		App.idle(1000);
		clickFirstChild((ExpandableListView) cards.findViewById(R.id.friends));
		cards.findViewById(R.id.title_right).performClick();
		returnResult(chat, cards);
		bobs = StandIn.messages(BOB, ALICE);
		Message card = bobs.get(bobs.size() - 1);
		assertEquals("business_card", card.getContent().getStringExtra("custom_msg_key"));
		assertEquals(BOB, card.getContent().getStringExtra("user_name"));
		// Two texts, the device and the card make four rows in the chat.
		assertEquals(4, msgs.getAdapter().getCount());
	}

	static void clickFirstChild(ExpandableListView list) {
		// Clicks the first child of the first group that has any children; an empty picker fails
		// the test with a dump of the list.
		ExpandableListAdapter a = list.getExpandableListAdapter();
		for (int g = 0; g < a.getGroupCount(); g++) {
			if (a.getChildrenCount(g) > 0) {
				a.getChildView(g, 0, false, null, list).performClick();
				return;
			}
		}
		throw new AssertionError("empty picker: " + App.dump(list));
	}

	/** Bob's chat with Alice (messages tab → conversation): a received device share binds on tap, once. */
	@Test
	public void receivedDeviceShareBindsOnce() {
		// Drops the camera's existing shares so the first bind below can succeed, and the same
		// call at the end puts the cloud back.
		App.cloud().getState().dropShares("VRCAM000000001");
		MainActivity main = login(BOB, "bob12345");
		// A text message whose extras mark it as a device share, carrying the camera's id, name
		// and local login, delivered from ALICE to BOB.
		TextContent share = new TextContent("shared a device");
		Map<String, String> extras = new HashMap<>();
		extras.put("custom_msg_key", "devshare");
		extras.put("device_id", "VRCAM000000001");
		extras.put("device_name", "Front door");
		extras.put("local_user", "admin");
		extras.put("local_pwd", "123456");
		share.setExtras(extras);
		StandIn.deliver(ALICE, BOB, share);
		App.idle(500);
		ListView tab = messagesTab(main);
		// Row 1 is the conversation with ALICE, because row 0 is the event-message row.
		clickRow(tab, 1);
		Activity chat = App.next(2000);
		assertTrue(String.valueOf(chat), chat instanceof ChatActivity);
		ListView msgs = (ListView) chat.findViewById(R.id.chat_list);
		// Tapping the share binds the camera, and bind_ok confirms it.
		clickRow(msgs, 0);
		App.idle(1500);
		assertEquals(chat.getString(R.string.bind_ok), ShadowToast.getTextOfLatestToast());
		clickRow(msgs, 0); // already shared with me: the cloud refuses
		App.idle(1500);
		// For the second tap, the only check is that the toast differs from bind_ok.
		assertTrue(!chat.getString(R.string.bind_ok).equals(ShadowToast.getTextOfLatestToast()));
		App.cloud().getState().dropShares("VRCAM000000001");
	}

	// ------------------------------------------------------------------ alarm messages

	@Test
	public void alarmMessagesPagesEditDeleteAndDetail() {
		MainActivity main = login(ALICE, "alice123");
		// Row 0 of the tab opens the alarm messages.
		clickRow(messagesTab(main), 0);
		Activity ev = App.next(2000);
		assertTrue(String.valueOf(ev), ev instanceof EventMessageListActivity);
		App.idle(1000);
		DynamicListView list = (DynamicListView) ev.findViewById(R.id.listview);
		// The list carries header and footer views, so row reads go through the wrapped adapter
		// while footer and headerText use the outer one.
		HeaderViewListAdapter all = (HeaderViewListAdapter) list.getAdapter();
		ListAdapter rows = all.getWrappedAdapter();
		assertEquals(10, rows.getCount()); // first page, newest first
		assertEquals("Front door", rowText(rows, list, 0, R.id.name));

		footer(list).performClick(); // load more
		App.idle(1000);
		// Load more adds the remaining two rows, 12 in all, and the footer then shows
		// start_list_more.
		assertEquals(12, rows.getCount());
		assertEquals(ev.getString(R.string.start_list_more), footerText(list));

		pull(list); // pull to refresh: the first page again, and the indicator ends
		App.idle(1000);
		assertEquals(10, rows.getCount());
		// An empty header text means the refresh indicator has ended.
		assertEquals("", headerText(list));

		// a row opens the detail: picture, device name and time
		rows.getView(0, null, list).findViewById(R.id.group_content).performClick();
		Activity detail = App.next(2000);
		assertTrue(String.valueOf(detail), detail instanceof EventDetailActivity);
		assertEquals("Front door", ((TextView) detail.findViewById(R.id.name)).getText().toString());
		assertTrue(((TextView) detail.findViewById(R.id.time)).getText().length() > 0);

		// edit mode: select all, delete
		ev.findViewById(R.id.title_right).performClick();
		assertEquals(View.VISIBLE, ev.findViewById(R.id.del_menu).getVisibility());
		// cancel toggles select-all, and once everything is selected it reads not_check_all.
		ev.findViewById(R.id.cancel).performClick();
		assertEquals(ev.getString(R.string.not_check_all), ((TextView) ev.findViewById(R.id.cancel)).getText().toString());
		ev.findViewById(R.id.del).performClick();
		// After the refresh, ten rows are loaded and all of them are selected; once they are
		// deleted, the list holds the two the cloud still has.
		App.idle(4000);
		assertEquals(2, rows.getCount());

		// swipe menu: delete one after confirming
		rows.getView(0, null, list).findViewById(R.id.del_text).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.complete).performClick();
		App.idle(1500);
		assertEquals(1, rows.getCount());

		// a failed fetch also ends the refresh indicator
		App.cloud().getState().answer("/vrp/device/checkDeviceAlarmMessage", "{\"code\":1,\"msg\":\"busy\"}");
		try {
			pull(list);
			App.idle(1000);
			// The header is empty again and the single row is kept.
			assertEquals("", headerText(list));
			assertEquals(1, rows.getCount());
		} finally {
			App.cloud().getState().answer("/vrp/device/checkDeviceAlarmMessage", null);
		}
	}

	static String rowText(ListAdapter a, ListView list, int position, int id) {
		// Same as the other rowText, but it reads from the adapter passed in, such as a wrapped
		// one, while list only serves as the parent.
		return ((TextView) a.getView(position, null, list).findViewById(id)).getText().toString();
	}

	static View footer(DynamicListView list) {
		// The footer is the outer adapter's last position, and its first child is the clickable
		// load-more area.
		ListAdapter a = list.getAdapter();
		return ((ViewGroup) a.getView(a.getCount() - 1, null, list)).getChildAt(0);
	}

	static String footerText(DynamicListView list) {
		// Child 1 of the load-more area holds its text.
		return ((TextView) ((ViewGroup) footer(list)).getChildAt(1)).getText().toString();
	}

	static String headerText(DynamicListView list) {
		// Position 0 of the outer adapter is the header, and its child 1 holds the refresh text.
		return ((TextView) ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(1)).getText().toString();
	}

	/** A finger pulls the list down from its top and lets go. */
	static void pull(DynamicListView list) {
		// Feeds a press at y 10, moves to 200 and then 600, and lifts at 600 over 150 ms, straight
		// to onTouchEvent. For a refresh to start, the 590-pixel drag has to exceed the list's
		// pull threshold.
		long t = android.os.SystemClock.uptimeMillis();
		list.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.onTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, 100, 200, 0));
		list.onTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_MOVE, 100, 600, 0));
		list.onTouchEvent(android.view.MotionEvent.obtain(t, t + 150, android.view.MotionEvent.ACTION_UP, 100, 600, 0));
	}
}
