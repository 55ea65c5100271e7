/*
 * Builds and keeps the app's folder tree on external storage, hands out paths into it, and does
 * local image work: downsampling, quality compression, camera capture targets and cache cleanup.
 * Every path comes from getPath(int), which joins the external storage root, a folder name read
 * from a string resource through the context saved by init, and a subfolder for the given type.
 * Before init that context is null, so every path comes back empty and the folder-creating helpers
 * do nothing. init creates all eleven folders, then a background thread empties the picture cache
 * once it passes 50 MB.
 */
package com.vallenix.smartcam.managers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.utils.LogUtil;
import com.vallenix.smartcam.utils.MyUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 *
 * 管理本地文件存储
 *
 */
public class LocaleFileManager implements ImlManager {
	private static final String TAG = "LocaleFileManager";
	/**
	 * Static so the static compress helpers and the instance share it; only init sets it, and
	 * getPath treats null as not yet initialised.
	 */
	private static Context ctx;
	//SDCard根目录
	private static final int SDCardMainName = R.string.sdcard_name;

	/**
	 * Path type codes for getPath(int); initSDCard loops from 0 up to sumSDCard, so the codes must
	 * stay consecutive from 0 and sumSDCard must equal their count.
	 */
	public static final int SD_CARD_MAIN_PATH = 0;
	public static final int SD_CARD_USER_ICON_PATH = 1;
	public static final int SD_CARD_USER_PIC_MAIN_PATH = 2;
	public static final int SD_CARD_PIC_CACHE_PATH = 3;
	public static final int SD_CARD_DEVICE_PIC_CACHE = 4;
	public static final int SD_CARD_UPGRADE_DIR = 5;
	public static final int SD_CARD_APP_UPGRADE_DIR = 6;
	public static final int SD_CARD_VIDEO_IMG_DIR = 7;
	public static final int SD_CARD_VIDEO_FILE_DIR = 8;
	public static final int SD_CARD_VIDEO_H264_DIR = 9;
	public static final int SD_CARD_CUT_IMG_DIR = 10;
	private static final int sumSDCard = 11;//SDCard下路径数量，包括SDCard的根目录

	private static final String userIconSDCardName = "userPicCache";// 保存用户头像缓存文件夹
	private static final String userPicListMainPath = "picList";// 保存图片列表主目录
	private static final String picCachePath = "picCache";// 保存朋友圈图片缓存文件夹
	private static final String deviceCachePath = "devicePicCache";// 保存设备列表时的图片缓存文件夹
	private static final String deviceUpgradeDir = "upgradeDir";// 保存设备升级文件文件夹
	private static final String appUpgradeDir = "androidUpgrade";// 保存Android手机客户端自升级文件文件夹
	private static final String videoImgDir = "device" + File.separator + "videoImg";//保存定位出的视频图片的文件夹
	private static final String deviceMP4Dir = "device" + File.separator + "videoMP4";//保存MP4文件的文件夹
	private static final String deviceH264Dir = "device" + File.separator + "videoH264";//保存H264解码后的yuv文件夹
	private static final String postFilePath = "device" + File.separator + "imgCut";//裁剪后的图片文件夹

	//单例
	private LocaleFileManager() {

	}

	private static LocaleFileManager localeFileManager;

	/**
	 * Creates the single instance lazily under the class lock, so concurrent first calls still
	 * share one object.
	 */
	public static LocaleFileManager getInstance() {
		synchronized (LocaleFileManager.class) {
			if (localeFileManager == null) {
				localeFileManager = new LocaleFileManager();
			}

			return localeFileManager;
		}
	}

	/**
	 * Values sent as the handler message's what field by compressImageByQuality: 199 once the file
	 * is written, 198 when writing fails.
	 */
	private static final int CompressImgError = 198;
	public static final int CompressImgOK = 199;

	/**
	 * Runs on a new thread. It encodes the bitmap as JPEG at quality 100, and while the result is
	 * too large it lowers quality by 10 and encodes again, stopping at quality 0 even if still too
	 * large. The bytes are then written to imgPath and the handler, if given, is told the outcome.
	 * The file is ready only after that message arrives, not when this method returns.
	 */
	public static void compressImageByQuality(final Bitmap bitmap, final String imgPath, final Handler handler){
		new Thread(new Runnable() {
			@Override
			public void run() {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				int options = 100;
				bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
				// Integer division keeps looping only from 103,424 bytes (101 * 1024) up; 103,423
				// bytes gives 100 and stops.
				while (baos.toByteArray().length / 1024 > 100) {
					// compress appends to the stream, so without the reset each pass would pile
					// onto the previous bytes.
					baos.reset();
					options -= 10;
					if(options < 0){
						options = 0;
					}
					bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
					if(options == 0){
						break;
					}
				}

				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(new File(imgPath));
					fos.write(baos.toByteArray());
					fos.flush();
					fos.close();
					if(handler != null){
						handler.sendEmptyMessage(CompressImgOK);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException ignored) {
						}
					}
					if(handler != null){
						handler.sendEmptyMessage(CompressImgError);
					}
				}

			}
		}).start();
	}

	public static void compressImageByQuality(Bitmap bitmap, final String imgPath){
		compressImageByQuality(bitmap,imgPath,null);
	}

	/**
	 * Downsamples the image at imgPath so its longer side lands near px, then overwrites the same
	 * file with JPEG bytes at quality 50, all on the caller's thread.
	 */
	public static void compressImageByPixel(String imgPath, float px) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// This first decode fills only outWidth and outHeight without loading pixels.
		newOpts.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(imgPath, newOpts);
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh2 = px;//长边的目标尺寸
		int be = 1;
		if (w > h && w > hh2) {
			// Example: 4000x3000 with px 120 gives 4000 / 120 = 33, which becomes 34 after the
			// increment below.
			be = (int) (newOpts.outWidth / hh2);
		} else if (w <= h && h > hh2) {
			be = (int) (newOpts.outHeight / hh2);
		}

		// The increment makes the sample size at least 2, so an image already under px is still
		// halved: 100x80 with px 120 keeps be at 1, then 2.
		be = be + 1;

		newOpts.inSampleSize = be;//设置采样率

		newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;//该模式是默认的,可不设
		newOpts.inPurgeable = true;// 同时设置才会有效
		newOpts.inInputShareable = true;// 当系统内存不够时候图片自动被回收
		bitmap = BitmapFactory.decodeFile(imgPath, newOpts);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);

		try {
			FileOutputStream fos = new FileOutputStream(new File(imgPath));
			fos.write(baos.toByteArray());
			fos.flush();
			fos.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 压缩头像
	 */
	public void compressIcon() {
		// Shrinks the stored avatar toward a 120-pixel longer side, rewriting userIcon.png in
		// place.
		compressImageByPixel(getPath(SD_CARD_USER_ICON_PATH) + File.separator + userIconName, 120f);
	}

	/**
	 * 拍照保存头像文件的文件名
	 */
	public static final String userIconName = "userIcon.png";

	/**
	 * 启动系统相机拍照
	 *
	 * @param activity
	 */
	public void openSystemCamearTake(Activity activity, int requestCode, int type) {
		openSystemCamearTake(activity, requestCode, type, userIconName);
	}

	/**
	 * 启动系统相机拍照
	 *
	 * @param activity
	 */
	public void openSystemCamearTake(Activity activity, int requestCode, int type, String fileName) {
		// The avatar name goes straight into the folder of the given type; any other name goes
		// into a "pai" subfolder, created if missing. A file of that name is deleted first, and
		// its file URI becomes the camera's output target.
		File dir;
		if (fileName.equals(userIconName)) {
			dir = new File(LocaleFileManager.getInstance().getPath(type));
		} else {
			dir = new File(LocaleFileManager.getInstance().getPath(type) + "/pai");
		}

		if (!dir.exists()) {
			dir.mkdirs();
		}

		File f = new File(dir, fileName);
		if (f != null && f.exists()) {
			f.delete();
		}

		Uri fileUri = Uri.fromFile(f);
		openSystemCamearTake(activity, requestCode, fileUri);
	}

	/**
	 * 启动系统相机拍照
	 *
	 * @param activity
	 */
	public void openSystemCamearTake(Activity activity, int requestCode, Uri uri) {
		// Does nothing when either argument is null; the result comes back to the activity's
		// onActivityResult under requestCode.
		if (activity != null && uri != null) {
			// create Intent to take a picture and return control to the calling
			// application
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

			//启动系统相机
			activity.startActivityForResult(intent, requestCode);
		}
	}

	/**
	 * 删除头像文件
	 */
	private void delIcon() {
		File icon = getIcon();
		if (icon.exists()) {
			icon.delete();
		}
	}

	/**
	 * @return 头像文件
	 */
	public File getIcon() {
		return new File(getPath(SD_CARD_USER_ICON_PATH), userIconName);
	}

	@Override
	public void init(Context ctx) {
		LocaleFileManager.ctx = ctx;
		initSDCard();
		// The size scan walks the whole cache tree, so it runs on its own thread after initSDCard
		// has created the folders synchronously.
		new Thread(new Runnable() {
			@Override
			public void run() {
				checkCacheSize();
			}
		}).start();
	}

	/**
	 * 图片缓存超过50M时清空缓存目录
	 */
	private void checkCacheSize() {
		String localePath = getPath(SD_CARD_PIC_CACHE_PATH);
		File file = new File(localePath);
		if (file != null && file.exists()) {
			long fileSize = computeDirSize(file);
			// 50 * 1024 * 1024 = 52,428,800 bytes; the whole folder is deleted, then initSDCard
			// recreates it empty.
			if (fileSize > 50 * 1024 * 1024) {// 大于50M删除文件
				MyUtils.delFileOrDirectory(file);
				initSDCard();
			}
		}
	}

	/**
	 * @param file
	 * @return 文件大小
	 */
	private long computeDirSize(File file) {
		// Sums file lengths recursively; null, missing or non-directory input yields 0.
		long size = 0;
		if (file != null && file.exists() && file.isDirectory()) {
			File[] files = file.listFiles();
			for (File f : files) {
				if (f.isFile()) {
					size += f.length();
				} else {
					size += computeDirSize(f);
				}
			}
		}
		return size;
	}

	/**
	 * Removes the picture cache, avatar and device picture folders if present, then rebuilds every
	 * folder so later writes find them.
	 */
	public void delSDCache() {
		File file1 = new File(getPath(SD_CARD_PIC_CACHE_PATH));
		File file2 = new File(getPath(SD_CARD_USER_ICON_PATH));
		File file3 = new File(getPath(SD_CARD_DEVICE_PIC_CACHE));
		if (file1.exists()) {
			MyUtils.delFileOrDirectory(file1);
		}
		if (file2.exists()) {
			MyUtils.delFileOrDirectory(file2);
		}
		if (file3.exists()) {
			MyUtils.delFileOrDirectory(file3);
		}
		initSDCard();
	}

	/**
	 * @param fileName 创建多级目录,保存显示图片列表 内容(第二层)目录文件夹
	 */
	private void createDevicePicPath(String fileName) {
		// mkdir creates one level only, so this relies on the picList folder made by initSDCard.
		File file = new File(getPath(SD_CARD_USER_PIC_MAIN_PATH) + File.separator + fileName);
		if (!file.exists()) {
			file.mkdir();
		}
	}

	/**
	 * 初始化存储目录
	 */
	private void initSDCard() {
		for (int i = 0; i < sumSDCard; i++) {
			createSDCardPath(i);
		}
	}

	/**
	 * @param MAC 获取设备图片存储目录
	 * @return 返回路径  路径大概为 /..../..../
	 */
	public String getPath(String MAC) {
		// Null or empty input gives null. Colons are stripped first, so "AA:BB:CC" maps to
		// picList/AABBCC, created on each call if missing.
		if (TextUtils.isEmpty(MAC)) {
			return null;
		} else {
			String name = MAC.replace(":", "");
			createDevicePicPath(name);
			LogUtil.debugLog("LocaleFileManager##createDevicePicPath create name = " + name);
			return getPath(SD_CARD_USER_PIC_MAIN_PATH) + File.separator + name;
		}
	}

	/**
	 * @return 获取app升级的路径
	 */
	public String getAppUpgradeDir() {
		return getPath(SD_CARD_APP_UPGRADE_DIR);
	}

	/**
	 * @param type 获取 各个目录路径 路径大概为 /..../..../
	 * @return 文件路径
	 */
	public String getPath(int type) {
		// With no context every type yields ""; an unknown type falls to default and returns just
		// the storage root with its trailing separator.
		if (ctx == null) {
			return "";
		} else {
			String path = getSDCardRootPath();
			switch (type) {

				case SD_CARD_MAIN_PATH:
					path += ctx.getString(SDCardMainName);
					break;

				case SD_CARD_USER_ICON_PATH:
					path += (ctx.getString(SDCardMainName) + File.separator + userIconSDCardName);
					break;

				case SD_CARD_USER_PIC_MAIN_PATH:
					path += (ctx.getString(SDCardMainName) + File.separator + userPicListMainPath);
					break;

				case SD_CARD_PIC_CACHE_PATH:
					path += (ctx.getString(SDCardMainName) + File.separator + picCachePath);
					break;

				case SD_CARD_DEVICE_PIC_CACHE:
					path += (ctx.getString(SDCardMainName) + File.separator + deviceCachePath);
					break;

				case SD_CARD_UPGRADE_DIR:
					path += (ctx.getString(SDCardMainName) + File.separator + deviceUpgradeDir);
					break;

				case SD_CARD_APP_UPGRADE_DIR:
					path += (ctx.getString(SDCardMainName) + File.separator + appUpgradeDir);
					break;

				case SD_CARD_VIDEO_IMG_DIR:
					path += (ctx.getString(SDCardMainName) + File.separator + videoImgDir);
					break;

				case SD_CARD_VIDEO_FILE_DIR:
					path += (ctx.getString(SDCardMainName) + File.separator + deviceMP4Dir);
					break;

				case SD_CARD_VIDEO_H264_DIR:
					path += (ctx.getString(SDCardMainName) + File.separator + deviceH264Dir);
					break;
				case SD_CARD_CUT_IMG_DIR:
					path += (ctx.getString(SDCardMainName) + File.separator + postFilePath);
					break;

				default:
					break;
			}

			return path;
		}

	}

	public String getDevicePicCacheDir() {
		return getPath(SD_CARD_DEVICE_PIC_CACHE);
	}

	/**
	 * 判断设备截图是否存在
	 *
	 * @param deviceMP4PicName 截图的名字
	 * @return 图片文件
	 */
	public File isHas(String deviceMP4PicName) {
		// Looks for the name plus ".jpg" in the device picture cache and returns that file only if
		// it exists, else null.
		if (TextUtils.isEmpty(deviceMP4PicName)) {
			return null;
		}

		String path = getDevicePicCacheDir();

		if (TextUtils.isEmpty(path)) {
			return null;
		} else {
			File file = new File(path, deviceMP4PicName + ".jpg");
			return file.exists() ? file : null;
		}

	}

	/***
	 * 保存图片到缓存
	 *
	 * @param bm       图片
	 * @param fileName 文件名
	 */
	public void savePic2DeviceCache(Bitmap bm, String fileName) {
		// fileName is used exactly as given, while isHas appends ".jpg" when looking. A picture
		// saved here is found there only if its name ends in ".jpg". Output is JPEG at quality 50,
		// and the stream, if opened, is closed in finally.
		if (bm == null || TextUtils.isEmpty(fileName)) {
			return;
		}
		String path = getDevicePicCacheDir();
		if (TextUtils.isEmpty(path)) {
			return;
		}

		File pic = new File(path, fileName);
		OutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(pic);
			bm.compress(Bitmap.CompressFormat.JPEG, 50, outputStream);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * 清除图片缓存目录
	 */
	public void delPicCache() {
		// Unlike delSDCache this does not recreate the folder, which stays missing until
		// initSDCard runs again.
		File file = new File(getPath(SD_CARD_PIC_CACHE_PATH));
		MyUtils.delFileOrDirectory(file);
	}

	/**
	 * 清除缓存的单张图片
	 *
	 * @param name 图片名称
	 */
	public void delPicCache(String name) {
		LogUtil.debugLog("LocaleFileManager##delPicCache name = " + name);
		// Deletes one file directly inside the picture cache; a missing file just makes delete
		// return false.
		File file = new File(getPath(SD_CARD_PIC_CACHE_PATH), name);
		file.delete();
	}

	/**
	 * The trailing separator lets getPath append folder names directly.
	 */
	private String getSDCardRootPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator;
	}

	/**
	 * Creates the folder for one type with any missing parents; skipped while getPath returns ""
	 * before init.
	 */
	private void createSDCardPath(int type) {
		String sdPath = getPath(type);
		if (!TextUtils.isEmpty(sdPath)) {
			LogUtil.debugLog("LocalFileManager createSDCardPath file is : "
					+ sdPath);
			File cardPath = new File(sdPath);
			if (!cardPath.exists()) {
				cardPath.mkdirs();
			}
		}
	}

	/**
	 * 删除SD卡目录
	 */
	public void delAll() {
		// Deletes the whole app folder tree; nothing here recreates it.
		delDir(SD_CARD_MAIN_PATH);
	}

	//删除SD卡路径
	public boolean delDir(int type) {
		// Returns false when the path does not exist. A file or empty folder goes on the first
		// delete, and a non-empty folder falls to the recursive helper.
		String sdPath = getPath(type);
		LogUtil.debugLog("LocalFileManager delDir sdPath is : " + sdPath);
		File file = new File(sdPath);
		if (file.exists()) {
			if (file.delete()) {
				return true;
			} else {
				return delDir(file);
			}
		} else {
			return false;
		}
	}

	/**
	 * listFiles gives null for a non-directory, which ends recursion with a plain delete. Each
	 * child is deleted directly or emptied recursively when that fails, and the result is whether
	 * this folder itself was finally deleted.
	 */
	private boolean delDir(File file) {
		File[] list = file.listFiles();
		if (list == null) {
			return file.delete();
		}
		for (File f : list) {
			if (f.exists()) {
				if (!f.delete()) {
					delDir(f);
				}
			} else {
				delDir(f);
			}
		}

		return file.delete();
	}
}
