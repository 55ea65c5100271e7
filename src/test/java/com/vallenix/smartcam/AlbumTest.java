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
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.vallenix.smartcam.managers.LocaleFileManager;
import com.vallenix.smartcam.ui.AlbumActivity;
import com.vallenix.smartcam.ui.ImageBrowseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The local album (Mine → album): snapshots and recordings as the player leaves them in the
 * app's folders, grouped by day, edited, deleted, opened; and the image browser it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

	private static final long DAY = 24L * 3600 * 1000;

	@Test
	public void albumGroupsByDayDeletesAndOpens() throws Exception {
		App.cloud();
		Activity main = App.settle(App.launch(), 3000);
		LocaleFileManager files = LocaleFileManager.getInstance();
		clear(files);
		long now = System.currentTimeMillis();
		// Two snapshots today, one recording (thumbnail, mp4, h264) the day before.
		File shot1 = image(files.getPath(LocaleFileManager.SD_CARD_CUT_IMG_DIR), "IMG_1.jpg", now);
		File shot2 = image(files.getPath(LocaleFileManager.SD_CARD_CUT_IMG_DIR), "IMG_2.jpg", now - 1000);
		String rec = "thum_2020-01-01!10,00,00";
		File thumb = image(files.getPath(LocaleFileManager.SD_CARD_VIDEO_IMG_DIR), rec + ".jpeg", now - DAY);
		File mp4 = file(files.getPath(LocaleFileManager.SD_CARD_VIDEO_FILE_DIR), rec + ".mp4");
		File h264 = file(files.getPath(LocaleFileManager.SD_CARD_VIDEO_H264_DIR), rec + ".h264");

		// Mine tab → album.
		((ViewPager) main.findViewById(R.id.id_viewpager)).setCurrentItem(3, false);
		App.idle(200);
		main.findViewById(R.id.picture_ima_linearlayout).performClick();
		AlbumActivity album = (AlbumActivity) App.next(2000);
		assertNotNull(album);
		App.idle(1000);

		ListView days = (ListView) album.findViewById(R.id.album_lv);
		assertEquals(2, dayCount(days));
		GridView todayGrid = grid(days, 0);
		GridView beforeGrid = grid(days, 1);
		assertEquals(2, todayGrid.getAdapter().getCount());
		assertEquals(1, beforeGrid.getAdapter().getCount());
		assertEquals(shot1, todayGrid.getAdapter().getItem(0));
		// Thumbnails are loaded into the cells; the recording has a play mark.
		View cell = todayGrid.getChildAt(0);
		assertNotNull(((android.widget.ImageView) cell.findViewById(R.id.grid_image)).getDrawable());
		View recCell = beforeGrid.getChildAt(0);
		assertEquals(View.VISIBLE, recCell.findViewById(R.id.album_play_bt).getVisibility());

		// A recording opens in a video player, by a file Uri.
		beforeGrid.performItemClick(recCell, 0, 0);
		Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("video/*", play.getType());
		assertEquals("file", play.getData().getScheme());
		assertEquals(mp4.getAbsolutePath(), play.getData().getPath());

		// A snapshot opens the image browser with that day's pictures: swipe, page counter.
		todayGrid.performItemClick(todayGrid.getChildAt(1), 1, 1);
		ImageBrowseActivity browser = (ImageBrowseActivity) App.next(1000);
		TextView hint = (TextView) browser.findViewById(R.id.hint);
		assertEquals("2/2", hint.getText().toString());
		ViewPager pager = (ViewPager) browser.findViewById(R.id.viewPager);
		assertEquals(2, pager.getAdapter().getCount());
		pager.setCurrentItem(0, true);
		App.idle(300);
		assertEquals("1/2", hint.getText().toString());
		browser.finish();

		// Long press → edit mode; pick the second snapshot and the recording, delete.
		todayGrid.getOnItemLongClickListener().onItemLongClick(todayGrid, todayGrid.getChildAt(0), 0, 0);
		App.idle(300);
		assertEquals(View.VISIBLE, album.findViewById(R.id.album_bottom_select).getVisibility());
		todayGrid = grid(days, 0);
		beforeGrid = grid(days, 1);
		todayGrid.performItemClick(todayGrid.getChildAt(1), 1, 1);
		beforeGrid.performItemClick(beforeGrid.getChildAt(0), 0, 0);
		assertTrue(shot2.exists());
		album.findViewById(R.id.album_select_delete).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm.isShowing());
		confirm.findViewById(R.id.complete).performClick();
		App.idle(1000);
		assertTrue(shot1.exists());
		assertFalse(shot2.exists());
		assertFalse(thumb.exists());
		assertFalse(mp4.exists());
		assertFalse(h264.exists());
		assertEquals(1, dayCount(days));
		assertEquals(1, grid(days, 0).getAdapter().getCount());
		album.finish(); // still in edit mode
		App.closeFinished();

		// Opened again: a long press enters edit mode anew and a tapped snapshot is chosen and deleted.
		main.findViewById(R.id.picture_ima_linearlayout).performClick();
		album = (AlbumActivity) App.next(2000);
		App.idle(1000);
		days = (ListView) album.findViewById(R.id.album_lv);
		todayGrid = grid(days, 0);
		todayGrid.getOnItemLongClickListener().onItemLongClick(todayGrid, todayGrid.getChildAt(0), 0, 0);
		App.idle(300);
		assertEquals(View.VISIBLE, album.findViewById(R.id.album_bottom_select).getVisibility());
		todayGrid = grid(days, 0);
		todayGrid.performItemClick(todayGrid.getChildAt(0), 0, 0);
		assertEquals(View.VISIBLE, grid(days, 0).getChildAt(0).findViewById(R.id.grid_image_select).getVisibility());
		album.findViewById(R.id.album_select_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.complete).performClick();
		App.idle(1000);
		assertFalse(shot1.exists());
		assertEquals(0, dayCount(days));
		album.finish();
	}

	/**
	 * A folder that can't be listed counts as empty; delete with nothing chosen only asks for a
	 * choice; a recording with no video player on the phone gives a message, not a crash.
	 */
	@Test
	public void albumEdgeCases() throws Exception {
		App.cloud();
		LocaleFileManager files = LocaleFileManager.getInstance();
		clear(files);
		File videoImg = new File(files.getPath(LocaleFileManager.SD_CARD_VIDEO_IMG_DIR));
		deleteTree(videoImg);
		assertTrue(videoImg.createNewFile()); // listFiles gives null for it
		image(files.getPath(LocaleFileManager.SD_CARD_CUT_IMG_DIR), "IMG_9.png", System.currentTimeMillis());
		File thumbDir = new File(files.getPath(LocaleFileManager.SD_CARD_CUT_IMG_DIR));
		// A recording thumbnail where the album lists it too.
		image(thumbDir.getPath(), "thum_2020-01-02!10,00,00.jpeg", System.currentTimeMillis() - 10);

		AlbumActivity album = (AlbumActivity) App.start(new Intent(App.context(), AlbumActivity.class));
		App.idle(500);
		ListView days = (ListView) album.findViewById(R.id.album_lv);
		assertEquals(1, dayCount(days));
		GridView grid = grid(days, 0);
		assertEquals(2, grid.getAdapter().getCount());

		album.findViewById(R.id.album_select_delete).performClick();
		assertEquals(album.getString(R.string.select_photos), ShadowToast.getTextOfLatestToast());

		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		int rec = ((File) grid.getAdapter().getItem(0)).getName().startsWith("thum_") ? 0 : 1;
		grid.performItemClick(grid.getChildAt(rec), rec, rec);
		assertEquals(album.getString(R.string.operateFaile), ShadowToast.getTextOfLatestToast());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
	}

	// ---------------------------------------------------------------- helpers

	/** Day groups, without the list's pull-to-refresh header and footer. */
	private static int dayCount(ListView days) {
		return days.getAdapter().getCount() - days.getHeaderViewsCount() - days.getFooterViewsCount();
	}

	private static GridView grid(ListView days, int row) {
		days.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		days.layout(0, 0, 480, 2000);
		GridView g = (GridView) days.getChildAt(days.getHeaderViewsCount() + row - days.getFirstVisiblePosition())
				.findViewById(R.id.album_gv);
		g.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
		g.layout(0, 0, 480, 1000);
		return g;
	}

	/** A small picture as the renderer writes it. */
	private static File image(String dir, String name, long modified) throws IOException {
		new File(dir).mkdirs();
		File f = new File(dir, name);
		Bitmap b = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
		}
		f.setLastModified(modified);
		return f;
	}

	private static File file(String dir, String name) throws IOException {
		new File(dir).mkdirs();
		File f = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(new byte[] { 0, 0, 0, 1 });
		}
		return f;
	}

	/** Other tests of this JVM may have left pictures in the album's folders. */
	private static void clear(LocaleFileManager files) {
		for (int dir : new int[] { LocaleFileManager.SD_CARD_CUT_IMG_DIR, LocaleFileManager.SD_CARD_VIDEO_IMG_DIR,
				LocaleFileManager.SD_CARD_VIDEO_FILE_DIR, LocaleFileManager.SD_CARD_VIDEO_H264_DIR }) {
			deleteTree(new File(files.getPath(dir)));
			new File(files.getPath(dir)).mkdirs();
		}
	}

	private static void deleteTree(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				deleteTree(c);
			}
		}
		f.delete();
	}
}
