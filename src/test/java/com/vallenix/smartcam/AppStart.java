package com.vallenix.smartcam;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

/**
 * The start command (see README): runs the app from its launcher in Robolectric and prints the
 * screen it settles on with its view tree. -Dscreenshot=FILE.png saves a picture of it
 * (use with -Drobolectric.graphicsMode=NATIVE).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		App.cloud();
		Activity activity = App.settle(App.launch(), 3000);
		App.idle(1000);
		View decor = activity.getWindow().getDecorView();
		System.out.println("On screen: " + activity.getClass().getName());
		System.out.print(App.dump(decor));
		String shot = System.getProperty("screenshot");
		if (shot != null && !shot.isEmpty()) {
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream(shot)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screenshot: " + shot);
		}
	}
}
