package com.vallenix.smartcam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.vallenix.smartcam.bean.LocalDevice;
import com.vallenix.smartcam.ui.CommonPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

	@Test
	public void explore() {
		App.cloud();
		LocalDevice d = new LocalDevice();
		d.setDeviceId("VRCAM000000001");
		d.setDeviceAccount("admin");
		d.setDevicePwd("123456");
		d.setType(35);
		System.out.println("NOW " + Calendar.getInstance().getTime() + " " + System.currentTimeMillis());
		Activity main = App.settle(App.launch(), 3000);
		CommonPlayerActivity.starter(main, d, "Front door");
		Activity live = App.next(1000);
		System.out.println("LIVE " + live);
		App.idle(500);
		live.findViewById(R.id.playback).performClick();
		Activity pb = App.next(1000);
		System.out.println("PB " + pb);
		App.idle(1000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		App.idle(1000);
		System.out.println(App.dump(pb.getWindow().getDecorView()));
	}
}
