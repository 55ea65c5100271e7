/*
 * Drives the device-group screens end to end under Robolectric, after logging in through
 * DeviceListTest.loginAs. It covers the group list, creating groups through the name dialog, the
 * group menu with rename and delete, managing a group's devices, and the per-group device list
 * reached by long press. Each test reaches the group list through openGroups and reads rows by
 * building views from the adapter wrapped inside the list's header adapter. Replies are awaited
 * with App.idle, and checks read the latest toast, dialog or started activity, so each check must
 * come before the next action replaces them. Groups a test creates get a time-based name from
 * unique.
 */
package com.vallenix.smartcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.vallenix.smartcam.base.Contsts;
import com.vallenix.smartcam.bean.DeviceItem;
import com.vallenix.smartcam.managers.DeviceGroupManager;
import com.vallenix.smartcam.ui.DeviceGroupManagerActivity;
import com.vallenix.smartcam.ui.DeviceGroupMenuActivity;
import com.vallenix.smartcam.ui.DeviceManagerActivity;
import com.vallenix.smartcam.ui.EditGroupNameActivity;
import com.vallenix.smartcam.ui.GroupDeviceListActivity;
import com.vallenix.smartcam.ui.MainActivity;
import com.vallenix.smartcam.ui.ShareDetailedActivity;
import com.vallenix.smartcam.view.DynamicListView;
import com.vallenix.smartcam.view.TitleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Device groups listed and created, the group menu, the group's device list. */
@RunWith(RobolectricTestRunner.class)
public class DeviceGroupTest {

	/** MainActivity "+" → bottom menu "device manager" → DeviceGroupManagerActivity. */
	static DeviceGroupManagerActivity openGroups(MainActivity main) {
		// The "+" click shows a popup, and its device_manager entry is then taken from the latest
		// popup window, so nothing that opens another popup may come between these two steps.
		main.findViewById(R.id.issue).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.device_manager).performClick();
		// The cast throws ClassCastException if a different screen comes up, so a wrong navigation
		// fails here rather than at a later findViewById.
		DeviceGroupManagerActivity groups = (DeviceGroupManagerActivity) App.next(2000);
		App.idle(1000);
		return groups;
	}

	/**
	 * The list has a header view (the pull-to-refresh header that failedReloadEndsRefreshHeader
	 * reads at position 0), so its adapter is a HeaderViewListAdapter. Unwrapping it gives counts
	 * and positions of group rows only, without the header.
	 */
	static BaseAdapter groupRows(Activity groups) {
		ListView list = (ListView) groups.findViewById(R.id.device_groups);
		return (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** The row view of the group named name, or null. */
	static View groupRow(Activity groups, String name) {
		// Each row is built fresh with getView(i, null, list) instead of taken from on-screen
		// children, so rows outside the visible area are found too. The row's first TextView in
		// depth-first order is read as its name; a row with no TextView would throw
		// NullPointerException at getText.
		BaseAdapter rows = groupRows(groups);
		ListView list = (ListView) groups.findViewById(R.id.device_groups);
		for (int i = 0; i < rows.getCount(); i++) {
			View row = rows.getView(i, null, list);
			TextView t = (TextView) DeviceListTest.find(row, v -> v instanceof TextView);
			if (name.equals(t.getText().toString())) {
				return row;
			}
		}
		// Reached only when no row's first text equals name exactly; callers use this null to
		// check that a deleted or renamed group is gone.
		return null;
	}

	/** Types name into the group-name dialog and confirms it. */
	static void confirmName(Dialog dialog, String name) {
		((EditText) dialog.findViewById(R.id.dialog_edt)).setText(name);
		// The dialog object is reused, so listAndCreateGroups can type into the same dialog a
		// second time after a refused name.
		dialog.findViewById(R.id.yes_button).performClick();
	}

	static String unique(String prefix) {
		// The nanosecond clock modulo 1,000,000 gives a suffix from 0 to 999999, e.g. "Porch "
		// becomes "Porch 482913"; two calls can still land on the same suffix.
		return prefix + (System.nanoTime() % 1000000);
	}

	@Test
	public void listAndCreateGroups() {
		MainActivity main = DeviceListTest.loginAs("alice@example.com", "alice123");
		DeviceGroupManagerActivity groups = openGroups(main);
		assertNotNull(groupRow(groups, "My devices"));
		assertNotNull(groupRow(groups, "Shared with me"));
		// Row count before any attempt, so the refused names below can be shown to add nothing and
		// the real one to add exactly one.
		int before = groupRows(groups).getCount();

		DeviceListTest.rightImg((TitleView) groups.findViewById(R.id.title)).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A name of spaces only is refused with a prompt toast, and the dialog stays open for
		// another try.
		confirmName(dialog, "   ");
		assertEquals(groups.getString(R.string.please_input_group_name), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		// A name equal to an existing group gets the "has group" toast and closes the dialog, yet
		// the count after the idle is unchanged.
		confirmName(dialog, "My devices");
		assertEquals(groups.getString(R.string.has_group), ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());
		App.idle(500);
		assertEquals(before, groupRows(groups).getCount());

		String name = unique("Porch ");
		DeviceListTest.rightImg((TitleView) groups.findViewById(R.id.title)).performClick();
		confirmName(ShadowDialog.getLatestDialog(), name);
		// Waits for the create reply before reading the success toast and the new count of before
		// + 1.
		App.idle(1500);
		assertEquals(groups.getString(R.string.add_group_ok), ShadowToast.getTextOfLatestToast());
		assertEquals(before + 1, groupRows(groups).getCount());
		assertNotNull(groupRow(groups, name));
	}

	/** a failed reload ends the pull-to-refresh header. */
	@Test
	public void failedReloadEndsRefreshHeader() {
		MainActivity main = DeviceListTest.loginAs("alice@example.com", "alice123");
		DeviceGroupManagerActivity groups = openGroups(main);
		// Clearing the cookie after the first load makes only the following reload fail, so the
		// rows already shown can be checked to stay.
		Contsts.aceApplication.saveBusinessDate("cookie", ""); // the server no longer knows the session
		DynamicListView list = (DynamicListView) groups.findViewById(R.id.device_groups);
		long t = SystemClock.uptimeMillis();
		// One synthetic gesture at x 50: down at y 10, a move to y 500 after 100 ms, up after 200
		// ms. All three share downTime t, so the list treats them as a single 490-pixel pull.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 500, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50, 500, 0));
		// Position 0 of the header-wrapped adapter is the refresh header; a layout height above
		// zero means it is open while the request runs.
		View header = list.getAdapter().getView(0, null, list);
		assertTrue("refreshing", header.getLayoutParams().height > 0);
		App.idle(1500);
		assertEquals(groups.getString(R.string.get_fenzu_error), ShadowToast.getTextOfLatestToast());
		// After the error toast the header's height is back to 0, which shows a failed reload
		// closes it just as a successful one would.
		assertEquals(0, header.getLayoutParams().height);
		assertTrue(groupRows(groups).getCount() >= 2); // the groups shown stay
	}

	@Test
	public void groupMenuRenamesAndDeletesButNotDefaults() {
		MainActivity main = DeviceListTest.loginAs("alice@example.com", "alice123");
		String name = unique("Attic ");
		// The group is created through DeviceGroupManager before the list opens, so it is among
		// the rows the list shows when it first loads.
		DeviceGroupManager.getInstance().createNamePostAction(name);
		App.idle(800);
		DeviceGroupManagerActivity groups = openGroups(main);

		// default groups: neither renamed nor deleted
		groupRow(groups, "My devices").performClick();
		// The menu of a default group; both edit and delete must only toast there.
		DeviceGroupMenuActivity menu = (DeviceGroupMenuActivity) App.next(2000);
		menu.findViewById(R.id.edit_group_name).performClick();
		assertEquals(menu.getString(R.string.default_no_edit), ShadowToast.getTextOfLatestToast());
		menu.findViewById(R.id.del_group).performClick();
		assertEquals(menu.getString(R.string.default_no_del), ShadowToast.getTextOfLatestToast());
		// Neither refusal may start a screen: no activity start is queued within 200 ms.
		assertTrue(DeviceListTest.nextIntent(200) == null);

		groupRow(groups, name).performClick();
		menu = (DeviceGroupMenuActivity) App.next(2000);
		assertEquals(name, ((TextView) menu.findViewById(R.id.groupname)).getText().toString());
		menu.findViewById(R.id.edit_group_name).performClick();
		// peekNextStartedActivity reads the editor's intent without taking it off the queue, so
		// App.next still brings up the editor, and the same intent serves later as the request
		// passed to receiveResult.
		Intent editIntent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		EditGroupNameActivity edit = (EditGroupNameActivity) App.next(2000);
		EditText field = (EditText) edit.findViewById(R.id.edt_view);
		// The editor opens with the current group name already filled in.
		assertEquals(name, field.getText().toString());
		String renamed = unique("Loft ");
		field.setText(renamed);
		edit.findViewById(R.id.title_right).performClick();
		App.idle(1500);
		assertEquals(edit.getString(R.string.edit_group_ok), ShadowToast.getTextOfLatestToast());
		assertTrue(edit.isFinishing());
		// Robolectric does not hand the finished editor's result to the menu by itself;
		// receiveResult delivers its result code and intent, after which the menu's title must
		// show the new name.
		shadowOf(menu).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals(renamed, ((TextView) menu.findViewById(R.id.groupname)).getText().toString());
		App.idle(1000);
		// The group list behind the menu is still alive and must reload on its own to show the
		// renamed row.
		assertNotNull("the group list reloads after the rename", groupRow(groups, renamed));

		menu.findViewById(R.id.del_group).performClick();
		// The delete asks for confirmation; the dialog's complete button carries it out.
		ShadowDialog.getLatestDialog().findViewById(R.id.complete).performClick();
		App.idle(1500);
		assertEquals(menu.getString(R.string.del_ok), ShadowToast.getTextOfLatestToast());
		assertTrue(menu.isFinishing());
		// After the delete finishes the menu, the list behind it no longer has the renamed group.
		assertEquals(null, groupRow(groups, renamed));
	}

	/** Group "1" → manage devices: the chosen shared camera is unbound (breakShareDevice) and leaves the grid. */
	@Test
	public void manageDevicesUnbindsTheChosenOnes() {
		MainActivity main = DeviceListTest.loginAs("bob@example.com", "bob12345");
		// The camera is bound as a share for the second account, so "Shared with me" holds it when
		// the device manager opens.
		DeviceGroupManager.getInstance().bindShareDevice("VRCAM000000001", "admin", "123456");
		App.idle(1000);
		DeviceGroupManagerActivity groups = openGroups(main);
		groupRow(groups, "Shared with me").performClick();
		DeviceGroupMenuActivity menu = (DeviceGroupMenuActivity) App.next(2000);
		menu.findViewById(R.id.device_manager).performClick();
		DeviceManagerActivity manager = (DeviceManagerActivity) App.next(2000);
		App.idle(1000);
		GridView grid = (GridView) manager.findViewById(R.id.device_list);
		assertEquals(3, grid.getAdapter().getCount()); // "add", "remove", the camera
		manager.findViewById(R.id.del).performClick();
		// Pressing delete before any camera is chosen only asks to choose one.
		assertEquals(manager.getString(R.string.please_choose_dev), ShadowToast.getTextOfLatestToast());
		grid.getAdapter().getView(1, null, grid).performClick(); // "remove": edit mode
		assertEquals(View.VISIBLE, manager.findViewById(R.id.del_menu).getVisibility());
		// In edit mode the grid drops its "add" and "remove" tiles, so the camera alone is left,
		// at position 0.
		assertEquals(1, grid.getAdapter().getCount());
		grid.getAdapter().getView(0, null, grid).performClick(); // choose the camera
		manager.findViewById(R.id.del).performClick();
		App.idle(1500);
		// Once unbound, the group has no device: a toast says so, the grid is back to its two
		// action tiles and the delete bar is hidden.
		assertEquals(manager.getString(R.string.no_device), ShadowToast.getTextOfLatestToast());
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(View.GONE, manager.findViewById(R.id.del_menu).getVisibility());
	}

	@Test
	public void longPressShowsTheGroupsDevicesAndARowOpensDetails() {
		MainActivity main = DeviceListTest.loginAs("alice@example.com", "alice123");
		DeviceGroupManagerActivity groups = openGroups(main);
		// A long press opens the group's device list, while a plain click opens the menu as in the
		// tests above.
		groupRow(groups, "My devices").performLongClick();
		GroupDeviceListActivity list = (GroupDeviceListActivity) App.next(2000);
		App.idle(1000);
		ListView rows = (ListView) list.findViewById(R.id.group_devices);
		// "My devices" holds the account's two cameras; its delete bar is hidden because it is a
		// default group.
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals(View.GONE, list.findViewById(R.id.del_layout).getVisibility()); // a default group
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("Front door", ((TextView) row.findViewById(R.id.deviceName)).getText().toString());
		// Clicking row 0 with the view built above opens the details screen for that device.
		rows.performItemClick(row, 0, 0);
		Intent details = DeviceListTest.nextIntent(1000);
		assertEquals(ShareDetailedActivity.class.getName(), details.getComponent().getClassName());
		// The device travels as a Serializable DeviceItem under the "deviceItem" extra.
		assertEquals("VRCAM000000001", ((DeviceItem) details.getSerializableExtra("deviceItem")).getDevice_id());
	}

	@Test
	public void groupDeviceListRenamesAndDeletesTheGroup() {
		MainActivity main = DeviceListTest.loginAs("alice@example.com", "alice123");
		String name = unique("Barn ");
		DeviceGroupManager.getInstance().createNamePostAction(name);
		App.idle(800);
		DeviceGroupManagerActivity groups = openGroups(main);
		groupRow(groups, name).performLongClick();
		GroupDeviceListActivity list = (GroupDeviceListActivity) App.next(2000);
		App.idle(1000);
		// The new group holds no device yet.
		assertEquals(0, ((ListView) list.findViewById(R.id.group_devices)).getAdapter().getCount());
		TitleView title = (TitleView) list.findViewById(R.id.title);
		// The title's right icon opens the same name dialog used for creating groups, here to
		// rename.
		DeviceListTest.rightImg(title).performClick();
		String renamed = unique("Shed ");
		confirmName(ShadowDialog.getLatestDialog(), renamed);
		App.idle(1500);
		assertEquals(renamed, ((TextView) title.findViewById(R.id.title_center)).getText().toString());

		// renamed back to the name it was opened with
		DeviceListTest.rightImg(title).performClick();
		// Renaming back to the name it was opened with; the group list still open behind this
		// screen must then show that name and not the temporary one.
		confirmName(ShadowDialog.getLatestDialog(), name);
		App.idle(1500);
		assertEquals(name, ((TextView) title.findViewById(R.id.title_center)).getText().toString());
		assertNotNull(groupRow(groups, name));
		assertEquals(null, groupRow(groups, renamed));

		// a blank name sends nothing: no error, the name stays
		int toasts = ShadowToast.shownToastCount();
		// The toast count taken just before this rename lets the test prove that no toast at all,
		// success or error, comes from a blank name.
		DeviceListTest.rightImg(title).performClick();
		confirmName(ShadowDialog.getLatestDialog(), "   ");
		App.idle(1500);
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertEquals(name, ((TextView) title.findViewById(R.id.title_center)).getText().toString());
		assertNotNull(groupRow(groups, name));

		// Deleting from this screen needs the same confirmation as in the menu; it toasts and
		// finishes the screen.
		list.findViewById(R.id.del_group).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.complete).performClick();
		App.idle(1500);
		assertEquals(list.getString(R.string.del_ok), ShadowToast.getTextOfLatestToast());
		assertTrue(list.isFinishing());
		// The extra wait lets the group list behind reload after this screen finishes, before the
		// row is checked to be gone.
		App.idle(800);
		assertEquals(null, groupRow(groups, name));
	}
}
