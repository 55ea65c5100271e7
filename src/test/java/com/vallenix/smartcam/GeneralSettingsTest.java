/*
 * Drives the app's general-settings screens and a device group's safety pages under Robolectric,
 * one activity at a time. Each step clicks a view, then takes the activity that click started with
 * App.next and checks what it shows. A picker's result is handed back with receiveResult, because
 * Robolectric does not deliver it. The cloud is brought up before any test, and each test ends by
 * idling the app for 200 ms. The helpers pageTitle and wrapped read through a pager's fragment and
 * through a list's header wrapper.
 */
package com.vallenix.smartcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.vallenix.smartcam.fragment.SafeModeFragment;
import com.vallenix.smartcam.ui.AccountSafetyActivity;
import com.vallenix.smartcam.ui.DeviceGroupManagerActivity;
import com.vallenix.smartcam.ui.DeviceGroupMenuActivity;
import com.vallenix.smartcam.ui.FlowLimitedActivity;
import com.vallenix.smartcam.ui.GeneralDeviceActivity;
import com.vallenix.smartcam.ui.RecentlyLoginActivity;
import com.vallenix.smartcam.ui.SafeActivity;
import com.vallenix.smartcam.ui.TerminalManagementActivity;
import com.vallenix.smartcam.view.ChoiceListItemView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** General settings (Mine → general) and the safety modes of a device group. */
@RunWith(RobolectricTestRunner.class)
public class GeneralSettingsTest {

	/** The cloud before the app, as in SettingsTest: the app's https client trusts the stand-in only then. */
	@BeforeClass
	public static void cloudFirst() {
		App.cloud();
	}

	@After
	public void settle() {
		App.idle(200); // no screen update of this test left for the next one
	}

	/** Mobile-data limit chosen and shown; account safety → recent logins and terminal management. */
	@Test
	public void generalSettingsLimitAndAccountSafety() {
		App.cloud();
		// Launches the app and gives it up to 3000 ms to reach its main screen before its pager is
		// used.
		Activity main = App.settle(App.launch(), 3000);
		((ViewPager) main.findViewById(R.id.id_viewpager)).setCurrentItem(3);
		App.idle(100);
		main.findViewById(R.id.nomal_rel).performClick();
		// App.next returns the activity the click started, and the cast fails the test if the
		// click opened anything else.
		GeneralDeviceActivity general = (GeneralDeviceActivity) App.next(2000);

		general.findViewById(R.id.use_the_traffic).performClick();
		FlowLimitedActivity limit = (FlowLimitedActivity) App.next(2000);
		ListView lv = (ListView) limit.findViewById(R.id.limited_lv);
		// The limit picker offers six choices.
		assertEquals(6, lv.getAdapter().getCount());
		App.idle(100);
		// Builds the row for position 3 from the adapter and passes it to performItemClick with
		// position and id 3, so position 3 becomes the checked item.
		ChoiceListItemView row = (ChoiceListItemView) lv.getAdapter().getView(3, null, lv);
		lv.performItemClick(row, 3, 3);
		assertTrue(lv.isItemChecked(3));
		// Back finishes the picker with its result, which is then passed to GeneralDeviceActivity
		// by hand as its result code and intent.
		limit.onBackPressed();
		shadowOf(general).receiveResult(limit.getIntent(), shadowOf(limit).getResultCode(), shadowOf(limit).getResultIntent());
		// Choice 3 of the six shows as 20MB on the general screen, read through SettingsTest.text.
		assertEquals("20MB", SettingsTest.text(general, R.id.mobile_data));
		general.findViewById(R.id.use_the_traffic).performClick();
		// Opening the picker again checks that it starts from the choice on the label rather than
		// from its default.
		limit = (FlowLimitedActivity) App.next(2000);
		assertTrue(((ListView) limit.findViewById(R.id.limited_lv)).isItemChecked(3)); // the label's choice
		limit.finish();

		general.findViewById(R.id.account_safety).performClick();
		AccountSafetyActivity safety = (AccountSafetyActivity) App.next(2000);
		safety.findViewById(R.id.recently_the_login).performClick();
		RecentlyLoginActivity recent = (RecentlyLoginActivity) App.next(2000);
		ListView places = (ListView) recent.findViewById(R.id.recently_login_lv);
		// wrapped strips the header wrapper, so the count of five covers the login entries only,
		// without header or footer views.
		assertEquals(5, wrapped(places).getCount());
		View place = wrapped(places).getView(0, null, places);
		assertEquals("GuangZhou0", ((TextView) place.findViewById(R.id.login_address)).getText().toString());
		recent.finish();

		safety.findViewById(R.id.terminal_management).performClick();
		TerminalManagementActivity terminals = (TerminalManagementActivity) App.next(2000);
		ListView phones = (ListView) terminals.findViewById(R.id.phone_management_lv);
		// Terminal management lists 50 phones before anything is deleted.
		assertEquals(50, wrapped(phones).getCount());
		terminals.findViewById(R.id.title_right).performClick(); // edit
		assertEquals(View.VISIBLE, terminals.findViewById(R.id.delete_view).getVisibility());
		// Ticks the delete boxes on the rows built for positions 1 and 4, two rows in all, so the
		// delete below has two entries to remove.
		for (int p : new int[] { 1, 4 }) {
			((CheckBox) wrapped(phones).getView(p, null, phones).findViewById(R.id.deleteCheck)).setChecked(true);
		}
		App.idle(100);
		terminals.findViewById(R.id.delete).performClick();
		// The delete asks for confirmation in a dialog, and its complete button carries the delete
		// out.
		ShadowDialog.getLatestDialog().findViewById(R.id.complete).performClick();
		// 50 rows minus the two ticked ones leaves 48, and the counter text must equal the same
		// string resource formatted with 48.
		assertEquals(48, wrapped(phones).getCount());
		assertEquals(terminals.getString(R.string.terminal_number_text, 48), SettingsTest.text(terminals, R.id.terminal_number));
		terminals.finish();
	}

	/** Device group menu → safety → the two safety-mode pages. */
	@Test
	public void safetyModesOfADeviceGroup() {
		Activity main = App.launchLoggedIn("alice@example.com", "alice123");
		main.findViewById(R.id.issue).performClick();
		// The issue button opens a PopupWindow, and Robolectric's application shadow keeps the
		// latest one so its content can be clicked.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.device_manager).performClick();
		DeviceGroupManagerActivity groups = (DeviceGroupManagerActivity) App.next(2000);
		ListView list = (ListView) groups.findViewById(R.id.device_groups);
		// The group list fills only after a fetch, so this polls for up to 5000 ms until the
		// adapter exists and holds at least one group; without the wait, getView(0) would have
		// nothing to build.
		SettingsTest.waitFor(() -> list.getAdapter() != null && wrapped(list).getCount() > 0, 5000);
		wrapped(list).getView(0, null, list).performClick();
		DeviceGroupMenuActivity group = (DeviceGroupMenuActivity) App.next(2000);
		group.findViewById(R.id.safe_setting).performClick();
		SafeActivity safe = (SafeActivity) App.next(2000);

		ViewPager pager = (ViewPager) safe.findViewById(R.id.safe_pager);
		// Two pages, with page 0 checked to be a SafeModeFragment.
		assertEquals(2, pager.getAdapter().getCount());
		assertTrue(((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0) instanceof SafeModeFragment);
		App.idle(100);
		assertEquals(safe.getString(R.string.devices_safe_mode_home), pageTitle(pager, 0));
		// Clicking the outside tab must switch the pager to page 1 and turn that tab's text white.
		safe.findViewById(R.id.outside).performClick();
		App.idle(100);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(safe.getString(R.string.devices_safe_mode_outside), pageTitle(pager, 1));
		assertEquals(safe.getResources().getColor(R.color.white), ((TextView) safe.findViewById(R.id.outside)).getCurrentTextColor());
		safe.findViewById(R.id.back).performClick();
		// The back view finishes the activity.
		assertTrue(safe.isFinishing());
	}

	/**
	 * Relies on getItem returning the fragment already attached, since a fragment's getView is
	 * null before it has been created; callers idle first so the view exists.
	 */
	private static String pageTitle(ViewPager pager, int page) {
		android.support.v4.app.Fragment f = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(page);
		return ((TextView) f.getView().findViewById(R.id.devices_safe_mode_title)).getText().toString();
	}

	/**
	 * A ListView with header or footer views wraps its adapter in a HeaderViewListAdapter, whose
	 * positions and count include those views. Unwrapping gives positions and a count of the data
	 * rows alone, and an adapter without headers is returned as it is.
	 */
	private static ListAdapter wrapped(ListView lv) {
		ListAdapter a = lv.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}
}
