/*
 * Uploads user-chosen images, then posts a text message that references them. sendImages turns
 * each path or URI into a local file, shrinks large ones into the picture cache, and uploads each
 * file with its own request. Each upload response appends the server's picture data to the shared
 * pictures list and broadcasts its status. sendMsg posts the text together with whatever pictures
 * holds, so it must follow the upload responses. result and choose hold files for a picker, and
 * delChoose moves one file from choose back to result.
 */
package com.vallenix.smartcam.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.vallenix.smartcam.base.Contsts;
import com.vallenix.smartcam.utils.DebugUtil;
import com.vallenix.smartcam.utils.HTTPClient;
import com.vallenix.smartcam.utils.LogUtil;
import com.vallenix.smartcam.utils.MyUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class SendMSGManager implements ImlManager {
	private final String logTAG = SendMSGManager.class.getSimpleName();
	private Context ctx;
	private static SendMSGManager sendMSGManager;
	private List<File> result = new ArrayList<>();
	private List<File> choose = new ArrayList<>();
	/**
	 * Filled by sendImage responses and sent by sendMsg. It is cleared when sendImages starts a
	 * batch and when sendMsg gets btnStatus 0.
	 */
	private List<JSONObject> pictures = new ArrayList<>();

	public static SendMSGManager getInstance() {
		synchronized (SendMSGManager.class) {
			if (sendMSGManager == null) {
				sendMSGManager = new SendMSGManager();
			}
			return sendMSGManager;
		}
	}

	@Override
	public void init(Context ctx) {
		this.ctx = ctx;
	}

	/**
	 * File equality compares pathnames, so path must match the stored file's path form for the
	 * removal to take effect.
	 */
	public void delChoose(String path) {
		if (!TextUtils.isEmpty(path)) {
			File file = new File(path);
			choose.remove(file);
			result.add(file);
		}
	}

	public List<String> getChoosePath() {
		List<String> paths = new ArrayList<>();
		for (File file : choose) {
			paths.add(file.getAbsolutePath());
		}
		return paths;
	}

	public List<File> getPath() {
		List<String> list = null;
		//查询条件只针对没有视频的文件
		if (true) {
			// Hands back the result field itself, so the caller sees later changes to it.
			return result;
		} else {
			FileFilter filter = new FileFilter() {
				@Override
				public boolean accept(File pathname) {
					boolean flag = false;
					if (pathname.getName().trim().endsWith(".jpeg")) {
						File mp4File = new File(pathname.getAbsolutePath().replace(".jpeg", ".mp4"));
						File h264File = new File(pathname.getAbsolutePath().replace(".jpeg", ".h264"));
						if (mp4File == null || h264File == null || (!mp4File.exists() && !h264File.exists())) {
							flag = true;
						}
					}
					return flag;
				}
			};

			result.clear();
			for (String mac : list) {
				String path;
				path = LocaleFileManager.getInstance().getPath(mac);
				File file = new File(path);
				if (file != null && file.exists()) {
					for (File file1 : file.listFiles(filter)) {
						result.add(file1);
					}
				}
			}

			result.removeAll(choose);
			return result;
		}
	}


	/**
	 * Empties result and choose; pictures is left as is.
	 */
	public void clear() {
		result.clear();
		choose.clear();
	}

	public void sendImages(String msg, List<String> urls) {
		Map<String, String> params = new HashMap<>();
		params.put("name", "imageFiles");
		params.put("filename", " filepath.substring(filepath.lastIndexOf(\"/\") + 1)\n" +
				"                        + \"\\\"\" + end");
		Map<String, File> files = new HashMap<>();
		for (String filepath : urls) {
			if (!TextUtils.isEmpty(filepath)) {
				if (filepath.startsWith("content")) {
					filepath = MyUtils.getPathByUri4kitkat(ctx, Uri.parse(filepath));
				}
				if (filepath != null && filepath.startsWith("file://")) {
					filepath = Uri.parse(filepath).getPath();
				}

				if (!TextUtils.isEmpty(filepath)) {
					File file = new File(filepath);
					if (file != null && file.exists()) {
						// A same-named copy in the picture cache is reused. When none exists and
						// the original exceeds 102,400 bytes (100 * 1024), a shrunk copy is made
						// there first, and the copy wins if it now exists.
						File tmpFile = new File(LocaleFileManager.getInstance().getPath(LocaleFileManager.SD_CARD_PIC_CACHE_PATH)
								+ File.separator + file.getName());
						if (tmpFile != null && !tmpFile.exists() && file.length() > 100 * 1024) {
							compressImageByPixel(filepath, 900f);
						}
						if (tmpFile != null && tmpFile.exists()) {
							// Keyed by file name, so two inputs with the same name leave only the
							// last one.
							files.put(tmpFile.getName(), tmpFile);
						} else {
							files.put(file.getName(), file);
						}
					}
				}
			}
		}

		// With nothing to upload, listeners get actionEmptyError instead of per-file results.
		if (files.size() == 0) {
			Contsts.actionBroadcast(ctx,
					Contsts.actionEmptyError,
					"com.longse.acesmart.sendimage");
		} else {
			// Starts a fresh batch; each file then sends its own request and gets its own
			// broadcast, in no set order.
			pictures.clear();
			for (Map.Entry<String, File> stringFileEntry : files.entrySet()) {
				File file = stringFileEntry.getValue();
				sendImage(file, params);
			}
		}
	}

	public void sendImage(final File file, Map<String, String> params) {
		new HTTPClient("imageFiles", file.getName(), file, "http://server.example/vrp/img/shareLifeImgs", params, new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				// A null call broadcasts nothing. Otherwise 601 goes out with the failed file in
				// the bundle under "file", so listeners can tell which upload failed.
				if (call == null) {
					return;
				}
				DebugUtil.e("cs-------上传一个文件onError", e.getMessage() + call.toString());
				Bundle bundle = new Bundle();
				bundle.putSerializable("file", file);
				Contsts.actionBroadcast(ctx,
						601,
						"com.longse.acesmart.sendimage",
						bundle);
			}

			@Override
			public void onResponse(String data, int id) {
				int statuCode;
				try {
					JSONObject json = new JSONObject(data);
					// optInt gives 0 when code is absent; 501 marks a body that is not JSON.
					statuCode = json.optInt("code");
					JSONObject pictureInfo = json.optJSONObject("data");
					if (pictureInfo != null) {
						pictures.add(pictureInfo);
					}
					DebugUtil.e("cs-------------上传一组文件", String.valueOf(pictureInfo));
				} catch (JSONException e) {
					statuCode = 501;
					e.printStackTrace();
				}

				Contsts.actionBroadcast(ctx,
						statuCode,
						"com.longse.acesmart.sendimage");
			}
		});
	}

	public void sendMsg(String msg, int btnStatus) {
		Map<String, String> params = new HashMap<>();
		DebugUtil.e("sendMsgpicture", pictures.toString());
		params.put("content", msg);
		// btnStatus 0 drops all uploaded picture data, so the message is posted as text only.
		if (btnStatus == 0) {
			pictures.clear();
		}

		HTTPClient httpClient = new HTTPClient("http://server.example/vrp/community/shareLife", "images", pictures, params, new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				DebugUtil.e("cs-------------sendMsgpicture", e.toString());
				Contsts.actionBroadcast(ctx,
						601,
						"com.longse.acesmart.sendmsg");
			}

			@Override
			public void onResponse(String arg0, int arg1) {
				LogUtil.debugLog("HTTPClient ##onResponse result = " + arg0);
				int statuCode;
				try {
					JSONObject json = new JSONObject(arg0);
					statuCode = json.optInt("code");
				} catch (JSONException e) {
					statuCode = 501;
					e.printStackTrace();
				}

				Contsts.actionBroadcast(ctx,
						statuCode,
						"com.longse.acesmart.sendmsg");
			}
		});
	}

	/**
	 * Same size reduction as LocaleFileManager.compressImageByPixel, but the quality-50 JPEG goes
	 * into the picture cache under the source's name, leaving the original untouched. An
	 * undecodable file writes nothing. Example: 4032x3024 with px 900 gives 4032 / 900 = 4, then
	 * inSampleSize 5.
	 */
	private void compressImageByPixel(String imgPath, float px) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(imgPath, newOpts);
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh2 = px;//长边的目标尺寸
		int be = 1;
		if (w > h && w > hh2) {
			be = (int) (newOpts.outWidth / hh2);
		} else if (w <= h && h > hh2) {
			be = (int) (newOpts.outHeight / hh2);
		}

		be = be + 1;

		newOpts.inSampleSize = be;//设置采样率

		newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;//该模式是默认的,可不设
		newOpts.inPurgeable = true;// 同时设置才会有效
		newOpts.inInputShareable = true;// 当系统内存不够时候图片自动被回收
		bitmap = BitmapFactory.decodeFile(imgPath, newOpts);
		if (bitmap == null) {
			return;
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);

		File src = new File(imgPath);

		FileOutputStream fos = null;
		try {
			File dst = new File(LocaleFileManager.getInstance().getPath(LocaleFileManager.SD_CARD_PIC_CACHE_PATH), src.getName());
			fos = new FileOutputStream(dst);
			fos.write(baos.toByteArray());
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception ignored) {
				}
			}
		}
	}
}
