/*
 * Drives the camera settings screen and the screens it starts under Robolectric, checking that
 * each row shows what the camera answers and that choosers, switches, schedule, name, password and
 * firmware changes are sent and read back. Each test builds its intent with settingsIntent, which
 * logs in, taps the camera on the device grid and copies the extras from the intent that tap
 * starts. The test then opens the screen with open, which waits until the language row is filled
 * and no progress dialog shows. The static opened field is shared with the @After method, so a
 * screen a failed test left open is still backed out. Every wait goes through waitFor, which idles
 * in 50 ms steps and closes finished activities between checks.
 */
package com.vallenix.smartcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.vallenix.smartcam.base.BaseActivity;
import com.vallenix.smartcam.base.Contsts;
import com.vallenix.smartcam.bean.AlertItem;
import com.vallenix.smartcam.bean.DeviceItem;
import com.vallenix.smartcam.bean.LocalDevice;
import com.vallenix.smartcam.managers.DeviceGroupManager;
import com.vallenix.smartcam.ui.DeviceInfoActivity;
import com.vallenix.smartcam.ui.DeviceVersionActivity;
import com.vallenix.smartcam.ui.ListChooseActivity;
import com.vallenix.smartcam.ui.ScheduleAlertActivity;
import com.vallenix.smartcam.ui.SettingActivity;
import com.xc.p2pVideo.NativeMediaPlayer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Device settings (SettingActivity and the screens it opens), reached as the app joins them: alice's
 * camera tapped on the device tab gives the player's intent, and the settings screen is opened with
 * the intent the player's settings icon builds from it. The stand-in camera keeps what is set.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * The device id the helpers look for on the grid, and the id the settings screen must show.
	 */
	private static final String CAM = "VRCAM000000001";
	/**
	 * Set by open() and by the test that builds its screen by hand, and cleared after each test;
	 * static because the helpers that set it are static.
	 */
	private static SettingActivity opened;

	/**
	 * The cloud before the app: AceApplication builds its https client when it starts, and that client
	 * trusts the stand-in's certificate only if the trust store is set by then.
	 */
	@BeforeClass
	public static void cloudFirst() {
		App.cloud();
	}

	/** Leaves the settings screen by its back key, as a user does, also when a test failed half-way. */
	@After
	public void leaveSettings() {
		// isFinishing keeps a screen that a test already left with onBackPressed from getting a
		// second back press.
		if (opened != null && !opened.isFinishing()) {
			opened.onBackPressed();
		}
		// Cleared so the next test's failure cannot back out a screen from this one.
		opened = null;
		NativeMediaPlayer.standInReset(); // the format and the firmware update stay on the camera otherwise
	}

	// ------------------------------------------------------------------ tests

	/** Every row is filled from the camera's answer; pull to refresh reads it again. */
	@Test
	public void readsTheCamerasSettingsAndRefreshes() {
		Intent intent = settingsIntent();
		// The LocalDevice under "deviceitem" supplies the expected account and password.
		LocalDevice d = intent.getParcelableExtra("deviceitem");
		SettingActivity s = open(intent);
		assertEquals(intent.getStringExtra("devicename"), text(s, R.id.device_name_str));
		assertEquals(CAM, text(s, R.id.device_id_str));
		assertEquals(intent.getStringExtra("model"), text(s, R.id.device_type_str));
		assertEquals(d.getDeviceAccount(), text(s, R.id.device_d_name_str));
		// Only the three-number shape is checked here, not a particular version.
		assertTrue(text(s, R.id.device_version_str).matches("\\d+\\.\\d+\\.\\d+"));
		// Language, mode and clarity only need to be one of their resource array entries, so any
		// value the camera reports passes.
		assertTrue(in(s, R.array.language_array, text(s, R.id.language_str)));
		assertTrue(in(s, R.array.mode_array, text(s, R.id.mode_str)));
		assertTrue(in(s, R.array.clarity_array, text(s, R.id.clarity_str)));
		assertEquals(s.getString(R.string.tf_normal), text(s, R.id.tf_card_status_str));
		// Capacity is shown as free over total in whole gigabytes, for example 12GB/32GB.
		assertTrue(text(s, R.id.able_capacity_str).matches("\\d+GB/\\d+GB"));
		assertEquals(d.getDevicePwd(), text(s, R.id.device_pwd_str));
		// The sensitivity row is visible exactly when the alert switch's drawable is at level 1.
		assertEquals(level(s, R.id.alert_check) == 1, s.findViewById(R.id.sensitivity_layout).getVisibility() == View.VISIBLE);

		((TextView) s.findViewById(R.id.language_str)).setText("");
		SwipeRefreshLayout pull = (SwipeRefreshLayout) s.findViewById(R.id.grid_swipe_refresh);
		pull.setRefreshing(true);
		// No swipe is simulated, so the private listener is called directly; setRefreshing(true)
		// beforehand lets the wait below see the screen turn the spinner off.
		refreshListener(pull).onRefresh();
		waitFor(() -> !pull.isRefreshing(), 5000);
		assertTrue(in(s, R.array.language_array, text(s, R.id.language_str)));
		s.onBackPressed();
	}

	/** A row tapped before this screen's answer is refused, though an earlier screen left the gate open. */
	@Test
	public void rowTappedBeforeTheAnswerIsRefused() {
		Intent intent = settingsIntent();
		open(intent).onBackPressed(); // the static gate is now open
		// Built by hand instead of with open(), so the row can be tapped before any idling lets
		// the camera's answer be handled; opened is set so @After still backs the screen out.
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class, intent).create().start().resume().get();
		opened = s;
		assertEquals("", text(s, R.id.language_str)); // its own answer has not been handled yet
		s.findViewById(R.id.choose_language).performClick();
		assertEquals(s.getString(R.string.get_deviceinfo_failure), ShadowToast.getTextOfLatestToast());
		// The refused tap must not have started a chooser activity.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// Lets the pending answer be handled before the screen is left.
		waitFor(() -> text(s, R.id.language_str).length() > 0, 5000);
		s.onBackPressed();
	}

	/** The choosers and switches are sent to the camera and shown as it answers. */
	@Test
	public void choosersAndSwitchesReachTheCamera() {
		SettingActivity s = open(settingsIntent());
		// Each choose call moves its row to the next entry of the array, wrapping at the end, and
		// returns that index so the label can be checked against it.
		int lang = choose(s, R.id.choose_language, R.array.language_array, R.id.language_str);
		assertEquals(array(s, R.array.language_array)[lang], text(s, R.id.language_str));
		int mode = choose(s, R.id.choose_mode, R.array.mode_array, R.id.mode_str);
		assertEquals(array(s, R.array.mode_array)[mode], text(s, R.id.mode_str));
		int clarity = choose(s, R.id.choose_clarity, R.array.clarity_array, R.id.clarity_str);
		assertEquals(array(s, R.array.clarity_array)[clarity], text(s, R.id.clarity_str));

		// alert_check is listed twice, so the alarm switch is turned once and then turned back;
		// each click must flip the level between 0 and 1 once the progress dialog closes.
		for (int id : new int[] { R.id.sound_tips_check, R.id.moverecord_check, R.id.alert_check, R.id.alert_check }) {
			int before = level(s, id);
			s.findViewById(id).performClick();
			waitFor(() -> !progress(s), 5000);
			assertEquals(1 - before, level(s, id));
		}
		assertEquals(level(s, R.id.alert_check) == 1, s.findViewById(R.id.sensitivity_layout).getVisibility() == View.VISIBLE);
		// The sensitivity row shows only while alerts are on (asserted above), so the switch is
		// turned on if it ended off.
		if (level(s, R.id.alert_check) == 0) {
			s.findViewById(R.id.alert_check).performClick();
			waitFor(() -> !progress(s), 5000);
		}
		int sens = chooseSensitivity(s);
		// Reopening the chooser checks that the sensitivity just picked is what the screen now
		// passes as the default position.
		s.findViewById(R.id.sensitivity_layout).performClick();
		Activity chooser = App.next(2000);
		assertEquals(sens, chooser.getIntent().getIntExtra("defaultChoosePosition", -1));
		chooser.onBackPressed();

		s.findViewById(R.id.time_syn_img).performClick();
		// The time sync shows the progress dialog at once, before any answer arrives.
		assertTrue(progress(s));
		waitFor(() -> !progress(s), 5000);

		s.findViewById(R.id.tf_card_format_img).performClick();
		// The format asks for confirmation first, and the dialog's complete button starts it.
		ShadowDialog.getLatestDialog().findViewById(R.id.complete).performClick();
		waitFor(() -> !progress(s), 5000);
		// After a format the free and total figures must match; for example, 32GB/32GB splits into
		// 32 and 32.
		String[] cap = text(s, R.id.able_capacity_str).replace("GB", "").split("/");
		assertEquals(cap[1], cap[0]);
		s.findViewById(R.id.tf_card_format_img).performClick(); // locked for 30 s
		assertEquals(s.getString(R.string.not_repeat_format), ShadowToast.getTextOfLatestToast());
		s.onBackPressed();
	}

	/** Alarm push on/off on the server; a failure flips the switch back. */
	@Test
	public void alarmPushSwitchesOnTheServer() {
		SettingActivity s = open(settingsIntent());
		ImageView sw = (ImageView) s.findViewById(R.id.alarm_switch);
		// Unlike the camera rows, this switch flips as soon as it is tapped and keeps that level
		// when the server accepts.
		int before = sw.getDrawable().getLevel();
		sw.performClick();
		assertEquals(1 - before, sw.getDrawable().getLevel());
		waitFor(() -> !progress(s), 5000);
		assertEquals(1 - before, sw.getDrawable().getLevel());

		// This path is made to answer with code 1001, so the flip made on tap must be undone once
		// that reply is handled.
		App.cloud().getState().answer("/common/device/setDeviceActiveCheck", "{\"code\":1001}");
		try {
			sw.performClick();
			assertEquals(before, sw.getDrawable().getLevel());
			waitFor(() -> !progress(s), 5000);
			assertEquals(1 - before, sw.getDrawable().getLevel());
		} finally {
			// Clearing the forced answer in finally keeps it from outlasting this block, even when
			// an assertion fails.
			App.cloud().getState().answer("/common/device/setDeviceActiveCheck", null);
		}
		sw.performClick(); // back to where it was
		waitFor(() -> !progress(s), 5000);
		assertEquals(before, sw.getDrawable().getLevel());
		s.onBackPressed();
		// Leaving the screen returns the final push state as jpush_status in the result intent.
		assertEquals(before, shadowOf(s).getResultIntent().getIntExtra("jpush_status", -1));
	}

	/** A schedule's windows are added, edited and deleted, then saved to the camera. */
	@Test
	public void scheduleIsEditedAndSavedToTheCamera() {
		SettingActivity s = open(settingsIntent());
		s.findViewById(R.id.schedule_alert).performClick();
		ScheduleAlertActivity a = (ScheduleAlertActivity) App.next(2000);
		ListView list = (ListView) a.findViewById(R.id.alert_listview);
		// n counts the windows the camera already has; a null adapter counts as none.
		int n = list.getAdapter() == null ? 0 : list.getAdapter().getCount();
		// selector1 is compared with the number of windows that include Monday, as counted by
		// mondays().
		assertEquals(mondays(), ScheduleAlertActivity.selector1);

		a.findViewById(R.id.add_alert).performClick();
		// The new window is appended at position n.
		assertEquals(n + 1, list.getAdapter().getCount());
		View row = row(list, n);
		row.findViewById(R.id.day7).performClick(); // Sunday off
		row.findViewById(R.id.time_start).performClick();
		// pickTime sets the wheels of the TimePicker dialog that the start-time tap opened.
		pickTime(8, 30);
		assertEquals("08:30", ScheduleAlertActivity.times.get(n).getStartTime());
		// Deleting row 0 n times removes every old window, because each deletion moves the rest
		// up, so only the new window is left.
		for (int i = 0; i < n; i++) { // delete the old windows
			row(list, 0).findViewById(R.id.del_sel).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.complete).performClick();
		}
		assertEquals(1, list.getAdapter().getCount());
		// After the deletions, selector1 must still match the Monday count.
		assertEquals(mondays(), ScheduleAlertActivity.selector1);

		// title_right saves the schedule to the camera, and the screen finishes once that is done.
		a.findViewById(R.id.title_right).performClick();
		waitFor(a::isFinishing, 5000);

		s.findViewById(R.id.schedule_alert).performClick(); // again: what the camera now has
		ScheduleAlertActivity b = (ScheduleAlertActivity) App.next(2000);
		assertEquals(1, ScheduleAlertActivity.times.size());
		AlertItem w = ScheduleAlertActivity.times.get(0);
		assertEquals("08:30", w.getStartTime());
		// The end time was left at its default.
		assertEquals("23:59", w.getEndTime());
		assertFalse(w.getSun());
		assertTrue(w.getMon());
		assertEquals(1, ScheduleAlertActivity.selector1); // not counted again on this visit
		assertEquals(0, ScheduleAlertActivity.selector7);
		// A copy of b's intent without the type extra.
		Intent noType = new Intent(b.getIntent());
		noType.removeExtra("type");
		b.finish();
		s.startActivity(noType); // no type: closes, no crash
		assertTrue(App.next(2000).isFinishing());

		Contsts.startScheduleAlertActivity(s, 1, null, null); // no schedule: closes, no crash
		assertTrue(App.next(2000).isFinishing());
		s.onBackPressed();
	}

	/** Rename (server) and password change (server, then the camera), each put back after. */
	@Test
	public void renamesTheCameraAndChangesItsPassword() {
		Intent intent = settingsIntent();
		SettingActivity s = open(intent);
		// The original name and password are kept so they can be put back at the end.
		String name = text(s, R.id.device_name_str);
		String pwd = text(s, R.id.device_pwd_str);

		// nanoTime modulo 100000 gives up to five digits (1234567890 gives 67890), so the name
		// differs from run to run.
		editInfo(s, R.id.device_name, "Porch " + System.nanoTime() % 100000);
		String newName = text(s, R.id.device_name_str);
		assertTrue(newName.startsWith("Porch "));
		// The new name must also reach the device lists that DeviceGroupManager keeps.
		waitFor(() -> namesInList().contains(newName), 5000);
		editInfo(s, R.id.device_name, name);
		assertEquals(name, text(s, R.id.device_name_str));

		editInfo(s, R.id.device_pwd, "pw" + System.nanoTime() % 100000);
		assertEquals(s.getString(R.string.successfully_set), ShadowToast.getTextOfLatestToast());
		assertFalse(pwd.equals(text(s, R.id.device_pwd_str))); // the camera's answer
		editInfo(s, R.id.device_pwd, pwd); // sent with the new credentials
		assertEquals(pwd, text(s, R.id.device_pwd_str));
		s.onBackPressed();
		// After the screen is left, the original name must be back in those lists.
		waitFor(() -> namesInList().contains(name), 5000);
	}

	/** The firmware is checked against the server's and updated on the camera. */
	@Test
	public void firmwareIsCheckedAndUpdated() {
		SettingActivity s = open(settingsIntent());
		String shown = text(s, R.id.device_version_str);
		// The update runs only when the camera is not already on 2.1.0; in either case, the second
		// check below must report no update.
		if (!"2.1.0".equals(shown)) { // the data file's firmware; the camera has 2.0.0
			DeviceVersionActivity v = openVersion(s);
			assertEquals(shown, text(v, R.id.device_version_str));
			v.findViewById(R.id.check_update).performClick();
			// The update offer arrives as a dialog once the check's reply is handled.
			waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000);
			ShadowDialog.getLatestDialog().findViewById(R.id.complete).performClick();
			waitFor(() -> v.getString(R.string.update_success).equals(ShadowToast.getTextOfLatestToast()), 5000);
			// The settings screen behind must also show the new version.
			assertEquals("2.1.0", text(s, R.id.device_version_str));
			v.finish();
		}
		DeviceVersionActivity v = openVersion(s);
		v.findViewById(R.id.check_update).performClick();
		waitFor(() -> v.getString(R.string.no_update).equals(ShadowToast.getTextOfLatestToast()), 5000);
		s.onBackPressed();
	}

	// ------------------------------------------------------------------ helpers

	/** Alice's camera tapped on the device tab, then the intent CommonPlayerActivity builds for its settings icon. */
	static Intent settingsIntent() {
		// Logs in through App.launchLoggedIn and waits for the device grid to fill.
		Activity main = App.launchLoggedIn("alice@example.com", "alice123");
		GridView grid = (GridView) main.findViewById(R.id.groupDevice);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0, 5000);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Each grid item is clicked, and the intent it starts is read; items that start
			// nothing or start a different device are skipped.
			grid.performItemClick(null, i, i);
			Intent player = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			LocalDevice d = player == null ? null : (LocalDevice) player.getParcelableExtra("LocalDevice");
			if (d != null && CAM.equals(d.getDeviceId())) {
				Intent i2 = new Intent(main, SettingActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelable("deviceitem", d);
				i2.putExtras(bundle);
				String model = d.getDEVICE_TYPE();
				// The model keeps only the part before the first underscore when that underscore
				// follows a non-empty prefix, so IPC_5 gives IPC, while a type that starts with an
				// underscore is kept whole.
				i2.putExtra("model", model.indexOf("_") > 0 ? model.split("_")[0] : model);
				i2.putExtra("devicename", player.getStringExtra("devicename"));
				return i2;
			}
		}
		// Fails when no grid item leads to CAM.
		throw new AssertionError(CAM + " is not on alice's device tab");
	}

	/**
	 * Starts the screen, then waits until the language row is filled and the progress dialog is
	 * gone, which shows the camera's answer has been handled.
	 */
	static SettingActivity open(Intent intent) {
		SettingActivity s = (SettingActivity) App.start(intent);
		opened = s;
		try {
			waitFor(() -> text(s, R.id.language_str).length() > 0 && !progress(s), 5000);
		} catch (AssertionError e) {
			// On timeout the failure carries the progress state, the last toast and App.dump of
			// the view tree.
			throw new AssertionError("progress " + progress(s) + " toast " + ShadowToast.getTextOfLatestToast() + "\n"
					+ App.dump(s.getWindow().getDecorView()), e);
		}
		return s;
	}

	/** Opens a chooser row, picks the next item, returns to the settings screen; the position picked. */
	private static int choose(SettingActivity s, int rowId, int arrayId, int labelId) {
		// If the label is not in the array, now is -1 and the pick goes to position 0; otherwise
		// index 2 of 3 entries, for example, wraps to 0.
		int now = indexOf(array(s, arrayId), text(s, labelId));
		return pick(s, rowId, (now + 1) % array(s, arrayId).length);
	}

	/**
	 * Reads the current sensitivity from the chooser's defaultChoosePosition, closes that chooser,
	 * and picks the next of three positions, so 2 wraps to 0.
	 */
	private static int chooseSensitivity(SettingActivity s) {
		s.findViewById(R.id.sensitivity_layout).performClick();
		Activity chooser = App.next(2000);
		int now = chooser.getIntent().getIntExtra("defaultChoosePosition", 0);
		chooser.finish();
		return pick(s, R.id.sensitivity_layout, (now + 1) % 3);
	}

	/**
	 * Taps the row, clicks the chooser item at position, backs out, and then hands the chooser's
	 * result to the settings screen; the screen must show progress until the camera answers.
	 */
	private static int pick(SettingActivity s, int rowId, int position) {
		s.findViewById(rowId).performClick();
		ListChooseActivity chooser = (ListChooseActivity) App.next(2000);
		ListView lv = (ListView) chooser.findViewById(R.id.value_list);
		View row = lv.getAdapter().getView(position, null, lv);
		((View) row.findViewById(R.id.flow_number).getParent()).performClick();
		chooser.onBackPressed();
		// The chooser's result code and intent are delivered to the settings screen explicitly
		// with receiveResult.
		shadowOf(s).receiveResult(chooser.getIntent(), shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		assertTrue(progress(s));
		waitFor(() -> !progress(s), 5000);
		return position;
	}

	/** DeviceInfoActivity from a settings row: the new text, "finish", and it closes on success. */
	private static void editInfo(SettingActivity s, int rowId, String value) {
		s.findViewById(rowId).performClick();
		// Sets the edit field, then taps finish; the edit screen must close, and afterwards the
		// settings screen's own progress dialog must be gone.
		DeviceInfoActivity info = (DeviceInfoActivity) App.next(2000);
		((TextView) info.findViewById(R.id.edt_view)).setText(value);
		info.findViewById(R.id.title_right).performClick();
		try {
			waitFor(info::isFinishing, 5000);
		} catch (AssertionError e) {
			// The failure carries the last toast and the edit screen's progress state.
			throw new AssertionError("toast " + ShadowToast.getTextOfLatestToast() + " progress " + progress(info), e);
		}
		waitFor(() -> !progress(s), 5000);
	}

	private static DeviceVersionActivity openVersion(SettingActivity s) {
		// Taps the version row and returns the DeviceVersionActivity it starts.
		s.findViewById(R.id.device_version).performClick();
		return (DeviceVersionActivity) App.next(2000);
	}

	/** The TimePicker's dialog: set both wheels and OK. */
	private static void pickTime(int hour, int minute) {
		// The NumberPickers in the latest alert dialog are collected depth-first; the first is
		// taken as the hour and the second as the minute.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		List<NumberPicker> wheels = new ArrayList<>();
		collect(d.getWindow().getDecorView(), wheels);
		wheels.get(0).setValue(hour);
		wheels.get(1).setValue(minute);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// A short idle lets the OK click be handled.
		App.idle(50);
	}

	/**
	 * A NumberPicker is collected and not searched further; other view groups are searched child
	 * by child, in order.
	 */
	private static void collect(View v, List<NumberPicker> out) {
		if (v instanceof NumberPicker) {
			out.add((NumberPicker) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	private static View row(ListView list, int position) {
		// Builds a fresh row view from the adapter, with no view to reuse, so its controls can be
		// clicked without the list laying rows out.
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * Counts the schedule windows with Monday set; an empty list gives 0.
	 */
	private static int mondays() {
		int n = 0;
		for (AlertItem item : ScheduleAlertActivity.times) {
			n += item.getMon() ? 1 : 0;
		}
		return n;
	}

	/**
	 * Flattens every group of DeviceGroupManager's local map into one list of device names.
	 */
	private static List<String> namesInList() {
		List<String> names = new ArrayList<>();
		for (List<DeviceItem> group : DeviceGroupManager.getInstance().getDeviceInfoLocale().values()) {
			for (DeviceItem item : group) {
				names.add(item.getDevice_name());
			}
		}
		return names;
	}

	/**
	 * Reads SwipeRefreshLayout's private mListener by reflection; a missing field becomes an
	 * AssertionError.
	 */
	private static SwipeRefreshLayout.OnRefreshListener refreshListener(SwipeRefreshLayout pull) {
		try {
			Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
			f.setAccessible(true);
			return (SwipeRefreshLayout.OnRefreshListener) f.get(pull);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Whether the screen's progress dialog (BaseActivity) is up. */
	static boolean progress(Activity a) {
		try {
			// Reads BaseActivity's private prodialog; a null dialog counts as not showing.
			Field f = BaseActivity.class.getDeclaredField("prodialog");
			f.setAccessible(true);
			Dialog d = (Dialog) f.get(a);
			return d != null && d.isShowing();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Polls done, idling 50 ms and closing finished activities between checks, and fails with
	 * "timed out" once ms has passed; closeFinished runs once more after success, even when done
	 * held at once.
	 */
	static void waitFor(BooleanSupplier done, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			App.idle(50);
			App.closeFinished();
		}
		App.closeFinished();
	}

	static String text(Activity a, int id) {
		// A missing id makes getText throw NullPointerException.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int level(Activity a, int id) {
		// Switch state is held as the drawable level, which these tests expect to be 0 or 1.
		return ((ImageView) a.findViewById(id)).getDrawable().getLevel();
	}

	private static String[] array(Activity a, int id) {
		return a.getResources().getStringArray(id);
	}

	private static boolean in(Activity a, int arrayId, String value) {
		return indexOf(array(a, arrayId), value) >= 0;
	}

	/**
	 * Linear search by equals, returning -1 when the value is absent, which choose turns into
	 * position 0.
	 */
	private static int indexOf(String[] values, String value) {
		for (int i = 0; i < values.length; i++) {
			if (values[i].equals(value)) {
				return i;
			}
		}
		return -1;
	}
}
