/*
 * Robolectric tests for the user-centre tab of the main screen after a login: showing and changing
 * the nickname, changing the password, picking and cropping a new avatar, opening the card, about,
 * attention and fans screens, and the update check at start. Each test begins from fresh(), which
 * clears the static login flags and logs the chat client out. mine() reaches the tab's fragment
 * through the pager's adapter, and openMine() taps the fourth indicator before reading that
 * fragment's view. overHttpsOnly() wraps the steps whose requests must succeed with plain http
 * closed.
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
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenix.smartcam.base.AceApplication;
import com.vallenix.smartcam.base.Contsts;
import com.vallenix.smartcam.fragment.UsercenterFragment;
import com.vallenix.smartcam.ui.AboutActivity;
import com.vallenix.smartcam.ui.AttentionActivity;
import com.vallenix.smartcam.ui.FansActivity;
import com.vallenix.smartcam.ui.LoginActivity;
import com.vallenix.smartcam.ui.MainActivity;
import com.vallenix.smartcam.ui.MyBusinessCardActivity;
import com.vallenix.smartcam.ui.UserSettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cn.jpush.im.android.api.JMessageClient;

/** The Mine tab and user info after logging in, and the update check at start. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

	/**
	 * Contsts.isLogin and the AceApplication flags are static, so without this reset a test could
	 * start logged in from whatever an earlier test left.
	 */
	@Before
	public void fresh() {
		App.cloud();
		Contsts.isLogin = false;
		AceApplication.jpushIsLogin = false;
		AceApplication.registerJni = false;
		JMessageClient.logout();
	}

	/**
	 * Page index 3 is the fourth tab, the one the fourth indicator selects in openMine.
	 */
	static UsercenterFragment mine(Activity main) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.id_viewpager);
		return (UsercenterFragment) ((MainActivity.PostFragmentPagerAdapter) pager.getAdapter()).getItem(3);
	}

	static View openMine(Activity main) {
		main.findViewById(R.id.id_indicator_four).performClick();
		// The 300 ms idle gives the tab switch time to run, so getView() on the fragment has a
		// view to return.
		App.idle(300);
		return mine(main).getView();
	}

	@Test
	public void mineShowsUserAndChangesNickname() throws Exception {
		Activity main = AccountTest.logIn("bob@example.com", "bob12345");
		View mine = openMine(main);
		String nick = ((TextView) mine.findViewById(R.id.user_name)).getText().toString();
		assertFalse(nick.isEmpty());
		assertEquals("bob@example.com", ((TextView) mine.findViewById(R.id.phone_number)).getText().toString());
		mine.findViewById(R.id.account_rel).performClick();
		Activity set = App.next(3000);
		assertTrue(set instanceof UserSettingActivity);
		// nanoTime % 1000 adds a suffix from 0 to 999, so the new name, for example "Bobby417",
		// differs from the stored "Bob" and the later checks cannot pass on the old value.
		String newNick = "Bobby" + System.nanoTime() % 1000;
		((EditText) set.findViewById(R.id.edt_view)).setText(newNick);
		// With the http proxy pointed at port 1, the save can only reach the cloud over https.
		overHttpsOnly(() -> {
			set.findViewById(R.id.title_right).performClick();
			App.idle(1500);
		});
		// A successful save finishes the settings screen.
		assertTrue(set.isFinishing());
		assertTrue(((AceApplication) App.context()).getPreference("user_info").contains(newNick));
		// onResume is called by hand so the fragment rereads the stored user info into its name
		// field.
		mine(main).onResume();
		assertEquals(newNick, ((TextView) mine.findViewById(R.id.user_name)).getText().toString());
		// Sets the nickname back to Bob for this account, so other tests see the name they expect.
		ShareTest.asUser("bob@example.com", "bob12345", "/vrp/user/changeNickName", "Bob"); // as the data file has it
	}

	/** Runs r with plain http closed (its proxy on a port nobody listens on), so only https reaches the cloud. */
	private static void overHttpsOnly(Runnable r) {
		// The previous port is kept and put back in finally, so the closed port does not leak into
		// later tests even if r throws.
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		try {
			r.run();
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	/** The phone page has no request behind it: OK says so and ends the wait. */
	@Test
	public void phonePageOkEndsTheWait() {
		// type_class picks the settings page; USER_PHONE_SETTING_PAGE_TAG opens the phone page.
		Activity set = App.start(new Intent(AccountTest.logIn("alice@example.com", "alice123"), UserSettingActivity.class)
				.putExtra("type_class", UserSettingActivity.USER_PHONE_SETTING_PAGE_TAG));
		set.findViewById(R.id.title_right).performClick();
		App.idle(500);
		// OK must hide the progress dialog and show the system_error toast, even though no request
		// was sent.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(set.getString(R.string.system_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void changePasswordWithWrongOldOneShowsServersMessage() {
		// type_class 3 opens the password page, the same value the next test uses.
		Activity set = App.start(new Intent(AccountTest.logIn("alice@example.com", "alice123"), UserSettingActivity.class)
				.putExtra("type_class", 3));
		((EditText) set.findViewById(R.id.edt_view)).setText("not-alice");
		((EditText) set.findViewById(R.id.change_password_new)).setText("alice456");
		((EditText) set.findViewById(R.id.change_password_again_new)).setText("alice456");
		set.findViewById(R.id.title_right).performClick();
		App.idle(1500);
		assertEquals("The old password is wrong", ShadowToast.getTextOfLatestToast());
		// A refused change keeps the session logged in.
		assertTrue(Contsts.isLogin);
	}

	/** The change logs the user out to LoginActivity; the old password is refused there, the new one logs in. */
	@Test
	public void changePasswordThenLogInWithTheNewOne() {
		// A fresh account is used so the new password does not break the shared test logins.
		String email = AccountTest.newAccount("erin", "erin1234");
		Activity set = App.start(new Intent(AccountTest.logIn(email, "erin1234"), UserSettingActivity.class)
				.putExtra("type_class", 3));
		((EditText) set.findViewById(R.id.edt_view)).setText("erin1234");
		((EditText) set.findViewById(R.id.change_password_new)).setText("erin5678");
		((EditText) set.findViewById(R.id.change_password_again_new)).setText("erin5678");
		set.findViewById(R.id.title_right).performClick();
		Activity login = App.next(3000);
		assertTrue(String.valueOf(login), login instanceof LoginActivity);
		// submitLogin gives null when the old password is refused and no main screen opens.
		assertEquals(null, AccountTest.submitLogin(login, email, "erin1234"));
		assertTrue(AccountTest.submitLogin(login, email, "erin5678") instanceof MainActivity);
	}

	@Test
	public void changeAvatarFromGallery() throws Exception {
		Activity main = AccountTest.logIn("alice@example.com", "alice123");
		View mine = openMine(main);
		// Tapping the avatar opens a chooser dialog; sys_list picks the gallery.
		mine.findViewById(R.id.profile_image).performClick();
		Dialog choose = ShadowDialog.getLatestDialog();
		choose.findViewById(R.id.sys_list).performClick();
		ShadowActivity shadow = shadowOf(main);
		ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The picked content URI is fed back as the gallery result, and the app answers by
		// starting a crop.
		shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The 130 x 110 bitmap is returned as the crop's "data" extra, the image that gets
		// uploaded.
		Bitmap cropped = Bitmap.createBitmap(130, 110, Bitmap.Config.ARGB_8888);
		overHttpsOnly(() -> {
			shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
			App.idle(2500);
		});
		String info = ((AceApplication) App.context()).getPreference("user_info");
		// The stored JSON escapes the slash, so a userImg path that starts with /upload appears as
		// \/upload.
		assertTrue(info, info.contains("\"userImg\":\"\\/upload"));
		// The cropped icon is also written under p2pIcon on external storage.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "p2pIcon").list().length > 0);
	}

	@Test
	public void cardAboutAndCounters() {
		Activity main = AccountTest.logIn("alice@example.com", "alice123");
		View mine = openMine(main);
		mine.findViewById(R.id.card_rel).performClick();
		Activity card = App.next(3000);
		assertTrue(card instanceof MyBusinessCardActivity);
		// The card screen must have drawn a QR image into its ImageView.
		assertNotNull(((ImageView) card.findViewById(R.id.QR_code)).getDrawable());

		mine.findViewById(R.id.about_rel).performClick();
		Activity about = App.next(3000);
		assertTrue(about instanceof AboutActivity);
		assertTrue(((TextView) about.findViewById(R.id.app_version_str)).getText().toString().contains("1.0"));
		about.findViewById(R.id.app_check_version_btn).performClick();
		App.idle(3000);
		// the server's 2.0.0 is newer: the update offer replaces the "checking" popup
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// Both counters start their screens from the fragment, so each started intent is read from
		// the application's shadow.
		mine.findViewById(R.id.attention_other_number).performClick();
		assertEquals(AttentionActivity.class.getName(),
				shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		mine.findViewById(R.id.attention_me_number).performClick();
		assertEquals(FansActivity.class.getName(),
				shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	/** The check runs once a day; the download lands in the app's folder and the signature check refuses it. */
	@Test
	public void updateCheckOnceADayAndDownload() {
		// the manager keeps its preferences for the whole JVM: start as on a day with no check yet
		com.vallenix.smartcam.managers.AppCacheManager.getInstance().putAppStringSP("checkAppVersion", "");
		// With the checkAppVersion marker cleared, this start runs the version check.
		AccountTest.startApp();
		App.idle(1000);
		Dialog offer = ShadowDialog.getLatestDialog();
		assertNotNull(offer);
		assertTrue(offer.isShowing());
		// The check writes a marker to checkAppVersion, which is what limits it to once a day.
		assertFalse(com.vallenix.smartcam.managers.AppCacheManager.getInstance().getAppStringSP("checkAppVersion", "").isEmpty());
		// complete accepts the offer and starts the download.
		offer.findViewById(R.id.complete).performClick();
		App.idle(2000);
		// A refused download shows the upfailed toast and leaves no apk at the download path.
		assertEquals(App.context().getString(R.string.upfailed), ShadowToast.getTextOfLatestToast());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "p2p/apk/VR_Panorama.apk").exists());

		// The reset clears the dialog record, so only a dialog from the second start could appear
		// below.
		ShadowDialog.reset();
		App.start(new Intent(App.context(), MainActivity.class));
		App.idle(1000);
		// The marker written on the first start holds for the same day, so this start shows no
		// offer.
		assertEquals(null, ShadowDialog.getLatestDialog());
	}
}
