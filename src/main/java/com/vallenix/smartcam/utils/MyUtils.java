/*
 * Small helpers for files, screen sizes and picked content. The Uri lookup first picks a branch by
 * scheme, then by document provider authority, and for downloads, media and plain content Uris
 * reads the _data column through getDataColumn. getDataColumn always closes its cursor and turns
 * any failure or empty result into null.
 */
package com.vallenix.smartcam.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import java.io.File;

public class MyUtils {

	/** Deletes a file, or a directory with all it holds. */
	public static void delFileOrDirectory(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		if (file.isDirectory()) {
			// Children go first because File.delete fails on a non-empty directory; listFiles
			// gives null on an I/O error, and then only the final delete is tried.
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					delFileOrDirectory(child);
				}
			}
		}
		// The boolean result is ignored, so a file that can't be deleted stays without any signal.
		file.delete();
	}

	public static float dp2px(Context context, float dp) {
		// Scales by screen density, e.g. 10dp at density 2.0 gives 20.0 pixels.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}

	public static DisplayMetrics getScreenMetrics(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	/** The file path behind a file:// or content:// Uri (documents, downloads, media); null when none is found. */
	public static String getPathByUri4kitkat(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		// Document Uris exist only from API 19 on; older content Uris go straight to the _data
		// query below.
		if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			// An id such as "primary:DCIM/a.jpg" splits into "primary" and "DCIM/a.jpg", which is
			// then joined to the external storage directory.
			String[] split = docId.split(":");
			String authority = uri.getAuthority();
			if ("com.android.externalstorage.documents".equals(authority)) {
				// Only the primary volume is mapped; any other volume falls through to the null
				// return below.
				if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
					return Environment.getExternalStorageDirectory() + "/" + split[1];
				}
			} else if ("com.android.providers.downloads.documents".equals(authority)) {
				Uri contentUri;
				try {
					// Download document ids must be plain numbers; anything else ends in null.
					contentUri = ContentUris.withAppendedId(
							Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
				} catch (NumberFormatException e) {
					return null;
				}
				return getDataColumn(context, contentUri, null, null);
			} else if ("com.android.providers.media.documents".equals(authority) && split.length > 1) {
				// A media type other than image, video or audio leaves this null, and
				// getDataColumn then returns null.
				Uri contentUri = null;
				if ("image".equals(split[0])) {
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(split[0])) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(split[0])) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				}
				// The part after the colon is the row id matched by the selection.
				return getDataColumn(context, contentUri, "_id=?", new String[] { split[1] });
			}
			return null;
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			return getDataColumn(context, uri, null, null);
		}
		return null;
	}

	private static String getDataColumn(Context context, Uri uri, String selection, String[] args) {
		if (uri == null) {
			return null;
		}
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { "_data" }, selection, args, null);
			// An empty result set gives null.
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
