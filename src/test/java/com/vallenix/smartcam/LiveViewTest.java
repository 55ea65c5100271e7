/*
 * Tests live playback in CommonPlayerActivity: reaching it from the device grid or from a LAN
 * search, reconnecting after a drop, audio and hold-to-talk, stream quality, snapshot and
 * recording, VR display modes, the settings icon and the device login prompt. openPlayer signs in,
 * taps the first tile and waits until FrameLayoutScreenView reports its best playing state, and
 * most tests start from there. What player 1 is streaming is read back from
 * NativeMediaPlayer.standInStream(1) as a string of camera id, stream index, path (p2p or lan) and
 * an optional audio or talk suffix, such as CAM/2/p2p/audio. Tests that change the camera's
 * password set it back to 123456 in a finally block, so later tests can still connect.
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
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.opengles.GLFrameRenderer;
import com.vallenix.smartcam.adapter.AlbumListAdapter;
import com.vallenix.smartcam.bean.LocalDevice;
import com.vallenix.smartcam.fragment.DeviceFragment;
import com.vallenix.smartcam.managers.LocaleFileManager;
import com.vallenix.smartcam.net.HttpInferaceFactory;
import com.vallenix.smartcam.ui.AlbumActivity;
import com.vallenix.smartcam.ui.CommonPlayerActivity;
import com.vallenix.smartcam.ui.SearchResultActivity;
import com.vallenix.smartcam.ui.SettingActivity;
import com.vallenix.smartcam.view.player.FrameLayoutScreenView;
import com.xc.p2pVideo.NativeMediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Live view (CommonPlayerActivity) from the device tile of an online camera, on the stand-in camera. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {

	/**
	 * Id of the camera every test plays; the stream strings and the password helper are built from
	 * it.
	 */
	static final String CAM = "VRCAM000000001";

	/** alice's device list, then a tap on the tile of her online camera: the player, once it plays. */
	static CommonPlayerActivity openPlayer() {
		Activity main = App.launchLoggedIn("alice@example.com", "alice123");
		GridView grid = (GridView) main.findViewById(R.id.groupDevice);
		// Idles 300 ms so the grid has its tiles before child 0 is taken.
		App.idle(300);
		// Taps the first tile; the title check in the first test expects it to be the camera named
		// Front door.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		CommonPlayerActivity player = (CommonPlayerActivity) App.next(2000);
		// openPlayer fails here if playback does not reach its best state within waitPlaying's
		// five seconds.
		assertTrue(waitPlaying(player));
		return player;
	}

	static FrameLayoutScreenView scview(Activity player) {
		return (FrameLayoutScreenView) player.findViewById(R.id.scview);
	}

	/**
	 * Polls isPlayingBest every 50 ms of idle for up to 5000 ms of wall-clock time, then idles 100
	 * ms more and returns the state as it is at that point. A player that leaves its best state
	 * during that last step therefore counts as not playing.
	 */
	static boolean waitPlaying(Activity player) {
		long end = System.currentTimeMillis() + 5000;
		while (!scview(player).isPlayingBest() && System.currentTimeMillis() < end) {
			App.idle(50);
		}
		App.idle(100);
		return scview(player).isPlayingBest();
	}

	@Test
	public void cloudCameraPlaysLiveAndReconnects() {
		CommonPlayerActivity player = openPlayer();
		assertEquals("Front door", ((TextView) player.findViewById(R.id.title_center)).getText().toString());
		// A cloud camera opens stream 2 over the p2p path first; the quality test shows that index
		// 2 is the fluent stream.
		assertEquals(CAM + "/2/p2p", NativeMediaPlayer.standInStream(1));
		// After 1100 ms the play-time label has text, which shows the clock is running.
		App.idle(1100);
		assertTrue(((TextView) player.findViewById(R.id.play_time)).getText().length() > 0);

		// the camera drops off the network: native 4040, the player reconnects by itself
		NativeMediaPlayer.standInDrop(CAM);
		App.idle(100);
		// waitPlaying succeeds here only if the player reconnects with no user action.
		assertTrue(waitPlaying(player));
		assertEquals(CAM + "/2/p2p", NativeMediaPlayer.standInStream(1));

		// Stop, then the tile's retry image
		player.findViewById(R.id.vrcoleLin).performClick();
		App.idle(300);
		assertFalse(scview(player).isPlaying());
		assertEquals(null, NativeMediaPlayer.standInStream(1));
		// The add_video_img image inside the screen view restarts playback on the same stream.
		scview(player).findViewById(R.id.add_video_img).performClick();
		assertTrue(waitPlaying(player));
		assertEquals(CAM + "/2/p2p", NativeMediaPlayer.standInStream(1));
	}

	/** The title's right image: the settings icon. */
	static View settingsIcon(Activity player) {
		// Takes the parent of title_right and returns its child at index 1, so this depends on
		// that order in the layout.
		return ((ViewGroup) player.findViewById(R.id.title_right).getParent()).getChildAt(1);
	}

	static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/**
	 * Sends a single touch event at (1,1), using the current uptime as both down time and event
	 * time; it serves for both press and release of hold-to-talk.
	 */
	static void touch(View v, int action) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 1, 1, 0));
	}

	@Test
	public void lanCameraFoundBySearchPlaysOnLocalPath() {
		FragmentActivity main = (FragmentActivity) App.launchLoggedIn("alice@example.com", "alice123");
		// Keeps the last DeviceFragment among the main activity's fragments; if there is none,
		// devices stays null and the sensor call below throws.
		DeviceFragment devices = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof DeviceFragment) {
				devices = (DeviceFragment) f;
			}
		}
		// a shake starts the LAN search
		devices.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] { 20f, 0f, 0f }).setTimestamp(1).build());
		// 1500 ms lets the LAN search run and show its result banner.
		App.idle(1500);
		assertEquals(View.VISIBLE, main.findViewById(R.id.searchNarrow).getVisibility()); // "found n devices"
		// The fragment clears its result list right after startActivity, which a device has already
		// parcelled; Robolectric keeps the list itself, so the test sends the search's devices the same way.
		ArrayList<LocalDevice> found = new ArrayList<LocalDevice>();
		// Rebuilds the found devices from the native search's JSON by copying each entry's id,
		// local ip, port and type; a JSON error fails the test as an AssertionError.
		try {
			org.json.JSONArray a = new org.json.JSONObject(NativeMediaPlayer.JniGetLocalDevices()).getJSONArray("devices");
			for (int i = 0; i < a.length(); i++) {
				LocalDevice d = new LocalDevice();
				d.setDeviceId(a.getJSONObject(i).optString("device_id"));
				d.setDeviceIp(a.getJSONObject(i).optString("dev_local_ip"));
				d.setDevicePort(a.getJSONObject(i).optInt("dev_local_port"));
				d.setDEVICE_TYPE(a.getJSONObject(i).optString("DEVICE_TYPE"));
				found.add(d);
			}
		} catch (org.json.JSONException e) {
			throw new AssertionError(e);
		}
		Intent search = new Intent(main, SearchResultActivity.class);
		// searchs is the extra SearchResultActivity reads its device list from.
		search.putParcelableArrayListExtra("searchs", found);
		SearchResultActivity results = (SearchResultActivity) App.start(search);
		ListView list = (ListView) results.findViewById(R.id.searchList);
		// Keeps the last row whose item text contains CAM; if no row matches, position 1 is
		// clicked instead.
		int pos = -1;
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) != null && String.valueOf(list.getItemAtPosition(i)).contains(CAM)) {
				pos = i;
			}
		}
		list.performItemClick(null, pos < 0 ? 1 : pos, 0);
		// The row click opens a popup where the camera's local account and password are typed.
		View pop = latestPopup().getContentView();
		((EditText) pop.findViewById(R.id.localaccount)).setText("admin");
		((EditText) pop.findViewById(R.id.localpwd)).setText("123456");
		pop.findViewById(R.id.localPreview).performClick();
		CommonPlayerActivity player = (CommonPlayerActivity) App.next(2000);
		assertTrue(waitPlaying(player));
		// The lan path shows that playback runs over the local network rather than p2p.
		assertEquals(CAM + "/2/lan", NativeMediaPlayer.standInStream(1));
		// a LAN camera has no settings icon
		assertEquals(View.GONE, settingsIcon(player).getVisibility());
	}

	@Test
	public void liveAudioAndHoldToTalk() {
		CommonPlayerActivity player = openPlayer();
		// voiceLin turns live sound on, which adds the audio suffix to the stream.
		player.findViewById(R.id.voiceLin).performClick();
		App.idle(300);
		assertEquals(CAM + "/2/p2p/audio", NativeMediaPlayer.standInStream(1));

		View voice = player.findViewById(R.id.voice);
		// Pressing and holding the voice button switches the stream to talk.
		touch(voice, MotionEvent.ACTION_DOWN);
		App.idle(300);
		// talking mutes the live sound and locks portrait
		assertEquals(CAM + "/2/p2p/talk", NativeMediaPlayer.standInStream(1));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
		// Releasing the button goes back to live audio.
		touch(voice, MotionEvent.ACTION_UP);
		App.idle(300);
		assertEquals(CAM + "/2/p2p/audio", NativeMediaPlayer.standInStream(1));

		// A second voiceLin click turns sound off and drops the suffix.
		player.findViewById(R.id.voiceLin).performClick();
		App.idle(300);
		assertEquals(CAM + "/2/p2p", NativeMediaPlayer.standInStream(1));
	}

	@Test
	public void streamQualitySwitchesHdClearFluent() {
		CommonPlayerActivity player = openPlayer();
		TextView label = (TextView) player.findViewById(R.id.stream_str);
		// ids and texts are paired by index, and the s-th choice must open stream s. For example,
		// s = 1 expects bd_text on the label and CAM/1/p2p as the stream, so HD is 0, clear 1 and
		// fluent 2.
		int[] ids = { R.id.hd_resolution, R.id.bd_resolution, R.id.flu_resolution };
		int[] texts = { R.string.hd_text, R.string.bd_text, R.string.fluency_tv };
		for (int s = 0; s < 3; s++) {
			// Each round opens the popup from the label again and clicks the choice in the latest
			// popup.
			label.performClick();
			latestPopup().getContentView().findViewById(ids[s]).performClick();
			App.idle(400);
			assertEquals(player.getString(texts[s]), label.getText().toString());
			assertEquals(CAM + "/" + s + "/p2p", NativeMediaPlayer.standInStream(1));
		}
	}

	@Test
	public void snapshotAndRecordingAreListedInTheAlbum() {
		CommonPlayerActivity player = openPlayer();
		LocaleFileManager files = LocaleFileManager.getInstance();
		player.findViewById(R.id.local_camera).performClick();
		App.idle(500);
		assertEquals(player.getString(R.string.cutSucc), ShadowToast.getTextOfLatestToast());
		String[] cuts = new File(files.getPath(10)).list();
		// Exactly one jpeg is expected, so the directory from getPath(10) must start each test
		// empty.
		assertTrue(cuts != null && cuts.length == 1 && cuts[0].endsWith(".jpeg"));

		player.findViewById(R.id.leshi_video).performClick();
		// After 2200 ms of idle, isRecording must be true.
		App.idle(2200);
		assertTrue(scview(player).isRecording());
		player.findViewById(R.id.leshi_video).performClick();
		App.idle(500);
		assertFalse(scview(player).isRecording());
		String[] thumbs = new File(files.getPath(7)).list();
		assertTrue(thumbs != null && thumbs.length == 1 && thumbs[0].startsWith("thum_") && thumbs[0].endsWith(".jpeg"));
		// Strips .jpeg from the thumbnail name, because the recording under getPath(8) shares its
		// base name; for example, thum_X.jpeg pairs with thum_X.mp4.
		String name = thumbs[0].substring(0, thumbs[0].length() - ".jpeg".length());
		File mp4 = new File(files.getPath(8), name + ".mp4");
		assertTrue(mp4.length() > 0);

		AlbumActivity album = (AlbumActivity) App.start(new Intent(player, AlbumActivity.class));
		android.widget.ListAdapter la = ((ListView) album.findViewById(R.id.album_lv)).getAdapter();
		// The album list may wrap its adapter for header views, so the AlbumListAdapter is taken
		// from inside the wrapper.
		AlbumListAdapter groups = (AlbumListAdapter) (la instanceof android.widget.HeaderViewListAdapter
				? ((android.widget.HeaderViewListAdapter) la).getWrappedAdapter() : la);
		List<String> listed = new ArrayList<String>();
		// Each adapter item is a group holding a List of Files, and their names are flattened so
		// both the snapshot and the recording's thumbnail can be searched for.
		for (int i = 0; i < groups.getCount(); i++) {
			for (Object f : (List<?>) groups.getItem(i)) {
				listed.add(((File) f).getName());
			}
		}
		// On failure, the message shows every listed name.
		assertTrue(listed.toString(), listed.contains(cuts[0]) && listed.contains(thumbs[0]));
	}

	@Test
	public void vrModesFromTheModePopups() {
		CommonPlayerActivity player = openPlayer();
		App.idle(200);
		// Opens the first mode popup; its images set GLFrameRenderer's static displayMode and
		// eyeMode, which are read back directly.
		player.findViewById(R.id.dingshiLin).performClick();
		View top = latestPopup().getContentView();
		top.findViewById(R.id.sipingImg).performClick();
		assertEquals(0, GLFrameRenderer.displayMode);
		assertEquals(2, GLFrameRenderer.eyeMode);
		top.findViewById(R.id.yuantongImg).performClick();
		assertEquals(5, GLFrameRenderer.displayMode);

		player.findViewById(R.id.biguaLin).performClick();
		View wall = latestPopup().getContentView();
		// Opening this popup already sets mode 6 before any image in it is clicked.
		assertEquals(6, GLFrameRenderer.displayMode); // wall mount comes first
		wall.findViewById(R.id.jiaozhengImg).performClick();
		assertEquals(7, GLFrameRenderer.displayMode);
		wall.findViewById(R.id.banyuanImg).performClick();
		assertEquals(8, GLFrameRenderer.displayMode);
		// the cruise bar stays hidden, as the code has it
		assertEquals(View.GONE, player.findViewById(R.id.xunhangLin).getVisibility());
	}

	@Test
	public void settingsIconOpensSettingActivity() {
		CommonPlayerActivity player = openPlayer();
		assertEquals(View.VISIBLE, settingsIcon(player).getVisibility());
		settingsIcon(player).performClick();
		// getNextStartedActivity returns the intent the click started without running that
		// activity; the device arrives in it as the deviceitem parcelable.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), started.getComponent().getClassName());
		LocalDevice device = started.getExtras().getParcelable("deviceitem");
		assertEquals(CAM, device.getDeviceId());
	}

	/** The camera's password, changed as the device settings do it: on the camera, then on the cloud. */
	static void setCameraPassword(String oldPwd, String newPwd) {
		// Builds the cmd_set_param request by joining strings, so neither password may contain a
		// double quote or a backslash.
		String json = "{\"cmd\":\"cmd_set_param\",\"device_id\":\"" + CAM + "\",\"channel_id\":0,\"dev_username\":\"admin\","
				+ "\"dev_passwd\":\"" + oldPwd + "\",\"devPassWord\":\"" + newPwd + "\"}";
		// Drops any session the camera still holds, so the send below opens a new one with the old
		// password. The second send makes the change, and the session is deleted afterwards so the
		// next connection has to log in again.
		NativeMediaPlayer.JniDeleteDevSession(CAM);
		NativeMediaPlayer.JniSendJsonReqToPlatformV2(CAM, json); // opens the session
		NativeMediaPlayer.JniSendJsonReqToPlatformV2(CAM, json);
		NativeMediaPlayer.JniDeleteDevSession(CAM);
		Map<String, String> p = new HashMap<String, String>();
		p.put("device_id", CAM);
		p.put("password", newPwd);
		// A one-element array lets the anonymous callback write the result. The assert right after
		// holds only if the callback has run by the time getPostResponse returns.
		final boolean[] ok = { false };
		HttpInferaceFactory.getPostResponse("device/setDevicePassword", p, new HttpInferaceFactory.postCallBack() {
			@Override
			public void responseSuccess(String response) {
				// Success means the body contains code 0; responseError leaves ok false, so the
				// assert fails.
				ok[0] = response.contains("\"code\":0");
			}

			@Override
			public void responseError(int code) {
			}
		});
		assertTrue(ok[0]);
	}

	@Test
	public void deviceLoginPromptTakesNewCredentials() {
		Activity main = App.launchLoggedIn("alice@example.com", "alice123");
		GridView grid = (GridView) main.findViewById(R.id.groupDevice);
		App.idle(300);
		// the list on screen still holds the old password when the camera's changes
		setCameraPassword("123456", "cam-4321");
		// The steps after the password change run inside try, so the finally puts 123456 back even
		// when an assert fails.
		try {
			grid.performItemClick(grid.getChildAt(0), 0, 0);
			CommonPlayerActivity player = (CommonPlayerActivity) App.next(2000);
			App.idle(1000);
			Dialog dialog = ShadowDialog.getLatestDialog();
			// The old saved password is refused, so a login dialog is showing and playback has not
			// started.
			assertTrue(dialog != null && dialog.isShowing());
			assertFalse(scview(player).isPlayingBest());
			((EditText) dialog.findViewById(R.id.account)).setText("admin");
			((EditText) dialog.findViewById(R.id.password)).setText("wrong");
			dialog.findViewById(R.id.complete).performClick();
			App.idle(1000);
			// A wrong password gives this toast, and the typed value must not be saved in the
			// player's list string.
			assertEquals("The device user name or password is wrong", ShadowToast.getTextOfLatestToast());
			String saved = scview(player).readPlayerListString();
			assertFalse(saved.contains("wrong"));

			// Sends the account-change action straight to the player with player id 1, CAM and
			// action 10022, which brings the login dialog up again.
			player.action(new Intent("longse.action.CHANGED_DEVICE_ACCOUNT_INFO_DIALOG").putExtra("player_id", 1)
					.putExtra("player_deviceid", CAM).putExtra("player_action", 10022));
			dialog = ShadowDialog.getLatestDialog();
			((EditText) dialog.findViewById(R.id.account)).setText("admin");
			((EditText) dialog.findViewById(R.id.password)).setText("cam-4321");
			dialog.findViewById(R.id.complete).performClick();
			App.idle(1000);
			// The correct password is stored in the player's list string; on failure the message
			// shows the whole string.
			assertTrue(scview(player).readPlayerListString(), scview(player).readPlayerListString().contains("cam-4321"));
			// the retry image plays with the new password
			scview(player).findViewById(R.id.add_video_img).performClick();
			assertTrue(waitPlaying(player));

			// the password is set back; after Stop the retry asks again, and the user types the
			// credentials with spaces around them: the retry plays
			setCameraPassword("cam-4321", "123456");
			player.findViewById(R.id.vrcoleLin).performClick();
			App.idle(300);
			scview(player).findViewById(R.id.add_video_img).performClick();
			App.idle(1000);
			dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			((EditText) dialog.findViewById(R.id.account)).setText(" admin ");
			((EditText) dialog.findViewById(R.id.password)).setText(" 123456 ");
			// The spaces around both values have to be trimmed, or the retry below would not play.
			dialog.findViewById(R.id.complete).performClick();
			App.idle(1000);
			scview(player).findViewById(R.id.add_video_img).performClick();
			assertTrue(waitPlaying(player));
		} finally {
			setCameraPassword("cam-4321", "123456");
		}
	}
}
