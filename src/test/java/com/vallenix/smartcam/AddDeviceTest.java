package com.vallenix.smartcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.vallenix.smartcam.bean.DeviceItem;
import com.vallenix.smartcam.bean.LocalDevice;
import com.vallenix.smartcam.ui.AddDeviceActivity;
import com.vallenix.smartcam.ui.ChooseTypeSettingWifiActivity;
import com.vallenix.smartcam.ui.MainActivity;
import com.vallenix.smartcam.ui.QRActivity;
import com.vallenix.smartcam.utils.qr.CreateQRCode;
import com.xc.p2pVideo.NativeMediaPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Adding cameras: by serial, over the camera's hotspot, one-key Wi-Fi, LAN viewing, shared QR, Wi-Fi change. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddDeviceTest {

	/** Unbound and online in the stand-ins' data file; its account is admin/admin1. */
	private static final String CAM = "1000000000003";
	/** Alice's, account admin/123456. */
	private static final String ALICES = "VRCAM000000001";
	/** Unbound and waiting for the Wi-Fi link in the data file; account admin/admin4, verify code 4821. */
	private static final String LINK_CAM = "1000000000004";

	@Before
	@After
	public void resetCameras() {
		screens.clear();
		App.cloud().getState().releaseDevice(CAM);
		App.cloud().getState().releaseDevice(LINK_CAM);
		App.cloud().getState().dropShares(ALICES);
		NativeMediaPlayer.standInReset();
	}

	// ------------------------------------------------------------------ tests

	@Test
	public void addBySerialTypedIntoScanner() {
		MainActivity main = loggedIn("alice@example.com", "alice123");
		QRActivity qr = openAddRow(main, R.id.xuliehao_tianjia);
		titleRightText(qr).performClick();
		answerDialog(CAM);
		AddDeviceActivity add = (AddDeviceActivity) nextScreen(3000);
		assertEquals(CAM, text(add, R.id.input_serial));
		assertTrue(qr.isFinishing());

		ListView groups = (ListView) add.findViewById(R.id.group_listview);
		waitFor(() -> groups.getAdapter().getCount() > 1, 3000);
		String group = "Porch " + System.nanoTime();
		clickRow(groups, groups.getAdapter().getCount() - 1); // the "add group" row
		answerDialog(group);
		int newRow = waitForRow(groups, group, 3000);

		((EditText) add.findViewById(R.id.input_device_name)).setText("Shop");
		((EditText) add.findViewById(R.id.input_device_account)).setText("admin");
		((EditText) add.findViewById(R.id.input_device_password)).setText("admin1");
		clickRow(groups, newRow);
		assertEquals(group, text(add, R.id.device_group_name));
		titleRightText(add).performClick();
		waitFor(add::isFinishing, 3000);
		assertEquals(App.context().getString(R.string.bind_ok), ShadowToast.getTextOfLatestToast());
		App.idle(300);
		assertTrue(deviceIds(main).contains(CAM));
	}

	@Test
	public void bindSharedCameraFromGalleryQr() throws Exception {
		MainActivity main = loggedIn("bob@example.com", "bob12345");
		assertFalse(deviceIds(main).contains(ALICES));
		QRActivity qr = openAddRow(main, R.id.qr_tianjia);
		pickGalleryQr(qr, "{\"device_id\":\"" + ALICES + "\",\"local_user\":\"admin\",\"local_pwd\":\"123456\"}");
		waitFor(qr::isFinishing, 3000);
		assertEquals(App.context().getString(R.string.bind_ok), ShadowToast.getTextOfLatestToast());
		App.idle(300);
		assertTrue(deviceIds(main).contains(ALICES));
	}


	/** Only the camera's hotspot is listed, also after the user leaves the list and comes back; the camera is set up and bound. */
	@Test
	public void addOverCameraHotspot() throws Exception {
		MainActivity main = loggedIn("alice@example.com", "alice123");
		nearby("HSIPC-000003", "[WPA2-PSK-CCMP][ESS]", "HomeNet", "[WPA2-PSK-CCMP][ESS]");
		QRActivity qr = openAddRow(main, R.id.juyuwang_tianjia);
		pickGalleryQr(qr, CAM);
		Activity hotspots = nextScreen(3000);
		assertEquals("WifiChooseActivity", hotspots.getClass().getSimpleName());
		ListView hotspotList = (ListView) hotspots.findViewById(R.id.devicesel);
		assertEquals(-1, rowOf(hotspotList, "HomeNet"));
		waitFor(() -> rowOf(hotspotList, "HSIPC-000003") > 0, 2000);
		leaveAndReturn(hotspots);
		assertEquals(-1, rowOf(hotspotList, "HomeNet"));
		clickWifiRow(hotspotList, "HSIPC-000003");
		Activity pwd = nextScreen(2000);
		((EditText) pwd.findViewById(R.id.inputpwd)).setText("camera-pass");
		titleRightText(pwd).performClick();
		assertEquals("HSIPC-000003", joinRequestedNetwork());
		AddDeviceActivity account = (AddDeviceActivity) nextScreen(5000);
		((EditText) account.findViewById(R.id.input_device_account)).setText("admin");
		((EditText) account.findViewById(R.id.input_device_password)).setText("admin1");
		titleRightText(account).performClick();
		Activity router = nextScreen(2000);
		assertEquals("DeviceSettingWifiActivity", router.getClass().getSimpleName());
		waitFor(() -> rowOf((ListView) router.findViewById(R.id.wifirooterlist), "HomeNet") > 0, 2000);
		clickWifiRow((ListView) router.findViewById(R.id.wifirooterlist), "HomeNet");
		((EditText) router.findViewById(R.id.rooterpwdinput)).setText("home-pass");
		titleRightText(router).performClick();
		waitFor(() -> wifi().getLastEnabledNetwork() != null
				&& "\"HomeNet\"".equals(wifi().getWifiConfiguration(wifi().getLastEnabledNetwork().first).SSID), 3000);
		joinRequestedNetwork();
		bindNamed((AddDeviceActivity) nextScreen(5000), null, App.context().getString(R.string.bind_ok));
		assertTrue(deviceIds(main).contains(CAM));
	}

	/**
	 * A typed serial; the router list leaves out the camera's hotspot, also after the user leaves it and comes
	 * back; the camera comes online through the link, and its verify code is asked and checked.
	 */
	@Test
	public void oneKeyWifiSetUp() throws Exception {
		MainActivity main = loggedIn("alice@example.com", "alice123");
		nearby("HomeNet", "[WPA2-PSK-CCMP][ESS]", "HSIPC-000003", "[ESS]");
		phoneOn("HomeNet");
		QRActivity qr = openAddRow(main, R.id.wifi_yijian);
		titleRightText(qr).performClick();
		answerDialog(LINK_CAM);
		Activity net = nextScreen(3000);
		assertEquals("HomeNet", text(net, R.id.currentSelect));
		ListView routers = (ListView) net.findViewById(R.id.device_list_view);
		waitFor(() -> rowOf(routers, "HomeNet") > 0, 2000);
		leaveAndReturn(net);
		assertEquals(-1, rowOf(routers, "HSIPC-000003"));
		clickWifiRow(routers, "HomeNet");
		titleRightText(net).performClick();
		Activity pwd = nextScreen(2000);
		((EditText) pwd.findViewById(R.id.inputpwd)).setText("home-pass");
		titleRightText(pwd).performClick();
		Activity tips = nextScreen(2000);
		// frames only as the clock moves: the search screen's endless animation would never let the looper idle
		ShadowChoreographer.setPaused(true);
		tips.findViewById(R.id.nextSearch).performClick();
		Activity search = nextScreen(2000);
		assertEquals("SearchDeviceActivity", search.getClass().getSimpleName());
		AddDeviceActivity add = (AddDeviceActivity) nextScreen(5000);
		assertEquals(LINK_CAM, text(add, R.id.input_serial));
		assertEquals(View.VISIBLE, add.findViewById(R.id.input_device_verify_layout).getVisibility());
		((EditText) add.findViewById(R.id.input_device_verify)).setText("1234");
		bindNamed(add, "admin4", "The verify code is wrong");
		((EditText) add.findViewById(R.id.input_device_verify)).setText("4821");
		bindNamed(add, "admin4", App.context().getString(R.string.bind_ok));
		assertTrue(deviceIds(main).contains(LINK_CAM));
	}

	/** Leaving the password screen while it still looks for the camera on the LAN ends that search. */
	@Test
	public void leavingTheHotspotSearchStopsIt() throws Exception {
		MainActivity main = loggedIn("alice@example.com", "alice123");
		nearby("HSIPC-000004", "[WPA2-PSK-CCMP][ESS]");
		pickGalleryQr(openAddRow(main, R.id.juyuwang_tianjia), LINK_CAM);
		ListView hotspots = (ListView) nextScreen(3000).findViewById(R.id.devicesel);
		clickWifiRow(hotspots, "HSIPC-000004");
		Activity pwd = nextScreen(2000);
		((EditText) pwd.findViewById(R.id.inputpwd)).setText("camera-pass");
		titleRightText(pwd).performClick();
		joinRequestedNetwork();
		for (int i = 0; i < 30; i++) {
			step(); // the join is checked every half second; then the search runs, the camera still offline
		}
		pwd.onBackPressed();
		step();
		NativeMediaPlayer.JniWifiLinkSendOpen("HomeNet", "home-pass", "WPA2");
		NativeMediaPlayer.JniWifiLinkSendStart(); // now it answers on the LAN
		assertEquals(null, nextScreen(2000));
	}

	@Test
	public void watchLanCameraLoggedOut() throws Exception {
		MainActivity main = (MainActivity) App.settle(App.launch(), 1500);
		nearby("HSIPC-000003", "[WPA2-PSK-CCMP][ESS]", "HomeNet", "[WPA2-PSK-CCMP][ESS]");
		ChooseTypeSettingWifiActivity choose = openChooser(main);
		assertEquals(View.GONE, choose.findViewById(R.id.xuliehao_tianjia).getVisibility());
		assertEquals(View.GONE, choose.findViewById(R.id.qr_tianjia).getVisibility());
		choose.findViewById(R.id.lan_device).performClick();
		QRActivity qr = (QRActivity) nextScreen(2000);
		pickGalleryQr(qr, CAM);
		Activity hotspots = nextScreen(3000);
		clickWifiRow((ListView) hotspots.findViewById(R.id.devicesel), "HSIPC-000003");
		assertEquals("HSIPC-000003", joinRequestedNetwork());
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null, 5000);
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) pop.findViewById(R.id.localaccount)).setText("admin");
		((EditText) pop.findViewById(R.id.localpwd)).setText("admin1");
		pop.findViewById(R.id.localPreview).performClick();
		Activity player = nextScreen(2000);
		assertEquals("CommonPlayerActivity", player.getClass().getSimpleName());
		LocalDevice cam = player.getIntent().getParcelableExtra("LocalDevice");
		assertEquals(CAM, cam.getDeviceId());
		assertEquals(8002, cam.getDevicePort());
		assertEquals("admin1", cam.getDevicePwd());
		assertEquals(LocalDevice.TYPE_LOCAL, cam.getType());
	}

	@Test
	public void changeBoundCameraWifiFromSettings() {
		Intent settings = SettingsTest.settingsIntent();
		String name = settings.getStringExtra("devicename");
		Activity s = SettingsTest.open(settings);
		nearby("NewNet", "[WPA2-PSK-CCMP][ESS]", "HSIPC-000001", "[ESS]");
		phoneOn("NewNet");
		s.findViewById(R.id.intent_setting).performClick();
		Activity net = nextScreen(3000);
		assertEquals("AddDeviceByNetActivity", net.getClass().getSimpleName());
		assertEquals("NewNet", text(net, R.id.currentSelect));
		titleRightText(net).performClick();
		Activity pwd = nextScreen(2000);
		((EditText) pwd.findViewById(R.id.inputpwd)).setText("new-pass");
		titleRightText(pwd).performClick();
		Activity tips = nextScreen(2000);
		NativeMediaPlayer.standInAwaitLink(ALICES); // reset as the tips ask: it waits for the router's name
		ShadowChoreographer.setPaused(true);
		tips.findViewById(R.id.nextSearch).performClick();
		assertEquals("SearchDeviceActivity", nextScreen(2000).getClass().getSimpleName());
		AddDeviceActivity add = (AddDeviceActivity) nextScreen(5000); // found again: it joined NewNet
		assertEquals(ALICES, text(add, R.id.input_serial));
		ListView groups = (ListView) add.findViewById(R.id.group_listview);
		waitFor(() -> groups.getAdapter().getCount() > 1, 3000);
		((EditText) add.findViewById(R.id.input_device_name)).setText(name);
		((EditText) add.findViewById(R.id.input_device_account)).setText("admin");
		((EditText) add.findViewById(R.id.input_device_password)).setText("123456");
		clickRow(groups, 0); // "My devices", where it is
		titleRightText(add).performClick();
		waitFor(add::isFinishing, 3000);
		assertEquals(App.context().getString(R.string.bind_ok), ShadowToast.getTextOfLatestToast());
	}

	// ------------------------------------------------------------------ rules and error paths

	@Test
	public void shortSerialIsRefusedAndScannerStaysOpen() {
		MainActivity main = loggedIn("alice@example.com", "alice123");
		QRActivity qr = openAddRow(main, R.id.xuliehao_tianjia);
		titleRightText(qr).performClick();
		answerDialog("VRCAM03");
		assertEquals(null, nextScreen(1500));
		assertEquals("The device does not exist", ShadowToast.getTextOfLatestToast());
		assertFalse(qr.isFinishing());
	}

	// ------------------------------------------------------------------ helpers

	/** Launches the app and logs in on LoginActivity, reached from the user-centre tab as a person would. */
	private static MainActivity loggedIn(String user, String pwd) {
		Activity main = App.settle(App.launch(), 1500);
		((ViewPager) main.findViewById(R.id.id_viewpager)).setCurrentItem(3);
		App.idle(50);
		main.findViewById(R.id.phone_rel).performClick();
		Activity login = App.next(2000);
		((EditText) login.findViewById(R.id.login_account)).setText(user);
		((EditText) login.findViewById(R.id.login_password)).setText(pwd);
		login.findViewById(R.id.login_bt).performClick();
		Activity after = App.settle(login, 1500);
		assertTrue(after.getClass().getName(), after instanceof MainActivity);
		return (MainActivity) after;
	}

	/** Device tab, "+" in its title, then the row of ChooseTypeSettingWifiActivity. */
	private static QRActivity openAddRow(MainActivity main, int row) {
		ChooseTypeSettingWifiActivity choose = openChooser(main);
		choose.findViewById(row).performClick();
		return (QRActivity) nextScreen(2000);
	}

	private static ChooseTypeSettingWifiActivity openChooser(MainActivity main) {
		((ViewPager) main.findViewById(R.id.id_viewpager)).setCurrentItem(0);
		App.idle(50);
		View title = main.findViewById(R.id.device_frg_title);
		View rightText = title.findViewById(R.id.title_right);
		((ViewGroup) rightText.getParent()).getChildAt(1).performClick(); // the "+" image
		return (ChooseTypeSettingWifiActivity) nextScreen(2000);
	}

	/** The ids of every device in the device tab (its search button hands them all to SearchActivity). */
	@SuppressWarnings("unchecked")
	private static List<String> deviceIds(MainActivity main) {
		((ViewPager) main.findViewById(R.id.id_viewpager)).setCurrentItem(0);
		App.idle(50);
		main.findViewById(R.id.deviceSearch).performClick();
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		List<String> ids = new ArrayList<String>();
		if (i != null) {
			for (DeviceItem d : (List<DeviceItem>) i.getSerializableExtra("deviceList")) {
				ids.add(d.getDevice_id());
			}
		}
		return ids;
	}

	/** Picks a gallery picture holding a QR code of text (made by the app's CreateQRCode) on the scanner screen. */
	private static void pickGalleryQr(QRActivity qr, String text) throws Exception {
		File f = new File(App.context().getCacheDir(), "qr" + System.nanoTime() + ".png");
		Bitmap b = CreateQRCode.encodeAsBitmap(text, 400);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		qr.findViewById(R.id.to_img).performClick();
		Intent pick = shadowOf(qr).getNextStartedActivityForResult().intent;
		assertEquals(pick, shadowOf(qr).getNextStartedActivity()); // the gallery is no screen of the app
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(qr).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
	}

	/** On AddDeviceActivity: the name (and, when given, the camera's account admin/pwd), the "My devices" group, bind; waits for the toast. */
	private static void bindNamed(AddDeviceActivity add, String pwd, String toast) {
		ListView groups = (ListView) add.findViewById(R.id.group_listview);
		waitFor(() -> groups.getAdapter().getCount() > 1, 3000);
		((EditText) add.findViewById(R.id.input_device_name)).setText("Shop");
		if (pwd != null) {
			((EditText) add.findViewById(R.id.input_device_account)).setText("admin");
			((EditText) add.findViewById(R.id.input_device_password)).setText(pwd);
		}
		clickRow(groups, 0);
		titleRightText(add).performClick();
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()), 3000);
		App.idle(300);
	}

	private static ShadowWifiManager wifi() {
		return shadowOf((WifiManager) App.context().getSystemService(Context.WIFI_SERVICE));
	}

	/** The networks the phone's Wi-Fi sees: pairs of SSID and capabilities. */
	private static void nearby(String... ssidCaps) {
		((WifiManager) App.context().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
		List<ScanResult> list = new ArrayList<ScanResult>();
		for (int i = 0; i < ssidCaps.length; i += 2) {
			ScanResult r = new ScanResult();
			r.SSID = ssidCaps[i];
			r.capabilities = ssidCaps[i + 1];
			r.level = -50;
			list.add(r);
		}
		wifi().setScanResults(list);
	}

	/** The phone's Wi-Fi is on ssid and connected. */
	private static void phoneOn(String ssid) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		wifi().setConnectionInfo(info);
		NetworkInfo ni = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ConnectivityManager cm = (ConnectivityManager) App.context().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ni);
		shadowOf(cm).setActiveNetworkInfo(ni);
	}

	/** Acts as the phone's system: joins the network the app enabled last; returns its SSID. */
	private static String joinRequestedNetwork() {
		waitFor(() -> wifi().getLastEnabledNetwork() != null, 2000);
		String ssid = wifi().getWifiConfiguration(wifi().getLastEnabledNetwork().first).SSID.replace("\"", "");
		phoneOn(ssid);
		return ssid;
	}

	/** Position of the row showing ssid in a Wi-Fi list (its first row is the pull-to-refresh header), -1 if none. */
	private static int rowOf(ListView list, String ssid) {
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			if (App.dump(list.getAdapter().getView(i, null, list)).contains("\"" + ssid + "\"")) {
				return i;
			}
		}
		return -1;
	}

	private static void clickWifiRow(ListView list, String ssid) {
		waitFor(() -> rowOf(list, ssid) > 0, 2000);
		int i = rowOf(list, ssid);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	/** Waits up to ms, letting time pass for the app's delayed messages too, for the next screen the app starts, and brings it up. */
	private static Activity nextScreen(long ms) {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (i != null) {
				return open(i);
			}
			if (System.currentTimeMillis() > end) {
				return null;
			}
			step();
		}
	}

	/** The screens this test brought up; a finished one is destroyed as the system would (its receivers go with it). */
	private static final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();

	private static Activity open(Intent intent) {
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
			screens.add(c);
			shadowOf(Looper.getMainLooper()).idle();
			return c.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The user switches to another app and back: the screen stops and comes to the front again. */
	private static void leaveAndReturn(Activity a) {
		for (ActivityController<? extends Activity> c : screens) {
			if (c.get() == a) {
				c.pause().stop().restart().resume();
			}
		}
		step();
	}

	private static void destroyFinished() {
		for (Iterator<ActivityController<? extends Activity>> it = screens.iterator(); it.hasNext();) {
			ActivityController<? extends Activity> c = it.next();
			if (c.get().isFinishing()) {
				it.remove();
				c.pause().stop().destroy();
			}
		}
	}

	/** Types text into the one-field dialog the app shows last (serial, group name) and confirms it. */
	private static void answerDialog(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.dialog_edt)).setText(text);
		d.findViewById(R.id.yes_button).performClick();
	}

	private static View titleRightText(Activity a) {
		return a.findViewById(R.id.title_right);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void clickRow(ListView list, int position) {
		list.getAdapter().getView(position, null, list).performClick();
	}

	private static int waitForRow(ListView list, String name, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			ListAdapter a = list.getAdapter();
			for (int i = 0; i < a.getCount(); i++) {
				View row = a.getView(i, null, list);
				if (App.dump(row).contains("\"" + name + "\"")) {
					return i;
				}
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no row " + name);
			}
			step();
		}
	}

	private static void waitFor(BooleanSupplier done, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			step();
		}
	}

	/** Lets worker threads run and the app's delayed messages (200 ms finish, Wi-Fi checks) come due. */
	private static void step() {
		destroyFinished();
		App.idle(20);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}
}
