/*
 * Checks device sharing from both sides under Robolectric: sharing a group's cameras with a friend
 * by message, the owner's view of who holds a shared camera and its QR card, and the friend's view
 * with rename and unbind. Server setup for a second account bypasses the app through asUser, which
 * gets a session cookie, logs in with an MD5-hex password and sends one request with that cookie.
 * Screens are reached through helpers in DeviceGroupTest and DeviceListTest, and openDetails walks
 * from the group list to a camera's detail screen. This class's waitFor does not fail on timeout,
 * so the tests assert the same condition again afterwards.
 */
package com.vallenix.smartcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.vallenix.smartcam.base.AceApplication;
import com.vallenix.smartcam.ui.ChooseFriendActivity;
import com.vallenix.smartcam.ui.DeviceGroupManagerActivity;
import com.vallenix.smartcam.ui.DeviceGroupMenuActivity;
import com.vallenix.smartcam.ui.DeviceManagerActivity;
import com.vallenix.smartcam.ui.GroupDeviceListActivity;
import com.vallenix.smartcam.ui.MainActivity;
import com.vallenix.smartcam.ui.QrShareDeviceActivity;
import com.vallenix.smartcam.ui.ShareDetailedActivity;
import com.vallenix.smartcam.ui.ShareUserListActivity;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;

import cn.jpush.im.android.api.StandIn;
import cn.jpush.im.android.api.model.Message;

/** Sharing cameras with a friend and by QR, the shared camera's details, the people it is shared with. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	/**
	 * The https calls of these screens (www.service.example) trust the stand-in only when its trust
	 * store is set before the app builds its one OkHttpClient, i.e. before the first Application of
	 * this JVM: the cloud is started here, ahead of the tests' Applications.
	 */
	@BeforeClass
	public static void cloudFirst() {
		App.cloud();
	}

	/** Test setup on the cloud stand-in as another user (its own session): POSTs param to path, returns the reply. */
	static JSONObject asUser(String email, String password, String path, Object param) throws Exception {
		// getCookie returns a session id in data, which is then sent as PHPSESSID on the login and
		// on the request.
		String cookie = post("/vrp/account/getCookie", "", null).getString("data");
		// The password is sent as the lowercase hex of its MD5 digest, two digits per byte, 32
		// characters in all.
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		StringBuilder hex = new StringBuilder();
		for (byte b : md5.digest(password.getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02x", b));
		}
		// The login reply is ignored; only the reply to the final post is returned.
		post("/vrp/account/login", new JSONObject().put("user_name", email).put("pwd", hex.toString()), cookie);
		return post(path, param, cookie);
	}

	private static JSONObject post(String path, Object param, String cookie) throws Exception {
		// App.cloud() is called before each request, as cloudFirst does.
		App.cloud();
		HttpURLConnection c = (HttpURLConnection) new URL("http://www.server.example" + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		if (cookie != null) {
			c.setRequestProperty("Cookie", "language=en;PHPSESSID=" + cookie);
		}
		// Every body wraps param together with fixed requestNo and liveTime fields.
		byte[] body = new JSONObject().put("requestNo", "1").put("liveTime", "30").put("param", param).toString()
				.getBytes(StandardCharsets.UTF_8);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body);
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// HttpURLConnection throws IOException on an error status here, so such a reply fails the
		// test instead of being parsed.
		try (InputStream in = c.getInputStream()) {
			in.transferTo(bytes);
		}
		return new JSONObject(bytes.toString("UTF-8"));
	}

	/** Groups → long press on groupName → GroupDeviceListActivity → the row of deviceId → ShareDetailedActivity. */
	static ShareDetailedActivity openDetails(MainActivity main, String groupName, String deviceId) {
		DeviceGroupManagerActivity groups = DeviceGroupTest.openGroups(main);
		DeviceGroupTest.groupRow(groups, groupName).performLongClick();
		GroupDeviceListActivity list = (GroupDeviceListActivity) App.next(2000);
		// A one-second idle lets the device list load before the rows are read.
		App.idle(1000);
		ListView rows = (ListView) list.findViewById(R.id.group_devices);
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			// Rows are matched by deviceType text that contains the id.
			if (((TextView) row.findViewById(R.id.deviceType)).getText().toString().contains(deviceId)) {
				rows.performItemClick(row, i, i);
				ShareDetailedActivity details = (ShareDetailedActivity) App.next(2000);
				// Details count as loaded once user_own has text; up to 20 s is allowed for this.
				waitFor(() -> text(details, R.id.user_own).length() > 0, 20000);
				return details;
			}
		}
		throw new AssertionError(deviceId + " not in " + groupName);
	}

	/** Idles until cond holds (the https calls of these screens take a while the first time), at most ms. */
	static void waitFor(java.util.function.BooleanSupplier cond, long ms) {
		long end = System.currentTimeMillis() + ms;
		// Stops at the deadline without failing.
		while (!cond.getAsBoolean() && System.currentTimeMillis() < end) {
			App.idle(100);
		}
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void shareAGroupsCamerasWithAFriendOverIm() throws Exception {
		// The two accounts are made friends on the server before the UI logs in.
		asUser("alice@example.com", "alice123", "/vrp/friend/addFriends", "bob@example.com");
		MainActivity main = DeviceListTest.loginAs("alice@example.com", "alice123");
		assertTrue(AceApplication.jpushIsLogin);
		// Messages already sent between the two accounts are counted, so only this test's new ones
		// are checked.
		int before = StandIn.messages("alice@example.com", "bob@example.com").size();

		DeviceGroupManagerActivity groups = DeviceGroupTest.openGroups(main);
		// The group of devices shared with this account refuses to share and shows group_no_share.
		DeviceGroupTest.groupRow(groups, "Shared with me").performClick();
		DeviceGroupMenuActivity menu = (DeviceGroupMenuActivity) App.next(2000);
		menu.findViewById(R.id.share_device).performClick();
		assertEquals(menu.getString(R.string.group_no_share), ShadowToast.getTextOfLatestToast());

		DeviceGroupTest.groupRow(groups, "My devices").performClick();
		menu = (DeviceGroupMenuActivity) App.next(2000);
		menu.findViewById(R.id.share_device).performClick();
		DeviceManagerActivity choose = (DeviceManagerActivity) App.next(2000);
		App.idle(1000);
		GridView grid = (GridView) choose.findViewById(R.id.device_list);
		assertEquals(2, grid.getAdapter().getCount()); // share mode: only the cameras
		// Pressing next with nothing picked is refused with a toast.
		choose.findViewById(R.id.next).performClick();
		assertEquals(choose.getString(R.string.please_choose_share_dev), ShadowToast.getTextOfLatestToast());
		// Both cameras are picked by clicking fresh row views from the adapter.
		grid.getAdapter().getView(0, null, grid).performClick();
		grid.getAdapter().getView(1, null, grid).performClick();
		choose.findViewById(R.id.next).performClick();
		ChooseFriendActivity friends = (ChooseFriendActivity) App.next(2000);
		App.idle(1000);
		// Moving on to friends finishes the device chooser.
		assertTrue(choose.isFinishing());

		ExpandableListView list = (ExpandableListView) friends.findViewById(R.id.friends);
		ExpandableListAdapter rows = list.getExpandableListAdapter();
		View bob = null;
		// Searches every group's children for the friend's row, by display name or by e-mail, and
		// stops at the first match.
		for (int g = 0; g < rows.getGroupCount() && bob == null; g++) {
			for (int c = 0; c < rows.getChildrenCount(g); c++) {
				// isLastChild is true only for the last child of each group.
				View row = rows.getChildView(g, c, c == rows.getChildrenCount(g) - 1, null, list);
				String name = ((TextView) row.findViewById(R.id.friend_name)).getText().toString();
				if (name.equals("Bob") || name.equals("bob@example.com")) {
					bob = row;
					break;
				}
			}
		}
		assertNotNull("bob is in the friend list", bob);
		bob.performClick();
		friends.findViewById(R.id.title_right).performClick();
		App.idle(1000);
		assertEquals(friends.getString(R.string.share_ok), ShadowToast.getTextOfLatestToast());
		assertTrue(friends.isFinishing());

		List<Message> sent = StandIn.messages("alice@example.com", "bob@example.com");
		// There is one message per shared camera, so two cameras give two messages.
		assertEquals(before + 2, sent.size());
		StringBuilder ids = new StringBuilder();
		for (Message m : sent.subList(before, sent.size())) {
			assertEquals("devshare", m.getContent().getStringExtra("custom_msg_key"));
			assertEquals("admin", m.getContent().getStringExtra("local_user"));
			assertEquals("IPC_5", m.getContent().getStringExtra("device_model"));
			ids.append(m.getContent().getStringExtra("device_id")).append(' ');
		}
		// Both camera ids must appear, in any order.
		assertTrue(ids.toString(), ids.toString().contains("VRCAM000000001") && ids.toString().contains("VRCAM000000002"));
	}

	/** Owner side: the number of people, their list, one revoked; then the QR of the camera's credentials. */
	@Test
	public void ownerSeesPeopleRevokesOneAndSharesByQr() throws Exception {
		// The friend's account binds the camera directly on the server, so the owner has one
		// person to see.
		JSONObject bound = asUser("bob@example.com", "bob12345", "/vrp/device/BindSharedDevice", new JSONObject()
				.put("device_id", "VRCAM000000001").put("local_user", "admin").put("local_pwd", "123456")
				.put("device_name", "VRCAM000000001"));
		assertTrue(bound.toString(), bound.getInt("code") == 0 || bound.getInt("code") == 2002);
		MainActivity main = DeviceListTest.loginAs("alice@example.com", "alice123");
		ShareDetailedActivity details = openDetails(main, "My devices", "VRCAM000000001");
		assertEquals(details.getString(R.string.device_share_num), text(details, R.id.own_title));
		// device_share_number formatted with 1 is the expected count line.
		assertEquals(details.getString(R.string.device_share_number, 1), text(details, R.id.user_own));

		details.findViewById(R.id.device_own_layout).performClick();
		ShareUserListActivity people = (ShareUserListActivity) App.next(2000);
		ListView list = (ListView) people.findViewById(R.id.user_list);
		assertEquals(1, list.getAdapter().getCount());
		assertNotNull(DeviceListTest.find(list.getAdapter().getView(0, null, list),
				v -> v instanceof TextView && ((TextView) v).getText().toString().contains("Bob")));
		// Tapping the only person asks for confirmation, and complete revokes the share.
		list.performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.complete).performClick();
		// Waits up to 10 s for the person to be removed; after that, the empty view must show.
		waitFor(() -> list.getAdapter().getCount() == 0, 10000);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, people.findViewById(R.id.empty).getVisibility());

		details.findViewById(R.id.share_by_code).performClick();
		QrShareDeviceActivity qr = (QrShareDeviceActivity) App.next(2000);
		App.idle(200);
		// The QR bitmap's pixels are read into an array and decoded with ZXing's QRCodeReader.
		Bitmap bmp = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.QR_code)).getDrawable()).getBitmap();
		int[] px = new int[bmp.getWidth() * bmp.getHeight()];
		bmp.getPixels(px, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
		String payload = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), px)))).getText();
		// The payload is JSON holding the camera id and its local user and password.
		JSONObject card = new JSONObject(payload);
		assertEquals("VRCAM000000001", card.getString("device_id"));
		assertEquals("admin", card.getString("local_user"));
		assertEquals("123456", card.getString("local_pwd"));
	}

	/** Friend side: the owner's account, a rename and back to the first name, and unbinding the shared camera. */
	@Test
	public void friendSeesOwnerRenamesAndUnbinds() throws Exception {
		// The reply to the bind is not checked here.
		asUser("bob@example.com", "bob12345", "/vrp/device/BindSharedDevice", new JSONObject()
				.put("device_id", "VRCAM000000001").put("local_user", "admin").put("local_pwd", "123456")
				.put("device_name", "VRCAM000000001"));
		MainActivity main = DeviceListTest.loginAs("bob@example.com", "bob12345");
		ShareDetailedActivity details = openDetails(main, "Shared with me", "VRCAM000000001");
		assertEquals(details.getString(R.string.device_owner), text(details, R.id.own_title));
		assertEquals("alice@example.com", text(details, R.id.user_own));
		// A friend is not offered the QR share entry.
		assertEquals(View.GONE, details.findViewById(R.id.share_by_code).getVisibility());

		details.findViewById(R.id.device_name_layout).performClick();
		// The new name is entered and confirmed in the rename dialog with
		// DeviceGroupTest.confirmName.
		DeviceGroupTest.confirmName(ShadowDialog.getLatestDialog(), "Alice's door");
		waitFor(() -> text(details, R.id.device_name).equals("Alice's door"), 10000);
		assertEquals("Alice's door", text(details, R.id.device_name));
		// The rename also updates the title bar.
		assertEquals("Alice's door", text(details, R.id.title_center));

		details.findViewById(R.id.device_name_layout).performClick();
		DeviceGroupTest.confirmName(ShadowDialog.getLatestDialog(), "VRCAM000000001");
		waitFor(() -> text(details, R.id.device_name).equals("VRCAM000000001"), 10000);
		assertEquals("VRCAM000000001", text(details, R.id.device_name));
		assertEquals("VRCAM000000001", text(details, R.id.title_center));
		// The friend's list from getDevicesByCateId with "1" must carry the restored name on the
		// server as well.
		JSONObject shared = asUser("bob@example.com", "bob12345", "/vrp/device/getDevicesByCateId", "1");
		assertEquals("VRCAM000000001", shared.getJSONArray("data").getJSONObject(0).getString("device_name"));

		// Unbinding asks for confirmation, then closes the screen with del_succ.
		details.findViewById(R.id.del_bind).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.complete).performClick();
		waitFor(details::isFinishing, 5000);
		assertEquals(details.getString(R.string.del_succ), ShadowToast.getTextOfLatestToast());
		assertTrue(details.isFinishing());
		JSONObject left = asUser("bob@example.com", "bob12345", "/vrp/device/getDevicesByCateId", "1");
		// Afterwards that list must be empty.
		assertEquals(0, left.getJSONArray("data").length());
	}
}
