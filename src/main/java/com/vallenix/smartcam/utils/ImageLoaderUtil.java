/*
 * Keeps one shared Universal Image Loader instance and builds display options for it. init stores
 * the library singleton, and getImageLoader returns it, or fetches the singleton directly if init
 * was never called. getDsiplayImageOptions turns three drawable resource ids and two cache flags
 * into a display-options object.
 */
package com.vallenix.smartcam.utils;

import android.graphics.Bitmap;
import android.widget.AbsListView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class ImageLoaderUtil {
	// 全局图片加载

	public static ImageLoader imageLoader; // 图片加载类
	public static DisplayImageOptions options; // 图片加载设
	public static AbsListView.OnScrollListener pauseScrollListener; // 滑动监听断

	/** 获取imageLoader配置 */
	public static void init() {
		imageLoader = ImageLoader.getInstance();
	}

	public static ImageLoader getImageLoader() {
		if (imageLoader == null) {
			// Falls back without storing, so a later init call still fills the field.
			return ImageLoader.getInstance();
		}

		return imageLoader;

	}

	public static DisplayImageOptions getDsiplayImageOptions(int loadingImage, int loadingEmtyImage, int loadingFailImage, boolean isChache, boolean IsDiskCache) {
		return new DisplayImageOptions.Builder().showStubImage(loadingImage).// 设置图片下载期间显示的图片
				showImageForEmptyUri(loadingEmtyImage).// 设置图片Uri为空或是错误的时候显示的图片
				showImageOnFail(loadingFailImage).// 设置图片加载或解码过程中发生错误显示的图
				cacheInMemory(isChache).// 设置下载的图片是否缓存在内存
				bitmapConfig(Bitmap.Config.RGB_565).// 设置图片的解码类型
				imageScaleType(ImageScaleType.IN_SAMPLE_INT).// 设置图片以如何的编码方式显示
				cacheOnDisc(IsDiskCache).// 设置下载的图片是否缓存在SD卡中
				build();

	}

}
