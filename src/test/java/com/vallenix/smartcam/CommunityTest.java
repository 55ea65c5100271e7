/*
 * Drives the app's community screens end to end in Robolectric against the local cloud server from
 * App.cloud(), checking the feed, post detail, likes, comments, publishing, full-screen pictures
 * and the follow lists. Each test starts MainActivity from the launcher, often logs in through the
 * UI, then clicks views and advances time with App.idle or until, reading results back from list
 * adapters, toasts and dialogs. A second account, the bob() session, posts and comments over plain
 * HTTP so the app has data it did not create. Canned server answers set with answer(path, text)
 * are shared across tests, so the @After method puts each one back.
 */
package com.vallenix.smartcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.vallenix.smartcam.fragment.CommunityFragment;
import com.vallenix.smartcam.ui.ContentActivity;
import com.vallenix.smartcam.ui.EditorForwardCommentActivity;
import com.vallenix.smartcam.ui.ImageBrowseActivity;
import com.vallenix.smartcam.ui.MainActivity;
import com.vallenix.smartcam.ui.SendNewMSGActivity;
import com.vallenix.smartcam.view.DynamicListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashSet;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Community feed and posts: feed, detail, likes, comments, publishing, pictures, follow lists. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {

	/**
	 * The feed's list endpoint, used both to override its answers and to read the newest post back
	 * in post().
	 */
	private static final String LIST = "/vrp/community/getShareLifeList";

	/**
	 * Runs after every test, even a failing one, because canned answers live in the shared server
	 * and would otherwise leak into later tests; a null answer returns the path to the server's
	 * normal replies, as the load-more test relies on.
	 */
	@After
	public void serverHealthy() {
		App.cloud().getState().answer(LIST, null);
		App.cloud().getState().answer("/vrp/community/shareLifeInfo", null);
		App.cloud().getState().answer("/vrp/img/shareLifeImgs", null);
		App.idle(200); // no screen update of this test left for the next one
	}

	// ---- feed ----

	@Test
	public void feedLoadsWhenShownPullsNewerAndOlderAndRefreshesOnLogin() throws Exception {
		// Eleven posts make one more than a first page: the feed shows 10, newest first, so "#10"
		// is on top and "#0" appears only after load-more.
		String bob = bob();
		String tag = "feed" + System.nanoTime();
		for (int i = 0; i < 11; i++) {
			post(bob, tag + " #" + i, 0);
		}
		MainActivity main = start();
		DynamicListView list = feed(main);
		assertEquals(10, rows(list));
		assertEquals(tag + " #10", rowText(list, 0));
		more(list);
		// Load-more appends the older page, so the row count grows past 10 and the oldest post
		// "#0" becomes reachable.
		assertTrue(rows(list) > 10);
		assertTrue(texts(list).contains(tag + " #0"));
		post(bob, tag + " newer", 0);
		// A pull-down reloads the first page only: the count drops back to 10 and the post made
		// just before is on top.
		pull(list);
		assertEquals(10, rows(list));
		assertEquals(tag + " newer", rowText(list, 0));
		post(bob, tag + " while logging in", 0);
		login(main, "alice@example.com", "alice123");
		assertEquals(tag + " while logging in", rowText(list, 0));

		// a post whose author the page does not name shows no other author's name
		JSONObject carols = new JSONObject().put("sl_id", "9002").put("uid", "701").put("content", "by carol");
		// Two hand-built posts: the first author's uid 701 has a usersList entry, the second's uid
		// 702 has none, so row 1's name view must not keep the name bound for row 0.
		JSONObject unnamed = new JSONObject().put("sl_id", "9001").put("uid", "702").put("content", "by someone");
		JSONArray posts = new JSONArray();
		for (JSONObject p : new JSONObject[] {carols, unnamed}) {
			posts.put(p.put("created_time", "1700000000").put("thumb", new JSONArray()).put("pic", new JSONArray()));
		}
		JSONArray users = new JSONArray().put(new JSONObject().put("user_id", "701").put("nickname", "Carol").put("user_img", "/c.jpg"));
		App.cloud().getState().answer(LIST, new JSONObject().put("code", 0).put("data", new JSONObject()
				.put("usersList", users).put("shareLifeList", posts).put("praiseList", new JSONArray())).toString());
		pull(list);
		assertEquals("by someone", rowText(list, 1));
		assertEquals("Carol", ((TextView) row(list, 0).findViewById(R.id.msg_item_name)).getText().toString());
		assertNotEquals("Carol", ((TextView) row(list, 1).findViewById(R.id.msg_item_name)).getText().toString());
	}

	// ---- failed load-more ----

	@Test
	public void failedLoadMoreNeitherSticksNorDuplicatesAndCacheKeepsFirstPage() throws Exception {
		String bob = bob();
		String tag = "cache" + System.nanoTime();
		for (int i = 0; i < 11; i++) {
			post(bob, tag + " #" + i, 0);
		}
		MainActivity main = start();
		DynamicListView list = feed(main);
		// A non-zero code makes the load-more request fail; the list must keep its 10 rows and the
		// footer must still accept a tap.
		App.cloud().getState().answer(LIST, "{\"code\":1,\"msg\":\"busy\"}");
		more(list);
		assertEquals(10, rows(list));
		App.cloud().getState().answer(LIST, null);
		more(list);
		int all = rows(list);
		assertTrue(all > 10);
		// A set of the row texts is as large as the list only when no post was appended twice by
		// the failed and retried load-more.
		assertEquals(all, new HashSet<>(texts(list)).size());
		// The pull also fails here, so the 10 rows shown must come from the kept first page, still
		// headed by "#10".
		App.cloud().getState().answer(LIST, "{\"code\":1,\"msg\":\"busy\"}");
		pull(list);
		assertEquals(10, rows(list));
		assertEquals(tag + " #10", rowText(list, 0));
	}

	// ---- detail with comments; like and unlike ----

	@Test
	public void detailShowsCommentsAndLikeTogglesFromFeedAndDetail() throws Exception {
		String bob = bob();
		String text = "detail" + System.nanoTime();
		String slId = post(bob, text, 0);
		// One existing comment decides what the feed's comment button does: with comments it opens
		// the detail screen, without them the editor, as the next test shows.
		call(bob, "/vrp/community/commentTheShare", new JSONObject().put("sl_id", slId).put("pslc_id", "0").put("comment", "first!"));
		MainActivity main = start();
		login(main, "alice@example.com", "alice123");
		DynamicListView list = feed(main);
		assertEquals(text, rowText(list, 0));
		row(list, 0).findViewById(R.id.argee_msg).performClick();
		App.idle(800);
		// Liking from the feed updates that row's count from nothing to "1".
		assertEquals("1", ((TextView) row(list, 0).findViewById(R.id.argee_msg)).getText().toString());

		row(list, 0).findViewById(R.id.comment_msg).performClick();
		Activity detail = App.next(2000);
		assertTrue(detail instanceof ContentActivity);
		App.idle(800);
		ListView comments = (ListView) detail.findViewById(R.id.comment_list);
		assertEquals(text, ((TextView) detail.findViewById(R.id.msg_item_content_text)).getText().toString());
		// The detail list's first adapter item is the post header, so one comment gives a count of
		// 2.
		assertEquals(2, comments.getAdapter().getCount()); // the post header + one comment
		assertTrue(App.dump(comments).contains("first!"));
		TextView agree = (TextView) detail.findViewById(R.id.agree_num);
		assertTrue(agree.getText().toString().endsWith("1"));
		detail.findViewById(R.id.argee_msg).performClick();
		// Liking again on the detail screen undoes the like; polled with until because the count
		// changes only after the server answers.
		assertTrue(until(() -> agree.getText().toString().equals(detail.getString(R.string.msg_item_agree_text)))); // a count of 0 shows the label only

		detail.findViewById(R.id.comment_content).performClick(); // the header's comment area: the editor for this post
		Activity editor = App.next(2000);
		assertTrue(editor instanceof EditorForwardCommentActivity);
		assertEquals(slId, editor.getIntent().getStringExtra("wid_extra"));
		assertFalse(editor.isFinishing());
	}

	// ---- comment, reply, delete ----

	@Test
	public void commentReplyAndDeleteOwnComment() throws Exception {
		String bob = bob();
		String text = "talk" + System.nanoTime();
		String slId = post(bob, text, 0);
		MainActivity main = start();
		login(main, "alice@example.com", "alice123");
		DynamicListView list = feed(main);
		assertEquals(text, rowText(list, 0));
		// This post has no comments yet, so the same button opens the editor rather than the
		// detail screen.
		row(list, 0).findViewById(R.id.comment_msg).performClick(); // no comments yet: the editor
		Activity editor = App.next(2000);
		assertTrue(editor instanceof EditorForwardCommentActivity);
		((EditText) editor.findViewById(R.id.add_content)).setText("alice says hi");
		click(editor.findViewById(R.id.title_edit), editor.getString(R.string.send_text));
		App.idle(800);
		assertTrue(editor.isFinishing());

		call(bob, "/vrp/community/commentTheShare", new JSONObject().put("sl_id", slId).put("pslc_id", "0").put("comment", "bob here"));
		Contsts_startContent(main, slId);
		Activity detail = App.next(2000);
		App.idle(800);
		ListView comments = (ListView) detail.findViewById(R.id.comment_list);
		// Header plus the two comments, one from the editor above and one from the bob() session.
		assertEquals(3, comments.getAdapter().getCount());
		View bobsRow = commentRow(comments, "bob here");
		((View) bobsRow.findViewById(R.id.user_name).getParent()).performClick();
		Activity reply = App.next(2000);
		assertTrue(reply instanceof EditorForwardCommentActivity);
		((EditText) reply.findViewById(R.id.add_content)).setText("hello bob");
		click(reply.findViewById(R.id.title_edit), reply.getString(R.string.send_text));
		App.idle(1000);
		assertTrue(reply.isFinishing());
		// The reply shows up in the already open detail list, without reopening it: header plus
		// three comments.
		assertEquals(4, comments.getAdapter().getCount());
		assertTrue(App.dump(comments).contains("hello bob"));

		View mine = commentRow(comments, "alice says hi");
		((View) mine.findViewById(R.id.user_name).getParent()).performLongClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm.isShowing());
		click(confirm.getWindow().getDecorView(), detail.getString(R.string.del_str));
		App.idle(1000);
		assertEquals(3, comments.getAdapter().getCount());
		assertFalse(App.dump(comments).contains("alice says hi"));
	}

	@Test
	public void editorShowsWhyTheServerRefusedTheComment() throws Exception {
		MainActivity main = start();
		login(main, "alice@example.com", "alice123");
		// Opens the editor for an sl_id that no post in this test was given, so the server refuses
		// the comment; the editor must show the refusal text and stay open.
		com.vallenix.smartcam.base.Contsts.startEditorForwardCommentActivity(main, 1, "987654");
		Activity editor = App.next(2000);
		((EditText) editor.findViewById(R.id.add_content)).setText("too late");
		click(editor.findViewById(R.id.title_edit), editor.getString(R.string.send_text));
		App.idle(800);
		assertEquals(editor.getString(R.string.msg_is_del), ShadowToast.getTextOfLatestToast());
		assertFalse(editor.isFinishing());
	}

	// ---- the detail screen's error paths ----

	@Test
	public void detailSurvivesAVisitorReplyAndAPostItCannotParse() throws Exception {
		String bob = bob();
		String slId = post(bob, "visitor" + System.nanoTime(), 0);
		call(bob, "/vrp/community/commentTheShare", new JSONObject().put("sl_id", slId).put("pslc_id", "0").put("comment", "reply to me"));
		// No login here, so the detail screen runs as a visitor.
		MainActivity main = start(); // a visitor: "user_info" is ""
		Contsts_startContent(main, slId);
		Activity detail = App.next(2000);
		App.idle(800);
		ListView comments = (ListView) detail.findViewById(R.id.comment_list);
		((View) commentRow(comments, "reply to me").findViewById(R.id.user_name).getParent()).performClick();
		assertTrue(App.next(2000) instanceof EditorForwardCommentActivity);

		// A detail answer with users and comments but no post: the screen must not finish or crash
		// while parsing it.
		App.cloud().getState().answer("/vrp/community/shareLifeInfo", "{\"code\":0,\"data\":{\"usersList\":[],\"commentList\":[]}}");
		Contsts_startContent(main, slId);
		Activity broken = App.next(2000);
		App.idle(800);
		assertFalse(broken.isFinishing());
	}

	// ---- publish ----

	@Test
	public void publishedPostWithPictureShowsInFeed() throws Exception {
		MainActivity main = start();
		login(main, "alice@example.com", "alice123");
		DynamicListView list = feed(main);
		Activity send = openSendScreen(main);
		pickPicture(send);
		String text = "my day " + System.nanoTime();
		((EditText) send.findViewById(R.id.add_content_send)).setText(text);
		click(send.findViewById(R.id.title_send), send.getString(R.string.send_text));
		// Two seconds covers the picture upload and the post request that follows it.
		App.idle(2000);
		assertEquals(send.getString(R.string.send_success), ShadowToast.getTextOfLatestToast());
		assertTrue(send.isFinishing());
		// The feed behind the send screen refreshes by itself: the new post is on top, with the
		// single-picture view shown for its one picture.
		assertEquals(text, rowText(list, 0));
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.img_only_one).getVisibility());
	}

	@Test
	public void failedUploadIsReportedAndEndsTheWait() throws Exception {
		MainActivity main = start();
		login(main, "alice@example.com", "alice123");
		Activity send = openSendScreen(main);
		pickPicture(send);
		((EditText) send.findViewById(R.id.add_content_send)).setText("won't make it");
		// The upload answers with an error code, so the post is never sent.
		App.cloud().getState().answer("/vrp/img/shareLifeImgs", "{\"code\":1009,\"msg\":\"No picture was sent\"}");
		click(send.findViewById(R.id.title_send), send.getString(R.string.send_text));
		App.idle(1500);
		assertEquals(send.getString(R.string.send_error), ShadowToast.getTextOfLatestToast());
		Dialog latest = ShadowDialog.getLatestDialog();
		// The wait dialog, if one was shown, must be dismissed after the failure.
		assertTrue(latest == null || !latest.isShowing());
		assertFalse(send.isFinishing());
	}

	// ---- pictures full screen ----

	@Test
	public void picturesOpenFullScreenFromFeedAndDetail() throws Exception {
		String bob = bob();
		String text = "pics" + System.nanoTime();
		post(bob, text, 2);
		MainActivity main = start();
		login(main, "alice@example.com", "alice123");
		DynamicListView list = feed(main);
		assertEquals(text, rowText(list, 0));
		View row = row(list, 0);
		// "img1" is the second picture view, so the browser gets both pictures and starts at
		// position 1.
		row.findViewById(idNamed("img1")).performClick();
		Activity browse = App.next(2000);
		assertTrue(browse instanceof ImageBrowseActivity);
		assertEquals(2, browse.getIntent().getStringArrayListExtra("images").size());
		assertEquals(1, browse.getIntent().getIntExtra("position", -1));

		((View) row(list, 0).findViewById(R.id.msg_item_content_text).getParent()).performClick();
		Activity detail = App.next(2000);
		App.idle(800);
		detail.findViewById(idNamed("imgs0")).performClick();
		Activity browse2 = App.next(2000);
		assertTrue(browse2 instanceof ImageBrowseActivity);
		// The detail screen passes full picture addresses under the server's upload path, not bare
		// names.
		assertTrue(browse2.getIntent().getStringArrayListExtra("images").get(0).startsWith("http://www.server.example/upload/"));
	}

	// ---- following and fans; the follow button ----

	@Test
	public void followingAndFansListsAndFollowToast() throws Exception {
		post(bob(), "follow" + System.nanoTime(), 0);
		MainActivity main = start();
		DynamicListView feed = feed(main);
		// The follow button as a visitor gives only the expected toast text.
		row(feed, 0).findViewById(R.id.attention_btn).performClick();
		assertEquals("关注", ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.id_indicator_four).performClick();
		App.idle(300);
		// The fourth page of the pager is the user's own page, with the following and fan counts.
		View mine = ((MainActivity.PostFragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.id_viewpager)).getAdapter())
				.getItem(3).getView();
		mine.findViewById(R.id.attention_other_number).performClick();
		Activity following = App.next(2000);
		ListView fl = (ListView) following.findViewById(R.id.attention_lv);
		// The names checked here and for the fans list come from the server's answers.
		assertTrue(App.dump(fl).contains("attention0"));
		mine.findViewById(R.id.attention_me_number).performClick();
		Activity fans = App.next(2000);
		assertTrue(App.dump(fans.findViewById(R.id.attention_lv)).contains("Fans0"));
	}

	// ---- driving the app ----

	/** Lets the app run until the condition holds, at most 10 s (a loaded machine is slow). */
	private static boolean until(java.util.function.BooleanSupplier condition) {
		// Checks, then idles 50 ms, until 10 s of real time have passed; the final check after the
		// loop lets a condition met in the last idle still count.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
			if (condition.getAsBoolean()) {
				return true;
			}
			App.idle(50);
		}
		return condition.getAsBoolean();
	}

	private static MainActivity start() {
		App.cloud();
		// Follows the launcher's chain of activities until one starts no other for 3 s; the cast
		// fails if that is not MainActivity.
		return (MainActivity) App.settle(App.launch(), 3000);
	}

	/** Logs in through LoginActivity, reached from the "+" button as a visitor; MainActivity stays (CLEAR_TOP|SINGLE_TOP). */
	private static void login(MainActivity main, String email, String pwd) {
		main.findViewById(R.id.issue).performClick();
		Activity login = App.next(2000);
		((EditText) login.findViewById(R.id.login_account)).setText(email);
		((EditText) login.findViewById(R.id.login_password)).setText(pwd);
		login.findViewById(R.id.login_bt).performClick();
		Intent back = null;
		// Polls the started-activity queue for up to 5 s; the intent is only read, not started, so
		// the caller's MainActivity instance stays the one in use.
		for (long end = System.currentTimeMillis() + 5000; back == null && System.currentTimeMillis() < end; ) {
			App.idle(50);
			back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		assertNotNull("login did not return to MainActivity", back);
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		App.idle(800);
	}

	private static DynamicListView feed(MainActivity main) {
		// The second tab shows the community page; the idle lets its first load finish.
		main.findViewById(R.id.id_indicator_two).performClick();
		App.idle(1000);
		CommunityFragment f = (CommunityFragment) ((MainActivity.PostFragmentPagerAdapter)
				((ViewPager) main.findViewById(R.id.id_viewpager)).getAdapter()).getItem(1);
		return (DynamicListView) f.getView().findViewById(R.id.community_lv);
	}

	private static int rows(ListView list) {
		// The adapter counts header and footer views too: 12 items with one header and one footer
		// give 10 post rows.
		ListAdapter a = list.getAdapter();
		return a.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static View row(ListView list, int i) {
		// Builds a fresh view for the row from the adapter, skipping headers, so it works without
		// layout or scrolling.
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	private static String rowText(ListView list, int i) {
		return ((TextView) row(list, i).findViewById(R.id.msg_item_content_text)).getText().toString();
	}

	private static java.util.List<String> texts(ListView list) {
		java.util.List<String> out = new java.util.ArrayList<>();
		for (int i = 0; i < rows(list); i++) {
			out.add(rowText(list, i));
		}
		return out;
	}

	private static View commentRow(ListView comments, String text) {
		// Searches from the first non-header item, binding each row fresh, and fails with the
		// whole list dumped when no row has the text.
		for (int i = comments.getHeaderViewsCount(); i < comments.getAdapter().getCount(); i++) {
			View v = comments.getAdapter().getView(i, null, comments);
			if (App.dump(v).contains(text)) {
				return v;
			}
		}
		throw new AssertionError("no comment " + text + " in\n" + App.dump(comments));
	}

	/** Taps the load-more footer. */
	private static void more(DynamicListView list) {
		ListAdapter a = list.getAdapter();
		((ViewGroup) a.getView(a.getCount() - 1, null, list)).getChildAt(0).performClick();
		App.idle(800);
	}

	/** Pulls the list down from its top and lets go. */
	private static void pull(DynamicListView list) {
		// All events share one down time; each move's event time rises with its y value.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5, 0));
		// From y 25 to 405 in steps of 20: twenty moves, a 400-pixel drag downward from the down
		// at y 5.
		for (int y = 25; y <= 405; y += 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 50, 405, 0));
		App.idle(800);
	}

	private static void click(View root, String text) {
		// Fails with a dump of the tree under root when no TextView has exactly that text.
		View v = find(root, text);
		assertNotNull("no \"" + text + "\" in\n" + App.dump(root), v);
		v.performClick();
	}

	private static View find(View v, String text) {
		// Depth first, returning the first TextView whose whole text equals the given one;
		// contentEquals compares any CharSequence, styled text included.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	private static int idNamed(String name) {
		// Looks up an id by its resource name at run time; getIdentifier gives 0 when no such id
		// exists.
		return App.context().getResources().getIdentifier(name, "id", App.context().getPackageName());
	}

	private static void Contsts_startContent(Activity from, String wid) {
		com.vallenix.smartcam.base.Contsts.startContentActivity(from, wid);
	}

	/** MainActivity "+" → popup "add" item → SendNewMSGActivity. */
	private static Activity openSendScreen(MainActivity main) {
		main.findViewById(R.id.issue).performClick();
		// The "+" button shows a popup window, not an activity; its add item opens the send
		// screen.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.add_device).performClick();
		Activity send = App.next(2000);
		assertTrue(send instanceof SendNewMSGActivity);
		return send;
	}

	/** The "+" cell → picker dialog → gallery, answered with a picture file. */
	private static void pickPicture(Activity send) throws Exception {
		GridView grid = (GridView) send.findViewById(R.id.send_add);
		// The first cell of the picture grid holds the add action.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.add_action).performClick();
		Dialog chooser = ShadowDialog.getLatestDialog();
		chooser.findViewById(R.id.sys_list).performClick();
		// The gallery request is never served by another app here; it is taken from the activity's
		// queue and answered below.
		Intent pick = shadowOf(send).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// A real JPEG file in the app's cache dir, named uniquely so repeated runs do not collide.
		File jpeg = new File(App.context().getCacheDir(), "pick" + System.nanoTime() + ".jpg");
		try (FileOutputStream out = new FileOutputStream(jpeg)) {
			out.write(jpeg());
		}
		// Delivers the gallery's result as a file Uri, as a picker would return it.
		shadowOf(send).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
		App.idle(100);
	}

	// ---- bob, another user acting on the cloud by himself ----

	private static final OkHttpClient HTTP = new OkHttpClient();
	/**
	 * Media type for the JSON body that call() builds.
	 */
	private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

	private static JSONObject call(String session, String path, Object param) throws Exception {
		// Every request carries the same envelope, with the payload under "param".
		JSONObject body = new JSONObject().put("requestNo", "1").put("liveTime", "30").put("param", param);
		return send(session, path, RequestBody.create(JSON, body.toString()));
	}

	private static JSONObject send(String session, String path, RequestBody body) throws Exception {
		// Requests go through the shared client to the community host; with a session the cookie
		// sets the language and the session id.
		Request.Builder b = new Request.Builder().url("http://community.example" + path).post(body);
		if (session != null) {
			b.header("Cookie", "language=en;PHPSESSID=" + session);
		}
		// Closing the response frees its connection; the body must be JSON or the parse throws.
		try (Response r = HTTP.newCall(b.build()).execute()) {
			return new JSONObject(r.body().string());
		}
	}

	private static String bob() throws Exception {
		App.cloud();
		// Without a session, getCookie hands out a new one in its "data" field.
		String s = call(null, "/vrp/account/getCookie", "").getString("data");
		// The password goes out as its MD5 digest in hex; signum 1 keeps the number positive, and
		// %032x pads it so a digest with a leading zero byte still gives 32 digits.
		String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest("bob12345".getBytes("UTF-8"))));
		assertEquals(0, call(s, "/vrp/account/login", new JSONObject().put("user_name", "bob@example.com").put("pwd", md5)).getInt("code"));
		return s;
	}

	/** bob posts text with that many pictures; gives the post's sl_id. */
	private static String post(String bob, String text, int pictures) throws Exception {
		JSONArray images = new JSONArray();
		for (int i = 0; i < pictures; i++) {
			RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
					.addFormDataPart("imageFiles", "p" + i + ".jpg", RequestBody.create(MediaType.parse("image/jpeg"), jpeg())).build();
			// Each picture is uploaded first; the object in the upload's "data" is what the post
			// request expects in its "images" array.
			images.put(send(bob, "/vrp/img/shareLifeImgs", body).getJSONObject("data"));
		}
		assertEquals(0, call(bob, "/vrp/community/shareLife", new JSONObject().put("images", images).put("content", text)).getInt("code"));
		// Reads the first page back and takes its first entry, the newest post, as the feed test's
		// ordering shows.
		return call(bob, LIST, "0").getJSONObject("data").getJSONArray("shareLifeList").getJSONObject(0).getString("sl_id");
	}

	private static byte[] jpeg() throws Exception {
		// A 40 by 30 image whose pixels were never set, so it is all black; it is only needed as a
		// valid JPEG.
		BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}
}
