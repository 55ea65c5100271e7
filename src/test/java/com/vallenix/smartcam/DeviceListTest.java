/*
 * Tests the device tab of MainActivity: the account's cameras by group with the group picker and
 * pull-to-refresh, a refresh after a failed reply, a visitor's refresh, the device search screen,
 * and shaking to find cameras on the local network. Helpers here serve the other test classes too:
 * loginAs runs the whole login from a fresh launch, nextIntent polls for a queued activity start
 * without bringing it up, and find and rightImg locate views by a predicate in a depth-first walk.
 * Grids and lists are read by building views from their adapters, and results that take time are
 * awaited with App.idle or with loops bounded by wall-clock time.
 */
package com.vallenix.smartcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.vallenix.smartcam.base.AceApplication;
import com.vallenix.smartcam.base.Contsts;
import com.vallenix.smartcam.bean.LocalDevice;
import com.vallenix.smartcam.fragment.DeviceFragment;
import com.vallenix.smartcam.ui.CommonPlayerActivity;
import com.vallenix.smartcam.ui.LoginActivity;
import com.vallenix.smartcam.ui.MainActivity;
import com.vallenix.smartcam.ui.SearchActivity;
import com.vallenix.smartcam.ui.SearchResultActivity;
import com.vallenix.smartcam.view.TitleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** My devices by group, search, shake to find LAN cameras. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {

	/**
	 * A fresh start of the app, then the "+" button, which sends a visitor to LoginActivity; logs in
	 * there and returns the MainActivity the login opens.
	 */
	static MainActivity loginAs(String email, String password) {
		App.cloud();
		AceApplication.jpushIsLogin = false; // as in a new process
		Activity main = App.settle(App.launch(), 3000);
		main.findViewById(R.id.issue).performClick();
		Activity login = App.next(3000);
		// The activity's toString is the failure message, so a wrong screen is named in the
		// report.
		assertTrue(String.valueOf(login), login instanceof LoginActivity);
		((EditText) login.findViewById(R.id.login_account)).setText(email);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_bt).performClick();
		// settle is handed the login screen and must end on a MainActivity with Contsts.isLogin
		// set, which is how a successful login is recognised.
		Activity after = App.settle(login, 4000);
		assertTrue(String.valueOf(after), after instanceof MainActivity);
		assertTrue(Contsts.isLogin);
		// A short wait after login before the caller asserts on the lists the main screen shows.
		App.idle(500);
		return (MainActivity) after;
	}

	/** The activity the app asked to start next, without bringing it up; null when none within ms. */
	static Intent nextIntent(long ms) {
		// The deadline is wall-clock time. Each pass takes the next queued start, and idles 50 ms
		// only while none has come. getNextStartedActivity removes the intent from the queue, so a
		// second call won't return it again; with ms of 0 the queue is checked exactly once.
		long end = System.currentTimeMillis() + ms;
		Intent i;
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) == null
				&& System.currentTimeMillis() < end) {
			App.idle(50);
		}
		return i;
	}

	/** The right image button of a title bar. */
	static View rightImg(TitleView title) {
		// Takes the first ImageView in depth-first order that isn't the left button and has a
		// click listener; ImageButton is a subclass, so it matches too. Returns null when the
		// title has no such view, which then fails at performClick.
		return find(title, v -> v instanceof ImageView && v.getId() != R.id.title_left && v.hasOnClickListeners());
	}

	/**
	 * Pre-order depth-first search: the view is tested before its children, children go in index
	 * order, and the first match wins; null when nothing in the tree matches.
	 */
	static View find(View v, java.util.function.Predicate<View> p) {
		if (p.test(v)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), p);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	static DeviceFragment deviceTab(MainActivity main) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.id_viewpager);
		// Item 0 of the pager's adapter, cast to MainActivity.PostFragmentPagerAdapter, is the
		// DeviceFragment whose onRefresh and sensor listener the tests use.
		return (DeviceFragment) ((MainActivity.PostFragmentPagerAdapter) pager.getAdapter()).getItem(0);
	}

	private static String name(GridView grid, int i) {
		// The name text of grid tile i, read from a freshly built tile view.
		return ((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.deviceName)).getText().toString();
	}

	@Test
	public void myDevicesByGroupPickerAndPullToRefresh() {
		MainActivity main = loginAs("alice@example.com", "alice123");
		GridView grid = (GridView) main.findViewById(R.id.groupDevice);
		TextView group = (TextView) main.findViewById(R.id.groupname);
		assertEquals("My devices", group.getText().toString());
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("Front door", name(grid, 0)); // online first
		assertEquals("Garden", name(grid, 1));

		// the group picker in the title: "Shared with me" has none of alice's devices
		((TitleView) main.findViewById(R.id.device_frg_title)).getLeftButton().performClick();
		PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(picker.isShowing());
		ListView rows = (ListView) picker.getContentView().findViewById(R.id.popup_menu);
		assertEquals("Shared with me", ((TextView) rows.getAdapter().getView(1, null, rows)).getText().toString());
		// performItemClick with a null view and position 1 picks "Shared with me"; the picker then
		// closes and the grid is emptied for this account.
		rows.performItemClick(null, 1, 1);
		App.idle(100);
		assertEquals("Shared with me", group.getText().toString());
		assertEquals(0, grid.getAdapter().getCount());
		assertFalse(picker.isShowing());

		// pull-to-refresh asks the server again and keeps the group shown
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.grid_swipe_refresh);
		// onRefresh is called directly instead of with a swipe gesture; isRefreshing must be on at
		// once and off again after the reply.
		deviceTab(main).onRefresh();
		assertTrue(swipe.isRefreshing());
		App.idle(1500);
		assertFalse(swipe.isRefreshing());
		assertEquals("Shared with me", group.getText().toString());

		// a tile of an offline camera says so; an online one opens live view
		rows.performItemClick(null, 0, 0);
		// Position 0 of the picker switches back to "My devices", whose tile 1 ("Garden") is
		// offline and tile 0 ("Front door") online.
		App.idle(100);
		grid.performItemClick(null, 1, 1);
		assertEquals(main.getString(R.string.device_offline), ShadowToast.getTextOfLatestToast());
		grid.performItemClick(null, 0, 0);
		Intent live = nextIntent(1000);
		assertEquals(CommonPlayerActivity.class.getName(), live.getComponent().getClassName());
		// The live view gets the camera as a Parcelable LocalDevice under the "LocalDevice" extra.
		assertEquals("VRCAM000000001", ((LocalDevice) live.getParcelableExtra("LocalDevice")).getDeviceId());
	}

	/** a failed list reply ends the refresh, shows the cached lists, and the next pull asks again. */
	@Test
	public void failedListReplyEndsRefreshAndCachedListsStay() {
		MainActivity main = loginAs("alice@example.com", "alice123");
		// The working cookie is kept so it can be restored for the last pull of this test.
		String cookie = String.valueOf(Contsts.aceApplication.getBusinessDate("cookie"));
		Contsts.aceApplication.saveBusinessDate("cookie", ""); // the server no longer knows the session
		// a new device tab shows the cached lists at once, and its fetch fails
		MainActivity again = (MainActivity) App.start(new Intent(main, MainActivity.class));
		GridView grid = (GridView) again.findViewById(R.id.groupDevice);
		assertEquals(2, grid.getAdapter().getCount());
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) again.findViewById(R.id.grid_swipe_refresh);
		App.idle(1500);
		// The same two tiles remain after the failed fetch.
		assertEquals(2, grid.getAdapter().getCount());
		DeviceFragment tab = deviceTab(again);
		tab.onRefresh();
		assertTrue("a pull after a failed fetch is taken", swipe.isRefreshing());
		App.idle(1500);
		assertFalse(swipe.isRefreshing());
		// With the cookie restored, the next pull succeeds and ends, and the grid still shows both
		// cameras.
		Contsts.aceApplication.saveBusinessDate("cookie", cookie);
		tab.onRefresh();
		assertTrue(swipe.isRefreshing());
		App.idle(1500);
		assertFalse(swipe.isRefreshing());
		assertEquals(2, grid.getAdapter().getCount());
	}

	/** a device tab made while logged out still takes a pull (and ends it). */
	@Test
	public void visitorPullIsTakenAndEnds() {
		App.cloud();
		// Launched without loginAs, so the device tab is made for a visitor.
		MainActivity main = (MainActivity) App.settle(App.launch(), 3000);
		assertFalse(Contsts.isLogin);
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.grid_swipe_refresh);
		deviceTab(main).onRefresh();
		assertTrue(swipe.isRefreshing());
		App.idle(1500);
		assertFalse(swipe.isRefreshing());
		// A visitor's pull ends without any tile shown.
		assertEquals(0, ((GridView) main.findViewById(R.id.groupDevice)).getAdapter().getCount());
	}

	@Test
	public void searchMyDevicesOpensLiveView() {
		MainActivity main = loginAs("alice@example.com", "alice123");
		main.findViewById(R.id.deviceSearch).performClick();
		SearchActivity search = (SearchActivity) App.next(2000);
		ListView results = (ListView) search.findViewById(R.id.search_result_listview);
		EditText text = (EditText) search.findViewById(R.id.search_edt);
		text.setText("Front");
		// Results follow each text change, matching on names ("Front" finds one) and on ids (the
		// prefix "VRCAM00000000" finds both cameras).
		assertEquals(1, results.getAdapter().getCount());
		text.setText("VRCAM00000000");
		assertEquals(2, results.getAdapter().getCount());
		text.setText("front"); // case-sensitive
		assertEquals(0, results.getAdapter().getCount());
		text.setText("Garden");
		View row = results.getAdapter().getView(0, null, results);
		// The offline camera's row only toasts and opens nothing.
		row.findViewById(R.id.equpitem).performClick();
		assertEquals(main.getString(R.string.device_offline), ShadowToast.getTextOfLatestToast());
		text.setText("Front");
		row = results.getAdapter().getView(0, null, results);
		row.findViewById(R.id.equpitem).performClick();
		Intent live = nextIntent(1000);
		assertEquals(CommonPlayerActivity.class.getName(), live.getComponent().getClassName());
		assertEquals("Front door", live.getStringExtra("devicename"));
		// Opening live view from a result also finishes the search screen.
		assertTrue(search.isFinishing());
	}

	@Test
	public void shakeFindsLanCamerasAndARowOpensLiveView() {
		SensorManager sensors = (SensorManager) App.context().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The accelerometer must be added to the shadow SensorManager before login, so the device
		// tab can find it when it registers its listener.
		shadowOf(sensors).addSensor(accelerometer);
		MainActivity main = loginAs("alice@example.com", "alice123");
		DeviceFragment tab = deviceTab(main);
		assertTrue("the shown device tab listens to the accelerometer", shadowOf(sensors).hasListener(tab));

		// A single reading of 20 on the y axis with gravity on z is sent to every listener; the
		// tab takes it as a shake and starts looking for cameras.
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {0f, 20f, 9.8f}).build());
		TextView found = (TextView) main.findViewById(R.id.findDevice);
		// Polls for up to 4 s until the label reads the "find" string formatted with 2, then
		// asserts, so a timeout fails with the actual text.
		long end = System.currentTimeMillis() + 4000;
		while (!found.getText().toString().equals(main.getString(R.string.find, 2)) && System.currentTimeMillis() < end) {
			App.idle(100);
		}
		assertEquals(main.getString(R.string.find, 2), found.getText().toString());

		main.findViewById(R.id.shakeRel).performClick();
		SearchResultActivity lan = (SearchResultActivity) App.next(2000);
		ListView list = (ListView) lan.findViewById(R.id.searchList);
		// Counts data rows only, by subtracting the list's header and footer views from the
		// adapter count.
		assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		list.performItemClick(null, 1, 1); // row 0, after the refresh header
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		String id = ((TextView) pop.getContentView().findViewById(R.id.accountTitle)).getText().toString();
		// The popup's title is the chosen camera's id, reused below to check the live view got the
		// same camera.
		assertTrue(id, id.startsWith("VRCAM"));
		((EditText) pop.getContentView().findViewById(R.id.localaccount)).setText("admin");
		((EditText) pop.getContentView().findViewById(R.id.localpwd)).setText("123456");
		pop.getContentView().findViewById(R.id.localPreview).performClick();
		Intent live = nextIntent(1000);
		assertEquals(CommonPlayerActivity.class.getName(), live.getComponent().getClassName());
		LocalDevice d = live.getParcelableExtra("LocalDevice");
		assertEquals(id, d.getDeviceId());
		assertEquals("admin", d.getDeviceAccount());
		assertEquals("123456", d.getDevicePwd());
		// Starting the preview closes the popup.
		assertFalse(pop.isShowing());
		// the other camera's popup doesn't keep the login typed for the first one
		list.performItemClick(null, 2, 2);
		// Position 2 is the second camera; the same popup object is shown again with its account
		// and password fields emptied.
		assertTrue(pop.isShowing());
		assertEquals("", ((EditText) pop.getContentView().findViewById(R.id.localaccount)).getText().toString());
		assertEquals("", ((EditText) pop.getContentView().findViewById(R.id.localpwd)).getText().toString());

		// the tab stops listening once another tab shows
		((ViewPager) main.findViewById(R.id.id_viewpager)).setCurrentItem(3);
		// After the pager moves to page 3, the device tab must have unregistered from the sensor
		// manager.
		App.idle(100);
		assertFalse(shadowOf(sensors).hasListener(tab));
		assertNotNull(lan);
	}
}
