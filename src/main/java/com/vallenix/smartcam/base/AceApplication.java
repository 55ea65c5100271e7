/*
 * Application subclass that, when the process starts, sets up preferences, the native player's JNI
 * class, the push and IM clients, the HTTP client, the image loader and the app's singleton
 * managers. It publishes itself through Contsts.aceApplication so other code can reach it. It also
 * serves as shared state for the app: a private preferences file named "acedata", an in-memory map
 * of business data, and a list of live activities. Screens add themselves to and remove themselves
 * from that list, so the app can finish one activity class or all of them.
 */
package com.vallenix.smartcam.base;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.im.android.api.JMessageClient;

import com.vallenix.smartcam.chatting.NotificationClickEventReceiver;
import com.vallenix.smartcam.chatting.utils.SharePreferenceManager;
import com.vallenix.smartcam.db.DBUtils;
import com.vallenix.smartcam.managers.AppCacheManager;
import com.vallenix.smartcam.managers.AppVersionManager;
import com.vallenix.smartcam.managers.ChatManager;
import com.vallenix.smartcam.managers.CommunityManager;
import com.vallenix.smartcam.managers.DeviceControllerManager;
import com.vallenix.smartcam.managers.DeviceGroupManager;
import com.vallenix.smartcam.managers.DeviceNativeManager;
import com.vallenix.smartcam.managers.LocaleFileManager;
import com.vallenix.smartcam.managers.LoginManager;
import com.vallenix.smartcam.managers.SendMSGManager;
import com.vallenix.smartcam.utils.LogUtil;
import com.vallenix.smartcam.utils.MyUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.xc.p2pVideo.NativeMediaPlayer;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Response;

public class AceApplication extends  Application {
	
	public static final String NAME = "name";
    public static final String NOTENAME = "notename";
    public static final String GENDER = "gender";
    public static final String AVATAR = "avatar";
    public static final String REGION = "region";
    public static final String SIGNATURE = "signature";
    public static final String TARGET_ID = "targetId";
    public static final String TARGET_APP_KEY = "targetAppKey";
    public static final String CONV_TITLE = "convTitle";
    public static final String MEMBERS_COUNT = "membersCount";
    public static final String GROUP_ID = "groupId";
    public static final String GROUP_NAME = "groupName";
    public static final String POSITION = "position";
    public static final String DRAFT = "draft";
    public static final String MsgIDs = "msgIDs";
    public static final String NICKNAME = "nickname";

    public static final String STATUS = "status";

    /**
     * Result keys for device and business sharing; they lie outside the request and result code
     * ranges below, so they can't collide with them.
     */
    public static final int SHARE_DEVICE_RESULT_KEY = 2316;
    public static final int SHARE_BUSINESS_RESULT_KEY = 2317;

    private static final String JCHAT_CONFIGS = "JChat_configs";

    public static final int ON_GROUP_EVENT = 3004;

    public static final String DELETE_MODE = "deleteMode";

	public static final String CUSTOM_MSG_TYPE_KEY = "custom_msg_key";

	public static final int REQUEST_CODE_TAKE_PHOTO = 4;
    public static final int REQUEST_CODE_SELECT_PICTURE = 6;
    public static final int REQUEST_CODE_SELECT_ALBUM = 10;
    public static final int REQUEST_CODE_BROWSER_PICTURE = 12;
    public static final int RESULT_CODE_SELECT_ALBUM = 11;
    public static final int RESULT_CODE_BROWSER_PICTURE = 13;
    public static final int REQUEST_CODE_CHAT_DETAIL = 14;
    public static final int RESULT_CODE_CHAT_DETAIL = 15;
    public static final int RESULT_CODE_SELECT_PICTURE = 8;
    public static final int REQUEST_CODE_FRIEND_INFO = 16;
    public static final int RESULT_CODE_FRIEND_INFO = 17;
    public static final int REQUEST_CODE_CROP_PICTURE = 18;
    public static final int REQUEST_CODE_ME_INFO = 19;
    public static final int RESULT_CODE_ME_INFO = 20;

    public static final int REQUEST_CODE_ALL_MEMBER = 21;
    public static final int RESULT_CODE_ALL_MEMBER = 22;
    public static final int RESULT_CODE_SELECT_FRIEND = 23;
    public static final int REQUEST_CODE_SEND_LOCATION = 24;
    public static final int RESULT_CODE_SEND_LOCATION = 25;
    public static final int REQUEST_CODE_SEND_FILE = 26;
    public static final int RESULT_CODE_SEND_FILE = 27;
    public static final int REQUEST_CODE_EDIT_NOTENAME = 28;
    public static final int RESULT_CODE_EDIT_NOTENAME = 29;

	/**
	 * Mutable: setPicturePath rewrites it with a per-app-key subfolder.
	 */
	public static String PICTURE_DIR = "sdcard/vrPanorama/pictures/";
	public static String FILE_DIR = "sdcard/vrPanorama/recvFiles/";

	public static boolean jpushIsLogin = false;
	public static boolean registerJni = false;

	/**
	 * Created once in onCreate, so any preference method called before onCreate runs would meet
	 * null.
	 */
	private SharedPreferences sp = null;

	private SharedPreferences.Editor editor = null;

	/**
	 * Kept in registration order, so finishActivity finds the earliest registered instance of a
	 * class first.
	 */
	private List<Activity> activitys = new LinkedList<Activity>();

	/**
	 * Plain in-memory map that is not synchronized; values are lost when the process ends, and a
	 * repeated key overwrites the earlier value.
	 */
	private Map<String, Object> businessData = new HashMap<String, Object>();

	@Override
	public void onCreate() {

		super.onCreate();

		// Preferences and the static Contsts.aceApplication reference are set before anything
		// else, so they exist when the managers start and when the image downloader's content
		// branch reads Contsts.aceApplication.
		sp = getSharedPreferences("acedata", MODE_PRIVATE);
		editor = sp.edit();
		Contsts.aceApplication = this;
		NativeMediaPlayer.JniInitClassToJni();

		JPushInterface.init(this);//推送引擎初始化
        JMessageClient.init(this);//IM初始化
		LogUtil.debugLog("jpush init");
		SharePreferenceManager.init(getApplicationContext(), JCHAT_CONFIGS);
        JMessageClient.setNotificationMode(1);//设置消息提示框模式
        new NotificationClickEventReceiver(getApplicationContext());
		//初始化okHttpUtils
		OkHttpClient okHttpClient = new OkHttpClient.Builder()
				.build();
		// The client is installed before initImageLoaderCfg, whose downloader makes its http
		// requests through OkHttpUtils.
		OkHttpUtils.initClient(okHttpClient);
		initImageLoaderCfg();
		setManager();

		//极光推送辅助类
		JPushHelper.getInstance().init(this);
	}
	
	/**
	 * Gives the standard zone offset in seconds without daylight saving; for UTC+8, ZONE_OFFSET is
	 * 28800000 ms, which becomes 28800.
	 */
	public int getTimeZoneOffsetSeconds(){
		return zoneOffsetSeconds();
	}
	
	private int zoneOffsetSeconds(){
		Calendar cal = new GregorianCalendar();
		int zone = cal.get(Calendar.ZONE_OFFSET);
		System.out.print("时区："+cal.getTimeZone().getID()+"  偏移量::"+zone);
		return zone/1000;
	}
	
	private void setManager(){
		// Each manager singleton receives the application as its context, in the order listed
		// here.
		AppCacheManager.getInstance().init(this);
		LocaleFileManager.getInstance().init(this);
		SendMSGManager.getInstance().init(this);
		CommunityManager.getInstance().init(this);
		DeviceGroupManager.getInstance().init(this);
		LoginManager.getInstance().init(this);
		ChatManager.getInstance().init(this);
		DBUtils.getInstance().init(this);
		DeviceNativeManager.getInstance().init(this);
		DeviceControllerManager.getInstance().init(this);
		AppVersionManager.getInstance().init(this);
	}

	/**
	 * 设置图片存储路径
	 * @param appKey
	 */
	public static void setPicturePath(String appKey) {
        // Acts only when the app key changes: it caches the new key and points PICTURE_DIR at a
        // subfolder, so key "abc" gives "sdcard/vrPanorama/pictures/abc/". Passing the cached key
        // again leaves the path unchanged.
        if(!SharePreferenceManager.getCachedAppKey().equals(appKey)) {
            SharePreferenceManager.setCachedAppKey(appKey);
            PICTURE_DIR = "sdcard/vrPanorama/pictures/" + appKey + "/";
        }
    }

	public void saveBusinessDate(String key, Object value) {
		businessData.put(key, value);
	}

	public Object getBusinessDate(String key) {
		return businessData.get(key);
	}

	public void removeBusinessDate(String key) {
		businessData.remove(key);
	}

	public void savePreference(String key, String value) {
		editor.putString(key, value);
		// commit writes synchronously and blocks the calling thread until the disk write finishes.
		editor.commit();
	}

	public String getPreference(String key) {
		// A missing key yields an empty string here and false from getBooleanPreference.
		return sp.getString(key, "");
	}

	public boolean getBooleanPreference(String key) {
		return sp.getBoolean(key, false);
	}

	public void saveBooleanPreference(String key, boolean value) {
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * activity 加入 application activity container
	 * @param activity
	 */
	public void addActivity(Activity activity) {
		System.out.println("activity is ::::::::::::::::"+activity.getLocalClassName());
		// The same activity can be added twice, and the list then holds both entries.
		activitys.add(activity);
	}

	/**
	 * activity 从 application activity container 移除
	 * @param activity
	 */
	public void removeActivity(Activity activity) {
		if (activity != null) {
			try {
				// Removes only the first matching entry.
				activitys.remove(activity);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * finish the first activity of the specified class
	 * @param pClass
	 */
	public void finishActivity(Class<? extends Activity> pClass) {
		if (pClass != null) {
			try {
				for(Activity activity : activitys){
					// Compares exact class names, so a subclass of pClass does not match. Only the
					// first match is finished, and its entry stays in the list until
					// removeActivity is called.
					if (activity.getClass().getName().equals(pClass.getName())) {
						activity.finish();
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 结束activity
	 */
	public void exist() {
		try {
            // Finishes every registered activity without clearing the list; entries leave only
            // through removeActivity.
            for (Activity activity : activitys) {
                if (activity != null) {
                    activity.finish();
                }
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 系统内存不足处理
	 */
	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}


	private void initImageLoaderCfg() {
		// The heap limit is divided by 1024 and then by 8; a 268435456-byte limit gives 262144 and
		// then 32768, which is passed to memoryCacheSize.
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		// use 1/8 of the available memory for this memory cache.
		int cacheSize = maxMemory / 8;

		// Ten loader threads run below normal priority. LIFO order serves the most recently
		// requested image first, each image is held in memory at one size only, and disc cache
		// files are named by MD5.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.threadPoolSize(10)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(1))
				.memoryCacheSize(cacheSize)
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.enableLogging()
				.imageDownloader(new ImageDownloader() {

					@Override
					public InputStream getStream(String imageUri, Object extra)
							throws IOException {

						InputStream stream = null;
						Uri uri = Uri.parse(imageUri);
						String scheme = uri.getScheme();
						LogUtil.debugLog("myapplication ##init imageloader getStream scheme = " +(TextUtils.isEmpty(scheme) ? "null" : scheme) +"##imageuri = " +imageUri + "##uri = " +uri.toString());
						// A string with no scheme is treated as a filesystem path; a missing file
						// yields a null stream.
						if(TextUtils.isEmpty(scheme)) {
							File file = new File(imageUri);
							if(file != null && file.exists()) {
								// video files are not decoded as images
								if(!imageUri.endsWith(".mp4") && !imageUri.endsWith(".MP4")) {
									stream = new FileInputStream(file);
								} else {
									stream = null;
								}
							} else {
								stream = null;
							}

						} else if(scheme.startsWith("http")) {
							// try POST first, fall back to GET
							OkHttpUtils.getInstance();
							// The first body is closed before the GET retry so its connection is
							// released. The returned stream stays open for the loader to read.
							Response response = OkHttpUtils.post().url(imageUri).build().execute();
							if(response == null || !response.isSuccessful()) {
								if (response != null) response.body().close();
								OkHttpUtils.getInstance();
								response = OkHttpUtils.get().url(imageUri).build().execute();
							}
							if (response != null) {
								stream = response.body().byteStream();
							}
						} else if(scheme.indexOf("file") >= 0) {
							File file = new File(uri.getPath());
							stream = new FileInputStream(uri.getPath());

						} else if(scheme.indexOf("content") >= 0) {


							String filepath = MyUtils.getPathByUri4kitkat(Contsts.aceApplication, uri);

							if(TextUtils.isEmpty(filepath)) {
								stream = null;
							}  else {
								if(filepath.startsWith("file://")) {
									Uri urinew = Uri.parse(filepath);
									if(urinew != null) {
										filepath = urinew.getPath();
									}
								}
								File file = new File(filepath);
								if(file != null && file.exists()) {
									stream = new FileInputStream(filepath);
								}else {
									stream = null;
								}
							}

						}

						// Null tells the loader there is no image; schemes that match no branch
						// also end here with null.
						return stream;

					}
				})
				.build();
		ImageLoader.getInstance().init(config);
	}

}
