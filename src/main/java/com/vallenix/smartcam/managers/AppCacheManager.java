/*
 * Keeps app-wide key/value state in one private SharedPreferences file, reached through a
 * singleton that needs init with a Context before any read or write. Every typed put and get
 * helper first opens the file lazily through getSP. The put helpers commit synchronously, and the
 * get helpers fall back to the caller's default. Several getters are one-shot: isStartFirst,
 * isCanUpgrade and getPai read a value and then reset it. cacheOnTravelImg writes a downloaded
 * bitmap to a JPEG in the on-travel cache folder. It then rewrites that image's URL inside the
 * cached on-travel JSON to the local file URI, so later loads use the file.
 */
package com.vallenix.smartcam.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.vallenix.smartcam.utils.LogUtil;
import com.vallenix.smartcam.utils.MyUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class AppCacheManager implements ImlManager {
	/** SharedPreferences */
	private SharedPreferences sp;
	/**
	 * Ids accepted by saveUpgrade and isCanUpgrade to pick which boolean key is used; any other id
	 * reads false and writes nothing.
	 */
	public static final int OnTravel_ID = 0;
	public static final int PhotoListUpdate_ID = 1;
	private Context ctx;
	/**
	 * Lazily created under the class lock in getInstance; ctx stays null until init is called on
	 * it.
	 */
	private static AppCacheManager manager;
	private static final String APP_CONTENT_SHAREDPREFERENCES_STR = "app_application_content_sp";
	private static final String SessionSPKey = "contextSessionKey", loginRemarkTag = "login_is_ok";
	private static final String startFirstKey = "startfirstkey";
	public final static String defAccount = "defaultAccount";
	public final static String defPassword = "12345678";
	
	private AppCacheManager(){
	}
	public static AppCacheManager getInstance(){
		synchronized (AppCacheManager.class) {
			if(manager == null){
				manager = new AppCacheManager();
			}
			return manager;
		}
	}
	
	@Override
	public void init(Context ctx) {
		// All preference access depends on this Context; until it is set, getSP leaves sp null,
		// puts are dropped and gets return their defaults.
		this.ctx = ctx;
	}

	public void saveOnTravelMSG(String communitymsg ) {
		// A null or empty message is ignored, so the previous cache stays and this method cannot
		// clear it.
		if(!TextUtils.isEmpty(communitymsg))
			putAppStringSP("communitymsg", communitymsg);
	}
	
	public  String getOnTravelMsgCache() {
		return getAppStringSP("communitymsg", "");
	}
	public void delOntravelPicCache(){
		// Same folder that cacheOnTravelImg writes into, so this removes every cached on-travel
		// image at once.
		String path = LocaleFileManager.getInstance().getPath(LocaleFileManager.SD_CARD_PIC_CACHE_PATH)
				+ File.separator + "ontrcache" + File.separator + "ontravel";		
		
		File cache = new File(path);
		if(cache.exists()){
			MyUtils.delFileOrDirectory(cache);
		}
		
	}
	public void cacheOnTravelImg(String fileUrl,Bitmap bm) {
		// Skips URLs starting with "file", because those already point at a local copy written by
		// an earlier call.
		if(TextUtils.isEmpty(fileUrl) || bm == null || bm.isRecycled() || fileUrl.startsWith("file"))
			return;
		// the cached JSON holds URLs with escaped slashes
		String url = fileUrl.replace("/", "\\/");
		
		LogUtil.debugLog("appcachemanager##cacheImg start url = "+url);
		String path = LocaleFileManager.getInstance().getPath(LocaleFileManager.SD_CARD_PIC_CACHE_PATH)
				+ File.separator + "ontrcache" + File.separator + "ontravel";		
		
		File cache = new File(path);
		if(!cache.exists()){
			cache.mkdirs();
		}
		String cacheJSON=getOnTravelMsgCache();
		
		LogUtil.debugLog("appcachemanager##cacheImg cacheJSON = "+cacheJSON);
		if(!TextUtils.isEmpty(cacheJSON))
		{
			
			String picName=null;
			// Splitting the escaped URL on "/" still yields the file name as the last piece:
			// "http:\/\/h\/a\/b.jpg" gives "b.jpg".
			String picURL[] = url.split("/");
			if(picURL!=null)
			{
				picName=picURL[picURL.length-1];
				LogUtil.debugLog("appcachemanager##cacheImg picName = "+picName);
			}
			// The image is written only when the stored JSON already mentions this URL; unknown
			// URLs leave no file behind.
			if(cacheJSON.contains(url)&&!TextUtils.isEmpty(picName))
			{
				// The file is named only by the last URL segment, so two URLs ending in the same
				// name overwrite one file.
				File outFile = new File(path, picName);
				OutputStream outStr = null;
				try {
					outStr = new FileOutputStream(outFile);
					if(outStr!=null)
					{
						// Always re-encoded as JPEG at quality 100, whatever format the source
						// image had.
						bm.compress(Bitmap.CompressFormat.JPEG, 100, outStr);
						outStr.flush();
						outStr.close();
						Uri uri=Uri.fromFile(outFile);
						 // Every occurrence of the escaped URL is replaced by the file URI string,
						 // and the result is stored back as the new on-travel cache.
						 String text_jsonTemp=cacheJSON.replace(url, uri.toString());
						 
						 saveOnTravelMSG(text_jsonTemp);
						 
						 LogUtil.debugLog("appcachemanager##cacheImg end");
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Closes the stream again when compress or flush threw before the close in the
					// try block.
					if(outStr!=null)
					{
						try {
							outStr.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				
			}
		}
		
		
	}
	/**同来存放派的文件名**/
	public void savePai( String file_name) {
		// Holds a single name; each call overwrites the previous one.
		putAppStringSP("pai_file", file_name);
	}
	/**
	 * One-shot read: the stored name is cleared to "" right after reading, so a second call
	 * returns "".
	 */
	public String getPai() {
		String result=getAppStringSP("pai_file", "");
		putAppStringSP("pai_file", "");
		return result;
	}
	public void saveUpgrade(int id, boolean state ) {
		
		getSP();
		switch(id){
			case OnTravel_ID:
				sp.edit().putBoolean("ontravel_upgrade_list", state).commit();
				break;
			
			case PhotoListUpdate_ID:
				sp.edit().putBoolean("photolist_upgrade_list", state).commit();
				break;
		}
		
		
	}
	
	/**
	 * Read-and-reset: returns true at most once after each saveUpgrade(id, true), because the flag
	 * is written back to false.
	 */
	public boolean isCanUpgrade(int id) {
		
		boolean b = false;
		getSP();
		if(sp == null)
			return b;
		switch(id){
			case OnTravel_ID:
				b = sp.getBoolean("ontravel_upgrade_list", false);
				saveUpgrade(id,false);
				break;
			case PhotoListUpdate_ID:
				b = sp.getBoolean("photolist_upgrade_list", false);
				saveUpgrade(id,false);
				break;
		}
		return b;
	}

	/**
	 * Opens the preferences file only once and only after init; once sp is set, it is reused for
	 * the life of the singleton.
	 */
	private void getSP() {
		if(ctx == null || sp != null){
			return;
		}
		sp = ctx.getSharedPreferences(APP_CONTENT_SHAREDPREFERENCES_STR, Context.MODE_PRIVATE);
	}

	
	
	private void saveStartFirst(boolean b) {
		putAppBooleanSP(startFirstKey, b);
	}
	/**
	 * The key is absent on first launch, so the default true is returned and false is stored;
	 * every later call returns false.
	 */
	public boolean isStartFirst() {
		boolean b = getAppBooleanSP(startFirstKey, true);
		if(b){
			saveStartFirst(false);
		}
		return b;
	}

	public  synchronized void saveSession(String session) {
		putAppStringSP(SessionSPKey,session);
	}
	
	/**
	 * commit writes synchronously on the calling thread; when sp is null the value is silently
	 * dropped.
	 */
	public void putAppStringSP(String key, String value) {
		getSP();
		if(sp != null){
			SharedPreferences.Editor ed = sp.edit();
			ed.putString(key, value);
			ed.commit();
		}
	}

	public void putAppIntSP(String key, int value) {
		getSP();
		if(sp != null){
			SharedPreferences.Editor ed = sp.edit();
			ed.putInt(key, value);
			ed.commit();
		}
	}

	public void putAppBooleanSP(String key, boolean value) {
		getSP();
		if(sp != null){
			SharedPreferences.Editor ed = sp.edit();
			ed.putBoolean(key, value);
			ed.commit();
		}
	}
	
	/**
	 * Returns def when sp is null or the key is absent; SharedPreferences throws
	 * ClassCastException if the key holds another type.
	 */
	public String getAppStringSP(String key, String def) {
		String value = def;
		getSP();
		if(sp != null){
			value = sp.getString(key, def);
		}
		return value;
	}

	public int getAppIntSP(String key, int def) {
		int value = def;
		getSP();
		if(sp != null){
			value = sp.getInt(key, def);
		}
		return value;
	}

	public boolean getAppBooleanSP(String key, boolean def) {
		boolean value = def;
		getSP();
		if(sp != null){
			value = sp.getBoolean(key, def);
		}
		return value;
	}
	
}
