/*
 * Drives the app's account screens end to end under Robolectric. Each test resets the shared login
 * flags, starts the app, fills fields by view id and clicks buttons. It then checks stored
 * preferences, static flags, IM and push state, toasts and dialogs. The static helpers build on
 * each other: startApp feeds logIn, which feeds submitLogin, and newAccount makes a unique address
 * through the sign-up screen. Every wait goes through App.next or App.idle with a bound in
 * milliseconds, and the tests expect App.next to give null when no new screen opens.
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
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.vallenix.smartcam.base.AceApplication;
import com.vallenix.smartcam.base.Contsts;
import com.vallenix.smartcam.ui.FindPasswordActivity;
import com.vallenix.smartcam.ui.LodingActivity;
import com.vallenix.smartcam.ui.LoginActivity;
import com.vallenix.smartcam.ui.MainActivity;
import com.vallenix.smartcam.ui.RegisterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.StandIn;
import cn.jpush.im.android.api.event.LoginStateChangeEvent;

/** Account jobs from the program's start: auto-login, log in, register, forgot password, log out, forced logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Runs before each test and is also called in the middle of
	 * forgotPasswordThenLogInWithTheNewOne. The flags it resets are static, so they outlive a
	 * single test; without the reset, a sign-in from one test would carry into the next.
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
	 * The launcher screen must come first and must hand over to MainActivity within 6000 ms.
	 * String.valueOf puts the actual screen, or null, into the failure message.
	 */
	static Activity startApp() {
		Activity first = App.launch();
		assertTrue(first instanceof LodingActivity);
		Activity main = App.next(6000);
		assertTrue(String.valueOf(main), main instanceof MainActivity);
		return main;
	}

	/**
	 * The cast is unchecked: the id must belong to an EditText in that activity, or the test fails
	 * with a ClassCastException, or a NullPointerException when the view is absent.
	 */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Visitor start, then "+" → LoginActivity → log in; returns the screen that comes next. */
	static Activity logIn(String account, String password) {
		Activity main = startApp();
		main.findViewById(R.id.issue).performClick();
		Activity login = App.next(3000);
		assertTrue(String.valueOf(login), login instanceof LoginActivity);
		return submitLogin(login, account, password);
	}

	static Activity submitLogin(Activity login, String account, String password) {
		type(login, R.id.login_account, account);
		type(login, R.id.login_password, password);
		login.findViewById(R.id.login_bt).performClick();
		// Returns whatever screen opens within 8000 ms. Callers read null as a refused login, as
		// in wrongPasswordShowsServersMessage and in the old-password check after a reset.
		return App.next(8000);
	}

	static String unique(String prefix) {
		return prefix + System.nanoTime() + "@example.com";
	}

	@Test
	public void autoLoginWithStoredAccount() {
		AceApplication app = (AceApplication) App.context();
		// Auto-login starts from a stored islogin flag plus name and password. The asserts then
		// check each layer: the static flag, the preference, the IM user and the push state.
		app.saveBooleanPreference("islogin", true);
		app.savePreference("user_name", "alice@example.com");
		app.savePreference("password", "alice123");
		startApp();
		// The 300 ms idle runs posted work before the flags are read.
		App.idle(300);
		assertTrue(Contsts.isLogin);
		assertTrue(app.getBooleanPreference("islogin"));
		assertTrue(AceApplication.jpushIsLogin);
		assertEquals("alice@example.com", JMessageClient.getMyInfo().getUserName());
		assertFalse(JPushInterface.isPushStopped(app));
	}

	@Test
	public void autoLoginWithWrongStoredPasswordStartsLoggedOut() {
		AceApplication app = (AceApplication) App.context();
		app.saveBooleanPreference("islogin", true);
		app.savePreference("user_name", "alice@example.com");
		app.savePreference("password", "not-the-password");
		startApp();
		// A refused stored password must leave the user logged out, and must also clear islogin
		// and empty user_info.
		assertFalse(Contsts.isLogin);
		assertFalse(app.getBooleanPreference("islogin"));
		assertEquals("", app.getPreference("user_info"));
	}

	/** with the cloud unreachable the launcher still goes on to MainActivity (no dialog left up). */
	@Test
	public void autoLoginWithCloudDownStillReachesMain() {
		AceApplication app = (AceApplication) App.context();
		app.saveBooleanPreference("islogin", true);
		app.savePreference("user_name", "alice@example.com");
		app.savePreference("password", "alice123");
		// Setting the proxy port to 1 is how this test makes the cloud unreachable. The old value
		// is put back in finally, so a failing startApp does not leave the change for later tests.
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		try {
			startApp();
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		assertFalse(Contsts.isLogin);
		assertFalse(app.getBooleanPreference("islogin"));
	}

	@Test
	public void logInFromMain() {
		Activity next = logIn("alice@example.com", "alice123");
		assertTrue(String.valueOf(next), next instanceof MainActivity);
		AceApplication app = (AceApplication) App.context();
		assertTrue(app.getBooleanPreference("islogin"));
		assertTrue(Contsts.isLogin);
		assertEquals("alice@example.com", app.getPreference("user_name"));
		assertTrue(app.getPreference("user_info"), app.getPreference("user_info").contains("Alice")
				|| app.getPreference("user_info").contains("alice@example.com"));
		assertFalse(app.getPreference("userId").isEmpty());
		// the MainActivity that opened the login screen is reused, not stacked under a second one.
		Intent started = next.getIntent();
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// the native registration runs once islogin is stored.
		assertTrue(AceApplication.registerJni);
		// Scans every broadcast sent so far. The flag turns true only for the login-success action
		// whose responseDatakey extra holds the account name.
		boolean broadcast = false;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			broadcast |= "com.longse.acesmart.loginsuccess".equals(i.getAction())
					&& "alice@example.com".equals(i.getStringExtra("responseDatakey"));
		}
		assertTrue(broadcast);
		assertEquals("alice@example.com", JMessageClient.getMyInfo().getUserName());
	}

	@Test
	public void wrongPasswordShowsServersMessage() {
		Activity next = logIn("alice@example.com", "wrong-password");
		// Null means no new screen opened within 8000 ms, so the login screen stayed up; the toast
		// must show the server's own text.
		assertEquals(null, next);
		assertEquals("The password is wrong", ShadowToast.getTextOfLatestToast());
		assertFalse(Contsts.isLogin);
	}

	/** the history drop-down offers the stored accounts, never the default "nothing". */
	@Test
	@SuppressWarnings("unchecked")
	public void accountHistoryDropDown() throws Exception {
		logIn("alice@example.com", "alice123");
		Activity login = App.start(new Intent(App.context(), LoginActivity.class));
		App.idle(100);
		EditText account = (EditText) login.findViewById(R.id.login_account);
		account.setText("");
		account.requestFocus();
		// The focus listener is called directly, so the field runs its on-focus code before any
		// text is typed.
		account.getOnFocusChangeListener().onFocusChange(account, true);
		account.setText("n");
		// localhistory is private in LoginActivity, so reflection reads the list the drop-down is
		// built from. "n" matches no stored account and must give an empty list. "al" must give
		// exactly the one account stored by the login above.
		Field f = LoginActivity.class.getDeclaredField("localhistory");
		f.setAccessible(true);
		assertTrue(((List<String>) f.get(login)).isEmpty());
		account.setText("al");
		assertEquals("[alice@example.com]", String.valueOf(f.get(login)));
	}

	@Test
	public void registerThenLogIn() {
		Activity main = startApp();
		main.findViewById(R.id.issue).performClick();
		Activity login = App.next(3000);
		login.findViewById(R.id.login_register).performClick();
		Activity reg = App.next(3000);
		assertTrue(reg instanceof FindPasswordActivity);
		App.idle(500);
		String email = unique("carol");
		// The address is typed with spaces around it. The later login with the bare address works
		// only if sign-up trims them.
		type(reg, R.id.login_account, "  " + email + " ");
		type(reg, R.id.find_password_et, "carol123");
		type(reg, R.id.find_password_again_et, "carol123");
		// The sign-up form needs the last captcha the cloud issued; the test reads it from the
		// cloud state rather than from the screen.
		type(reg, R.id.security_code_et, App.cloud().getState().getLastCaptcha());
		reg.findViewById(R.id.find_password_ok).performClick();
		App.idle(1500);
		assertEquals(App.context().getString(R.string.registerSucces), ShadowToast.getTextOfLatestToast());
		assertTrue(reg.isFinishing());
		// submitLogin reuses the LoginActivity opened before sign-up, which stays live after the
		// sign-up screen finishes.
		assertTrue(submitLogin(login, email, "carol123") instanceof MainActivity);
	}

	/** leaving the e-mail field asks the server whether the name is free; a taken one is told. */
	@Test
	public void registerWithTakenAddressIsTold() {
		// type_class 1 opens FindPasswordActivity in sign-up mode. In
		// wrongResetCodeShowsServersMessage, type_class 0 with an e_mail extra opens it for a
		// password reset.
		Activity reg = App.start(new Intent(App.context(), FindPasswordActivity.class).putExtra("type_class", 1));
		EditText account = (EditText) reg.findViewById(R.id.login_account);
		account.setText("alice@example.com");
		// Losing focus, not typing, is what sends the name check to the server.
		account.getOnFocusChangeListener().onFocusChange(account, false);
		App.idle(1500);
		assertEquals("This e-mail address is already registered", ShadowToast.getTextOfLatestToast());
	}

	/** A fresh account made through the app's sign-up screen; returns its e-mail. */
	static String newAccount(String prefix, String password) {
		String email = unique(prefix);
		Activity reg = App.start(new Intent(App.context(), FindPasswordActivity.class).putExtra("type_class", 1));
		App.idle(500);
		type(reg, R.id.login_account, email);
		type(reg, R.id.find_password_et, password);
		type(reg, R.id.find_password_again_et, password);
		type(reg, R.id.security_code_et, App.cloud().getState().getLastCaptcha());
		reg.findViewById(R.id.find_password_ok).performClick();
		App.idle(1500);
		assertTrue(reg.isFinishing());
		return email;
	}

	/** The account logged in (the IM too) before the reset; afterwards only the new password logs in. */
	@Test
	public void forgotPasswordThenLogInWithTheNewOne() {
		String email = newAccount("dave", "dave1234");
		assertTrue(logIn(email, "dave1234") instanceof MainActivity);
		// fresh() clears the sign-in left by logIn, so the reset runs as a logged-out user.
		fresh();
		Activity login = App.start(new Intent(App.context(), LoginActivity.class));
		login.findViewById(R.id.login_forget_psw).performClick();
		Activity ask = App.next(3000);
		assertTrue(ask instanceof RegisterActivity);
		type(ask, R.id.register_account, email);
		ask.findViewById(R.id.register_bt).performClick();
		Activity reset = App.next(5000);
		assertTrue(String.valueOf(reset), reset instanceof FindPasswordActivity);
		// getResetCode returns the code the cloud issued for this address after register_bt asked
		// for it.
		type(reset, R.id.security_code_et, App.cloud().getState().getResetCode(email));
		type(reset, R.id.find_password_et, "newpass99");
		type(reset, R.id.find_password_again_et, "newpass99");
		reset.findViewById(R.id.find_password_ok).performClick();
		App.idle(1500);
		assertTrue(reset.isFinishing());
		// The old password must now fail, giving a null screen, before the new one is tried on the
		// same login screen.
		assertEquals(null, submitLogin(login, email, "dave1234"));
		assertTrue(submitLogin(login, email, "newpass99") instanceof MainActivity);
	}

	@Test
	public void wrongResetCodeShowsServersMessage() {
		Activity reset = App.start(new Intent(App.context(), FindPasswordActivity.class)
				.putExtra("type_class", 0).putExtra("e_mail", "bob@example.com"));
		// The cloud did not issue this code for bob, so the screen must stay open and show the
		// server's message.
		type(reset, R.id.security_code_et, "0000000");
		type(reset, R.id.find_password_et, "newpass99");
		type(reset, R.id.find_password_again_et, "newpass99");
		reset.findViewById(R.id.find_password_ok).performClick();
		App.idle(1500);
		assertEquals("The verification code is wrong", ShadowToast.getTextOfLatestToast());
		assertFalse(reset.isFinishing());
	}

	/** Mine tab → the exit_login row → confirm → logged out, IM and push stopped, registerJni reset. */
	@Test
	public void logOutFromMine() {
		Activity main = logIn("alice@example.com", "alice123");
		// id_indicator_four switches to the Mine tab; MineTest.mine fetches that tab's fragment so
		// its views can be searched.
		main.findViewById(R.id.id_indicator_four).performClick();
		App.idle(300);
		View mine = MineTest.mine(main).getView();
		// The title bar's right text is checked first and its dialog is dismissed unanswered. The
		// actual logout goes through the exit_login row and the complete button of its confirm
		// dialog.
		TextView titleExit = (TextView) mine.findViewById(R.id.title_right);
		assertEquals("Log out", titleExit.getText().toString());
		titleExit.performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();
		View exit = mine.findViewById(R.id.exit_login);
		assertNotNull(exit);
		exit.performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm.isShowing());
		confirm.findViewById(R.id.complete).performClick();
		Activity next = App.next(5000);
		assertTrue(String.valueOf(next), next instanceof LoginActivity);
		AceApplication app = (AceApplication) App.context();
		// Logout must undo every part of the login: the preference, the static flag, the native
		// registration flag, the IM user and push.
		assertFalse(app.getBooleanPreference("islogin"));
		assertFalse(Contsts.isLogin);
		assertFalse(AceApplication.registerJni);
		assertEquals(null, JMessageClient.getMyInfo());
		assertTrue(JPushInterface.isPushStopped(app));
	}

	/** The IM ends the sign-in: each reason's dialog leads to LoginActivity. */
	@Test
	public void forcedLogoutLeadsToLogin() {
		// Each reason gets a full auto-login, so every case starts from a logged-in MainActivity.
		// jpushIsLogin is reset by hand because the loop does not call fresh().
		for (LoginStateChangeEvent.Reason reason : LoginStateChangeEvent.Reason.values()) {
			AceApplication app = (AceApplication) App.context();
			app.saveBooleanPreference("islogin", true);
			app.savePreference("user_name", "bob@example.com");
			app.savePreference("password", "bob12345");
			AceApplication.jpushIsLogin = false;
			Activity main = startApp();
			App.idle(300);
			// The event must be accepted; the dialog it brings up is answered through the
			// platform's OK label, found by text.
			assertTrue(StandIn.changeLoginState(reason));
			App.idle(200);
			Dialog d = ShadowDialog.getLatestDialog();
			assertTrue(reason.name(), d.isShowing());
			findText(d.getWindow().getDecorView(), App.context().getString(android.R.string.ok)).performClick();
			Activity next = App.next(3000);
			assertTrue(reason + " " + next, next instanceof LoginActivity);
			assertTrue(main.isFinishing());
		}
	}

	/**
	 * Depth-first search of the view tree for the first TextView whose text equals the given
	 * string. It returns null when nothing matches, and the caller's performClick on null then
	 * fails the test.
	 */
	static View findText(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return v;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = findText(g.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
