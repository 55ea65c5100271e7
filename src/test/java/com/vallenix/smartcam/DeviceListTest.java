package com.vallenix.smartcam;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.vallenix.smartcam.base.Contsts;
import com.vallenix.smartcam.ui.LoginActivity;
import com.vallenix.smartcam.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {

	/** From the launcher to MainActivity logged in as email: the "+" button sends a visitor to LoginActivity. */
	static MainActivity loginAs(String email, String password) {
		App.cloud();
		Activity main = App.settle(App.launch(), 3000);
		main.findViewById(R.id.issue).performClick();
		Activity login = App.next(3000);
		assertTrue(String.valueOf(login), login instanceof LoginActivity);
		((EditText) login.findViewById(R.id.login_account)).setText(email);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_bt).performClick();
		Activity after = App.settle(login, 4000);
		assertTrue(String.valueOf(after), after instanceof MainActivity);
		assertTrue(Contsts.isLogin);
		return (MainActivity) after;
	}

	@Test
	public void probe() {
		MainActivity main = loginAs("alice@example.com", "alice123");
		App.idle(1500);
		System.out.println(App.dump(main.getWindow().getDecorView()));
	}
}
