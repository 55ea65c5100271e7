package com.vallenix.smartcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.opengles.GLFrameRenderer;
import com.vallenix.smartcam.bean.LocalDevice;
import com.vallenix.smartcam.bean.TVideoFile;
import com.vallenix.smartcam.managers.LocaleFileManager;
import com.vallenix.smartcam.ui.CommonPlayerActivity;
import com.vallenix.smartcam.ui.PlaybackActivity;
import com.vallenix.smartcam.view.ScalePanel;
import com.vallenix.smartcam.view.player.FrameLayoutScreenView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Callable;

/**
 * Playback of a camera's recordings by day (live view → playback). The stand-in camera
 * VRCAM000000001 records 08:00–08:20 and 12:30–13:00 every day (stubs/data/cloud.json).
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

	@Test
	public void playsTheDaySeeksContinuesAndChangesDay() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// A zone with daylight saving: every record request is shifted by its DST amount.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
		try {
			App.cloud();
			Activity main = App.settle(App.launch(), 3000);
			CommonPlayerActivity.starter(main, cloudDevice("VRCAM000000001", "123456"), "Front door");
			Activity live = App.next(2000);
			live.findViewById(R.id.playback).performClick();
			Activity pb = App.next(2000);
			assertTrue(pb instanceof PlaybackActivity);
			final ScalePanel scale = (ScalePanel) pb.findViewById(R.id.scale);
			final FrameLayoutScreenView scview = (FrameLayoutScreenView) pb.findViewById(R.id.player);

			// The day's two segments on the timeline; playing from the first one.
			Calendar today = Calendar.getInstance();
			waitUntil(() -> segments(scale).size() == 2 && scview.isPlayingBest(), 10000);
			assertSegment(segments(scale).get(0), today, "08:00:00", "08:20:00");
			assertSegment(segments(scale).get(1), today, "12:30:00", "13:00:00");
			assertEquals(day(today), ((TextView) pb.findViewById(R.id.date)).getText().toString());
			assertEquals("08:00", hhmm(time(scale)));

			// Drag the ruler to 08:19:55: playback goes on from there, inside the first segment.
			drag(scale, at(today, "08:19:55"));
			waitUntil(() -> scview.getBackPlayNowTime().getTimeInMillis() >= at(today, "08:19:50"), 5000);
			assertEquals("08:19", hhmm(scview.getBackPlayNowTime()));
			assertEquals("08:19", hhmm(time(scale)));

			// Snapshot and recording while playing.
			File cuts = new File(LocaleFileManager.getInstance().getPath(LocaleFileManager.SD_CARD_CUT_IMG_DIR));
			int before = count(cuts);
			pb.findViewById(R.id.take).performClick();
			pb.findViewById(R.id.video).performClick();
			assertEquals(View.VISIBLE, pb.findViewById(R.id.recording_tag).getVisibility());
			run(1500);
			App.idle(1000); // a second tap within a second is taken for a double tap
			assertEquals(before + 1, count(cuts));
			assertEquals(pb.getString(R.string.cutSucc), ShadowToast.getTextOfLatestToast());
			pb.findViewById(R.id.video).performClick();
			assertEquals(View.GONE, pb.findViewById(R.id.recording_tag).getVisibility());

			// The wall-mount popup: wall mount first, then its half-round mode.
			pb.findViewById(R.id.biguaImg).performClick();
			assertEquals(6, GLFrameRenderer.displayMode);
			LiveViewTest.latestPopup().getContentView().findViewById(R.id.banyuanImg).performClick();
			assertEquals(8, GLFrameRenderer.displayMode);

			// At file_end of the first segment, playback continues with the second.
			waitUntil(() -> time(scale).getTimeInMillis() >= at(today, "12:30:00"), 15000);
			assertEquals("12:30", hhmm(time(scale)));

			// The day before: its own segments, played from its first one.
			pb.findViewById(R.id.left_switch).performClick();
			final Calendar yesterday = (Calendar) today.clone();
			yesterday.add(Calendar.DAY_OF_MONTH, -1);
			assertEquals(day(yesterday), ((TextView) pb.findViewById(R.id.date)).getText().toString());
			waitUntil(() -> segments(scale).size() == 2 && day(segments(scale).get(0).startTime).equals(day(yesterday))
					&& scview.isPlayingBest(), 10000);
			assertSegment(segments(scale).get(1), yesterday, "12:30:00", "13:00:00");
			assertEquals(day(yesterday), day(time(scale)));
			// Not beyond today: the next day is today, and then no further.
			pb.findViewById(R.id.right_switch).performClick();
			pb.findViewById(R.id.right_switch).performClick();
			assertEquals(day(today), ((TextView) pb.findViewById(R.id.date)).getText().toString());
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	/** A LAN device is played at the address it was found at; a stale address reaches nothing. */
	@Test
	public void lanPlaybackUsesTheDeviceAddress() throws Exception {
		App.cloud();
		final PlaybackActivity pb = playback(lanDevice("127.0.0.1", 8000));
		final ScalePanel scale = (ScalePanel) pb.findViewById(R.id.scale);
		final FrameLayoutScreenView scview = (FrameLayoutScreenView) pb.findViewById(R.id.player);
		waitUntil(() -> segments(scale).size() == 2 && scview.isPlayingBest(), 10000);
		Calendar today = Calendar.getInstance();
		drag(scale, at(today, "12:40:00"));
		waitUntil(() -> scview.getBackPlayNowTime().getTimeInMillis() >= at(today, "12:39:55"), 5000);
		assertEquals("12:40", hhmm(time(scale)));
		pb.finish();

		final PlaybackActivity stale = playback(lanDevice("127.0.0.1", 8999));
		final ScalePanel staleScale = (ScalePanel) stale.findViewById(R.id.scale);
		run(3000);
		assertTrue(segments(staleScale).isEmpty());
		assertTrue(!((FrameLayoutScreenView) stale.findViewById(R.id.player)).isPlayingBest());
	}

	/**
	 * Turning the phone and back keeps the day's segments; Stop clears the timeline and the
	 * player drops the device's segment list. An offline camera shows no timeline.
	 */
	@Test
	public void rotationKeepsSegmentsStopDropsThem() throws Exception {
		App.cloud();
		final PlaybackActivity pb = playback(cloudDevice("1000000000003", "admin1"));
		final ScalePanel scale = (ScalePanel) pb.findViewById(R.id.scale);
		final FrameLayoutScreenView scview = (FrameLayoutScreenView) pb.findViewById(R.id.player);
		waitUntil(() -> segments(scale).size() == 1 && scview.isPlayingBest(), 10000);

		Settings.System.putInt(pb.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
		Configuration c = new Configuration(pb.getResources().getConfiguration());
		c.orientation = Configuration.ORIENTATION_LANDSCAPE;
		pb.onConfigurationChanged(c);
		assertEquals(View.GONE, pb.findViewById(R.id.playback_btmLin).getVisibility());
		c.orientation = Configuration.ORIENTATION_PORTRAIT;
		pb.onConfigurationChanged(c);
		assertEquals(View.VISIBLE, pb.findViewById(R.id.playback_btmLin).getVisibility());
		Map<Integer, List<TVideoFile>> cached = ReflectionHelpers.getField(pb, "recordTimes");
		assertEquals(1, cached.get(scview.getChooseID()).size());
		assertEquals(1, segments(scale).size());

		run(1000);
		assertEquals(1, segments(scale).size());

		pb.findViewById(R.id.vr_close).performClick();
		run(1000);
		assertTrue(segments(scale).isEmpty());
		Object player = ReflectionHelpers.getField(scview, "devicePlayer");
		Map<String, ?> lists = ReflectionHelpers.getField(player, "playbackRecordTimes");
		assertNull(lists.get("1000000000003"));
		pb.finish();

		PlaybackActivity offline = playback(cloudDevice("VRCAM000000002", "654321"));
		run(3000);
		assertTrue(segments((ScalePanel) offline.findViewById(R.id.scale)).isEmpty());
		assertTrue(!((FrameLayoutScreenView) offline.findViewById(R.id.player)).isPlayingBest());
	}

	/**
	 * The device list still holds an old password: the camera refuses it and the screen asks for the
	 * device account. The user types it with spaces around it, and the retry plays the day.
	 */
	@Test
	public void deviceLoginPromptTakesTrimmedCredentials() throws Exception {
		App.launchLoggedIn("alice@example.com", "alice123");
		final PlaybackActivity pb = playback(cloudDevice("VRCAM000000001", "old-pwd"));
		final ScalePanel scale = (ScalePanel) pb.findViewById(R.id.scale);
		final FrameLayoutScreenView scview = (FrameLayoutScreenView) pb.findViewById(R.id.player);
		run(2000);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog != null && dialog.isShowing());
		((EditText) dialog.findViewById(R.id.account)).setText(" admin ");
		((EditText) dialog.findViewById(R.id.password)).setText(" 123456 ");
		dialog.findViewById(R.id.complete).performClick();
		run(1000);
		scview.findViewById(R.id.add_video_img).performClick();
		waitUntil(() -> segments(scale).size() == 2 && scview.isPlayingBest(), 10000);
	}

	// ---------------------------------------------------------------- helpers

	/** A cloud device as the device list hands it on (DeviceItem.device2LocalDevice). */
	private static LocalDevice cloudDevice(String id, String pwd) {
		LocalDevice d = new LocalDevice();
		d.setDeviceId(id);
		d.setDeviceAccount("admin");
		d.setDevicePwd(pwd);
		d.setType(35);
		return d;
	}

	/** VRCAM000000001 as the LAN search finds it (LocalDevice.parse), with its credentials. */
	private static LocalDevice lanDevice(String ip, int port) throws Exception {
		LocalDevice d = LocalDevice.parse(new org.json.JSONObject()
				.put("device_id", "VRCAM000000001").put("dev_local_ip", ip).put("dev_local_port", port));
		d.setDeviceAccount("admin");
		d.setDevicePwd("123456");
		return d;
	}

	/** The screen with the intent PlaybackActivity.start builds. */
	private static PlaybackActivity playback(LocalDevice d) {
		final Intent[] started = new Intent[1];
		PlaybackActivity.start(new ContextWrapper(App.context()) {
			@Override
			public void startActivity(Intent intent) {
				started[0] = intent;
			}
		}, d, "", null);
		return (PlaybackActivity) App.start(started[0]);
	}

	private static List<TVideoFile> segments(ScalePanel scale) {
		return ReflectionHelpers.getField(scale, "segments");
	}

	private static Calendar time(ScalePanel scale) {
		return ReflectionHelpers.getField(scale, "calendar");
	}

	/** A finger drags the ruler so that t comes under the centre mark, then lets go. */
	private static void drag(ScalePanel scale, long t) {
		float pxPerMinute = 2f * scale.getResources().getDisplayMetrics().density;
		float dx = -(t - time(scale).getTimeInMillis()) / 60000f * pxPerMinute;
		float x = 200;
		long now = SystemClock.uptimeMillis();
		scale.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
		scale.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x + dx, 10, 0));
		scale.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x + dx, 10, 0));
	}

	/** Lets worker threads run and the camera's one-second ticks pass, for ms of camera time. */
	private static void run(long ms) {
		for (long t = 0; t < ms; t += 100) {
			App.idle(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	private static void waitUntil(Callable<Boolean> done, long ms) throws Exception {
		for (long t = 0; t < ms; t += 100) {
			if (done.call()) {
				return;
			}
			run(100);
		}
		assertTrue("timed out", done.call());
	}

	private static long at(Calendar day, String hms) {
		String[] p = hms.split(":");
		Calendar c = (Calendar) day.clone();
		c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(p[0]));
		c.set(Calendar.MINUTE, Integer.parseInt(p[1]));
		c.set(Calendar.SECOND, Integer.parseInt(p[2]));
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	private static void assertSegment(TVideoFile f, Calendar day, String start, String end) {
		assertEquals(at(day, start), f.startTime.getTimeInMillis());
		assertEquals(at(day, end), f.endTime.getTimeInMillis());
	}

	private static String day(Calendar c) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
	}

	private static String hhmm(Calendar c) {
		return new SimpleDateFormat("HH:mm", Locale.US).format(c.getTime());
	}

	private static int count(File dir) {
		String[] names = dir.list();
		return names == null ? 0 : names.length;
	}
}
