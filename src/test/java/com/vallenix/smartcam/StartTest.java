/*
 * Drives one app start under Robolectric: after App.cloud() it checks the application class, takes
 * the launched LodingActivity and lets App.settle carry it to MainActivity within 3000, then reads
 * the pager adapter of that activity and checks the page count and each page's fragment type in
 * order.
 */
package com.vallenix.smartcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.vallenix.smartcam.base.AceApplication;
import com.vallenix.smartcam.fragment.CommunityFragment;
import com.vallenix.smartcam.fragment.ConversationListFragment;
import com.vallenix.smartcam.fragment.DeviceFragment;
import com.vallenix.smartcam.fragment.UsercenterFragment;
import com.vallenix.smartcam.ui.LodingActivity;
import com.vallenix.smartcam.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The program's start: launcher → LodingActivity → MainActivity with its four tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherReachesMainWithFourTabs() {
		App.cloud();
		assertTrue(App.context() instanceof AceApplication);
		Activity first = App.launch();
		assertTrue(first instanceof LodingActivity);
		Activity main = App.settle(first, 3000);
		// The class name is the failure message, so a failed check names the activity that was
		// actually reached.
		assertTrue(main.getClass().getName(), main instanceof MainActivity);
		ViewPager pager = (ViewPager) main.findViewById(R.id.id_viewpager);
		// A pager holding another adapter type fails here with a ClassCastException, not an
		// assertion error.
		MainActivity.PostFragmentPagerAdapter tabs = (MainActivity.PostFragmentPagerAdapter) pager.getAdapter();
		// The count is checked before any getItem call, so a shorter adapter fails with a plain
		// count mismatch.
		assertEquals(4, tabs.getCount());
		assertTrue(tabs.getItem(0) instanceof DeviceFragment);
		assertTrue(tabs.getItem(1) instanceof CommunityFragment);
		assertTrue(tabs.getItem(2) instanceof ConversationListFragment);
		assertTrue(tabs.getItem(3) instanceof UsercenterFragment);
	}
}
