package com.vallenix.smartcam;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.vallenix.smartcam.ui.CommonPlayerActivity;
import com.vallenix.smartcam.ui.LoginActivity;
import com.vallenix.smartcam.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {

	static Activity loginAlice() {
		App.cloud();
		Activity main = App.settle(App.launch(), 3000);
		Activity login = App.start(new Intent(main, LoginActivity.class));
		((EditText) login.findViewById(R.id.login_account)).setText("alice@example.com");
		((EditText) login.findViewById(R.id.login_password)).setText("alice123");
		login.findViewById(R.id.login_bt).performClick();
		return App.settle(login, 3000);
	}

	@Test
	public void explore() {
		Activity main = loginAlice();
		System.out.println("ACT " + main);
		GridView grid = (GridView) main.findViewById(R.id.groupDevice);
		App.idle(1000);
		System.out.println(App.dump(main.getWindow().getDecorView()));
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Activity p = App.next(2000);
		System.out.println("ACT " + p);
		App.idle(3000);
		com.vallenix.smartcam.view.player.FrameLayoutScreenView sc = (com.vallenix.smartcam.view.player.FrameLayoutScreenView) p.findViewById(R.id.scview);
		System.out.println("PLAYING " + sc.isPlayingBest() + " " + sc.isChoosePlaying());
		System.out.println(App.dump(p.getWindow().getDecorView()));
	}
}
