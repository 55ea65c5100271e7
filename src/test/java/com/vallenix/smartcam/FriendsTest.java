/*
 * Tests the friend features: the friend list and a friend's profile with deletion, user search and
 * a friend request with a note, adding a friend from a business-card QR image, received requests
 * on the verification screen, and friend groups. Logging in, befriending and opening the friend
 * list come from MessagesTest, while StandIn sends and answers invitations for the other accounts
 * and reports their friends and messages, so a test can check what reached the other side. The
 * friend list is read by building group and child views from its expandable adapter, and row()
 * lays out a ListView so its on-screen rows exist and can take focus.
 */
package com.vallenix.smartcam;

import static com.vallenix.smartcam.MessagesTest.ALICE;
import static com.vallenix.smartcam.MessagesTest.BOB;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.vallenix.smartcam.bean.ChatUserInfo;
import com.vallenix.smartcam.chatting.FriendInfoActivity;
import com.vallenix.smartcam.ui.AddFriendActivity;
import com.vallenix.smartcam.ui.AddFriendRemarkActivity;
import com.vallenix.smartcam.ui.FriendsListActivity;
import com.vallenix.smartcam.ui.GroupManagerActivity;
import com.vallenix.smartcam.ui.MainActivity;
import com.vallenix.smartcam.ui.QRActivity;
import com.vallenix.smartcam.ui.VerificationActivity;
import com.vallenix.smartcam.utils.qr.CreateQRCode;
import com.vallenix.smartcam.view.DynamicListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import cn.jpush.im.android.api.StandIn;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.model.Message;

/** Friends: friend list, profile, search, requests, groups. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

	/**
	 * Builds each group header with getGroupView, passing null for both the recycled view and the
	 * parent, and reads the names in adapter order.
	 */
	static List<String> groupNames(Activity friends) {
		ExpandableListAdapter a = ((ExpandableListView) friends.findViewById(R.id.friends)).getExpandableListAdapter();
		List<String> out = new ArrayList<>();
		for (int g = 0; g < a.getGroupCount(); g++) {
			View v = a.getGroupView(g, false, null, null);
			out.add(((TextView) v.findViewById(R.id.group_name)).getText().toString());
		}
		return out;
	}

	/**
	 * Flattens the children of all groups in group order, so a friend placed in two groups would
	 * be listed twice.
	 */
	static List<String> friendNames(Activity friends) {
		ExpandableListView list = (ExpandableListView) friends.findViewById(R.id.friends);
		ExpandableListAdapter a = list.getExpandableListAdapter();
		List<String> out = new ArrayList<>();
		for (int g = 0; g < a.getGroupCount(); g++) {
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				out.add(((TextView) a.getChildView(g, c, false, null, list).findViewById(R.id.friend_name)).getText().toString());
			}
		}
		return out;
	}

	/** Friend list "add" → QRActivity mode 2 (the card scanner). */
	static QRActivity scanner(Activity friends) {
		friends.findViewById(R.id.add_friend).performClick();
		Activity qr = App.next(2000);
		// The assertion names the screen that actually came up before the cast is attempted.
		assertTrue(String.valueOf(qr), qr instanceof QRActivity);
		return (QRActivity) qr;
	}

	// ------------------------------------------------------------------ friend list and profile

	@Test
	public void friendListProfileAndDeleteFriend() {
		MainActivity main = MessagesTest.login(ALICE, "alice123");
		// The second account becomes a friend first, so it is listed under the first group.
		MessagesTest.befriend(BOB, ALICE);
		Activity friends = MessagesTest.friendsList(main);
		// startsWith lets the header carry more text after "My friends".
		assertTrue(groupNames(friends).toString(), groupNames(friends).get(0).startsWith("My friends"));
		assertTrue(friendNames(friends).contains("Bob"));

		Activity info = MessagesTest.openFriend(friends, "Bob");
		assertTrue(String.valueOf(info), info instanceof FriendInfoActivity);
		assertEquals("Bob", ((TextView) info.findViewById(R.id.note_name_tv)).getText().toString());
		assertEquals(BOB, ((TextView) info.findViewById(R.id.signature_tv)).getText().toString());
		// Deleting the friend finishes the profile, removes the friendship on the StandIn side and
		// makes the list fetch again without the friend.
		info.findViewById(R.id.delete_friend_btn).performClick();
		App.idle(1500);
		assertTrue(info.isFinishing());
		assertFalse(StandIn.friends(ALICE).contains(BOB));
		assertFalse(friendNames(friends).contains("Bob")); // the list fetched again
	}

	// ------------------------------------------------------------------ search, friend requests, add by card QR

	@Test
	public void searchUsersAndSendRequestWithNote() {
		MainActivity main = MessagesTest.login(ALICE, "alice123");
		Activity friends = MessagesTest.friendsList(main);
		QRActivity qr = scanner(friends);
		View titleRight = qr.findViewById(R.id.title_right);
		((ViewGroup) titleRight.getParent()).getChildAt(1).performClick(); // the title's icon
		Activity add = App.next(2000);
		assertTrue(String.valueOf(add), add instanceof AddFriendActivity);

		((EditText) add.findViewById(R.id.newfriend_account)).setText("example.com");
		// Searching for "example.com" matches the test accounts' e-mail domain; the logged-in
		// account must never be among the results.
		add.findViewById(R.id.title_right).performClick();
		App.idle(1000);
		DynamicListView results = (DynamicListView) add.findViewById(R.id.search_result);
		ListAdapter rows = ((HeaderViewListAdapter) results.getAdapter()).getWrappedAdapter();
		int found = rows.getCount();
		int bob = -1;
		// While checking every result, bob keeps the position of the last row that is the second
		// account, or stays -1.
		for (int i = 0; i < found; i++) {
			String user = ((ChatUserInfo) rows.getItem(i)).getUserName();
			assertFalse("not myself", ALICE.equals(user));
			bob = BOB.equals(user) ? i : bob;
		}
		assertTrue(bob >= 0);
		// The footer asks for the next page; with none left, the row count stays the same and a
		// toast says no friend was found.
		MessagesTest.footer(results).performClick(); // the next page: none
		App.idle(1000);
		assertEquals(found, rows.getCount());
		assertEquals(add.getString(R.string.no_friend), ShadowToast.getTextOfLatestToast());

		// The list position is bob + 1 because the list's header occupies position 0, while the id
		// argument is the data index bob.
		results.performItemClick(rows.getView(bob, null, results), bob + 1, bob);
		Activity remark = App.next(2000);
		assertTrue(String.valueOf(remark), remark instanceof AddFriendRemarkActivity);
		EditText note = (EditText) remark.findViewById(R.id.check_message);
		note.setText("0123456789012345678901234567890"); // 31 characters: refused
		remark.findViewById(R.id.title_right).performClick();
		App.idle(500);
		// A note that is too long keeps the remark screen open.
		assertFalse(remark.isFinishing());
		note.setText("It is Alice, from the garden");
		remark.findViewById(R.id.title_right).performClick();
		App.idle(800);
		// A note within the limit sends the request and finishes the screen with the "sent" toast.
		assertTrue(remark.isFinishing());
		assertEquals(remark.getString(R.string.send_add_friend_ver), ShadowToast.getTextOfLatestToast());
	}

	/** A business card (the JSON MyBusinessCardActivity puts in its QR) picked from the gallery on the scanner. */
	@Test
	public void addFriendByCardQr() throws Exception {
		MainActivity main = MessagesTest.login(ALICE, "alice123");
		QRActivity qr = scanner(MessagesTest.friendsList(main));
		// A nanosecond-based file name in the cache directory keeps runs from reusing an earlier
		// card.
		File f = new File(App.context().getCacheDir(), "card" + System.nanoTime() + ".png");
		// The card JSON holds the second account's username and an empty head_img, drawn as a
		// 400-pixel QR bitmap and saved as PNG for the gallery pick.
		Bitmap b = CreateQRCode.encodeAsBitmap("{\"username\":\"" + BOB + "\",\"head_img\":\"\"}", 400);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		qr.findViewById(R.id.to_img).performClick();
		// to_img starts the picker for a result; that record supplies the request intent, and the
		// next line pops the same start from the plain queue so App.next returns the remark
		// screen.
		Intent pick = shadowOf(qr).getNextStartedActivityForResult().intent;
		shadowOf(qr).getNextStartedActivity(); // the gallery is no screen of the app
		// RESULT_OK with the file's URI makes the scanner decode the image and go to the remark
		// screen for the user in the card.
		shadowOf(qr).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		Activity remark = App.next(4000);
		assertTrue(String.valueOf(remark), remark instanceof AddFriendRemarkActivity);
		remark.findViewById(R.id.title_right).performClick();
		App.idle(800);
		assertEquals(remark.getString(R.string.send_add_friend_ver), ShadowToast.getTextOfLatestToast());
	}

	// ------------------------------------------------------------------ received friend requests

	@Test
	public void friendRequestsReceivedAcceptAndDelete() {
		MainActivity main = MessagesTest.login(ALICE, "alice123");
		// Two requests from two accounts give the verification screen two rows.
		StandIn.sendInvitation("dave@example.com", ALICE, "dave here");
		StandIn.sendInvitation(BOB, ALICE, "bob here");
		App.idle(800);
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// The first notification's content intent is started directly below as a tap on it would
		// be, and reused to open the screen again later.
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertNotNull(n.contentIntent);
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		Activity ver = App.start(tap);
		assertTrue(String.valueOf(ver), ver instanceof VerificationActivity);
		App.idle(1000);
		ListView list = (ListView) ver.findViewById(R.id.check_list);
		ListAdapter rows = list.getAdapter();
		assertEquals(2, rows.getCount());
		int bob = -1;
		int dave = -1;
		for (int i = 0; i < rows.getCount(); i++) {
			String name = MessagesTest.rowText(rows, list, i, R.id.name);
			// The second account's row is found by e-mail or by display name; any other row is
			// taken as the first sender's.
			if (name.contains(BOB) || name.contains("Bob")) {
				bob = i;
			} else {
				dave = i;
			}
		}
		assertTrue(bob >= 0 && dave >= 0);

		// Accepting makes the two friends and sends the check_ok_tips text as the newest message
		// to the second account.
		rows.getView(bob, null, list).findViewById(R.id.accepted).performClick();
		App.idle(1000);
		assertTrue(StandIn.friends(BOB).contains(ALICE));
		List<Message> toBob = StandIn.messages(BOB, ALICE);
		assertEquals(ver.getString(R.string.check_ok_tips), ((TextContent) toBob.get(toBob.size() - 1).getContent()).getText());

		// Deleting a request asks for confirmation through complete; afterwards the adapter holds
		// one row.
		rows.getView(dave, null, list).findViewById(R.id.del_text).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.complete).performClick();
		App.idle(1000);
		assertEquals(1, rows.getCount());

		// stored: the screen opened again shows Bob's request as accepted
		ver.finish();
		// The same intent opens a new screen, which still lists one row, showing the deletion and
		// the acceptance were stored.
		Activity again = App.start(tap);
		App.idle(1000);
		ListView list2 = (ListView) again.findViewById(R.id.check_list);
		assertEquals(1, list2.getAdapter().getCount());
		// Alice's friend list shows Bob (the cloud knows the friendship from both sides)
		assertTrue(friendNames(MessagesTest.friendsList(main)).contains("Bob"));

		// Dave declines Alice's request, then asks twice himself: one declined row and one request row
		StandIn.answerInvitation("dave@example.com", ALICE, false, "");
		// After the first sender's refusal, two more requests come from that sender.
		StandIn.sendInvitation("dave@example.com", ALICE, "dave again");
		StandIn.sendInvitation("dave@example.com", ALICE, "dave once more");
		App.idle(800);
		again.finish();
		Activity third = App.start(tap);
		App.idle(1000);
		ListView list3 = (ListView) third.findViewById(R.id.check_list);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list3.getAdapter().getCount(); i++) {
			texts.add(MessagesTest.rowText(list3.getAdapter(), list3, i, R.id.check_text));
		}
		// Three rows in all; among them must be the declined text (no_request formatted with an
		// empty argument) and the newest request's message.
		assertEquals(3, texts.size());
		assertTrue(texts.toString(), texts.contains(third.getString(R.string.no_request, "")));
		assertTrue(texts.toString(), texts.contains("dave once more"));
	}

	// ------------------------------------------------------------------ friend groups

	@Test
	public void friendGroupsAddRenameDelete() {
		MainActivity main = MessagesTest.login(ALICE, "alice123");
		Activity friends = MessagesTest.friendsList(main);
		ExpandableListView fl = (ExpandableListView) friends.findViewById(R.id.friends);
		// The long-click listener is called directly for position 0 with a null view; it shows a
		// dialog whose group_manager entry opens the group manager.
		fl.getOnItemLongClickListener().onItemLongClick(fl, null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.group_manager).performClick();
		Activity gm = App.next(2000);
		assertTrue(String.valueOf(gm), gm instanceof GroupManagerActivity);
		ListView groups = (ListView) gm.findViewById(R.id.listview);
		int before = groups.getAdapter().getCount();

		// The suffix is the nanosecond clock modulo 100000, so repeated runs mostly add a group
		// with a new name.
		String name = "Family" + System.nanoTime() % 100000;
		gm.findViewById(R.id.add_new_group).performClick();
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.dialog_edt)).setText(name);
		d.findViewById(R.id.yes_button).performClick();
		App.idle(1500);
		assertEquals(before + 1, groups.getAdapter().getCount());
		// The new group is taken to be the last row.
		int mine = groups.getAdapter().getCount() - 1;

		// group 0 can be neither deleted nor renamed
		View row0 = row(groups, 0);
		// Group 0 refuses deletion with a toast, and its name field is disabled, so even focused
		// it can't be edited.
		row0.findViewById(R.id.delete).performClick();
		assertEquals(gm.getString(R.string.default_group_delete), ShadowToast.getTextOfLatestToast());
		EditText name0 = (EditText) row0.findViewById(R.id.group_name);
		name0.requestFocus();
		assertFalse(name0.isEnabled());

		// rename the new group
		EditText edit = (EditText) row(groups, mine).findViewById(R.id.group_name);
		// The field is focused before its text changes; row() lays the list out so this focus can
		// take.
		edit.requestFocus();
		edit.setText(name + "X");
		// Saving sends the rename; the OK only comes after the clock is also advanced.
		gm.findViewById(R.id.title_right).performClick();
		App.idle(800);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100)); // its OK comes 1 s later
		App.idle(800);
		assertEquals(gm.getString(R.string.edit_group_ok), ShadowToast.getTextOfLatestToast());
		assertEquals(name + "X", ((TextView) groups.getAdapter().getView(mine, null, groups).findViewById(R.id.group_name)).getText().toString());

		// group 0's row view, reused for the new group, can edit its name
		View reused = groups.getAdapter().getView(mine, row0, groups);
		// Group 0's row passed as convertView for the new group must come back with its name field
		// enabled again.
		assertTrue(((EditText) reused.findViewById(R.id.group_name)).isEnabled());

		// delete it
		row(groups, mine).findViewById(R.id.delete).performClick();
		// The delete icon reveals a delete_text button; a new row() call takes the laid-out row
		// again before clicking it, and delete_bt in the dialog confirms.
		App.idle(100);
		row(groups, mine).findViewById(R.id.delete_text).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_bt).performClick();
		App.idle(1500);
		// After the delete the count is back to where it was before the add.
		assertEquals(before, groups.getAdapter().getCount());
	}

	/** The list's row view on screen (laid out, so it can take focus). */
	static View row(ListView list, int position) {
		// Lays the list out at a fixed 720 by 1600 so its rows exist as children. The child index
		// is the position minus the first visible position, so the position must be on screen, or
		// the assertion fails on null.
		App.idle(100);
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 1600);
		View v = list.getChildAt(position - list.getFirstVisiblePosition());
		assertNotNull("row " + position, v);
		return v;
	}
}
