/*
 * Sends JSON-wrapped POST requests to a fixed server base path and passes the reply body or an
 * error code to a callback. The three-argument entry point checks the stored session cookie first.
 * When the cookie is empty, it posts to account/getCookie, stores the returned value and then
 * sends the real request; otherwise it sends the request at once. Each request blocks the calling
 * thread, with connect and read each limited to five seconds. The callback runs on that same
 * thread before the call returns.
 */
package com.vallenix.smartcam.net;

import android.content.Intent;
import android.text.TextUtils;

import com.vallenix.smartcam.base.Contsts;
import com.vallenix.smartcam.utils.DebugUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class HttpInferaceFactory {
	/**
	 * Every url argument is appended to this base, so callers pass relative paths such as
	 * account/getCookie.
	 */
	private final static String domain = "https://www.server.example/vrp/";
	
	/**
	 * 网络请求，只要一规定的格式传入相关的信息就可以获取服务器返回的数据
	 * @param url 请求的地址
	 * @param param 请求的参数
	 * @param postCallBack 请求后的回调函数，该函数有响应的接口，需要在回调类重写相关的方法
	 */
	public static void getPostResponse(final String url,final Map<String,String> param,
			final postCallBack postCallBack,final String cookie){

		final String post_url = domain+url;
		System.out.println("post url is "+post_url);
		
		HttpURLConnection httpcon = null;
		try {
			System.out.println("httpResponse==== request param::::"+post_url);
			URL uri =new URL(post_url);
			httpcon =(HttpURLConnection) uri.openConnection();
			httpcon.setDoInput(true);
			httpcon.setDoOutput(true);
			httpcon.setUseCaches(false);
			httpcon.setRequestMethod("POST");
			httpcon.setConnectTimeout(5000);
			httpcon.setReadTimeout(5000);
			httpcon.setRequestProperty("Content-Type", "application/octet-stream");
			httpcon.setRequestProperty("Connection", "Keep-Alive");
			httpcon.setRequestProperty("Charset", "UTF-8");
			
			// The cookie-fetch request carries only the language because no session exists yet;
			// every other request also sends the stored cookie as PHPSESSID.
			if (url.equals("account/getCookie")) {
				httpcon.setRequestProperty("Cookie", "language="+getSystemLanguage());
			} else {
				httpcon.setRequestProperty("Cookie", "language="+getSystemLanguage()+";PHPSESSID="+Contsts.aceApplication.getBusinessDate("cookie"));
			}
			
			String request_param = getPostNameParam(param);
			System.out.println("httpResponse==== request param::::"+request_param);
			OutputStream output=httpcon.getOutputStream();
			try {
				// The JSON text is sent as raw bytes in the default charset under an octet-stream
				// content type.
				output.write(request_param.getBytes());
			} finally {
				output.close();
			}
			int result = httpcon.getResponseCode();
			System.out.println("result code :::::::::"+result);
			//如果服务器有数据返回，则响应码为200
			if(200 == result){
				StringBuffer sb =new StringBuffer();
				String readLine = new String();
				//服务器的响应信息的读取
				BufferedReader responseReader = new BufferedReader(new InputStreamReader(httpcon.getInputStream(),"UTF-8"));
				try {
					// readLine drops line breaks, so a multi-line body reaches the callback joined
					// into a single line.
					while((readLine = responseReader.readLine())!=null){
						sb.append(readLine);
					}
				} finally {
					responseReader.close();
				}

				System.out.println("httpResponse === response result::::"+sb.toString());
				// responseSuccess runs inside the try, so an exception it throws is caught below
				// and the callback then also receives responseError.
				postCallBack.responseSuccess(sb.toString());
			} else {
				System.out.println("httpResponse =========url=response ==error");
				// Any status other than 200, including other 2xx codes, is reported with the same
				// code 1733 as a thrown exception.
				postCallBack.responseError(1733);
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("httpResponse =========url=response ==exception");
			postCallBack.responseError(1733);
		} finally {
			if (httpcon != null) {
				httpcon.disconnect();
			}
		}
		
	}
	/**
	 * 网络请求，没有cookie时先从服务器获取cookie
	 * @param url 请求的地址
	 * @param param 请求的参数
	 * @param postCallBack 请求后的回调函数，该函数有响应的接口，需要在回调类重写相关的方法
	 */
	public static void getPostResponse(final String url,final Map<String,String> param,final postCallBack postCallBack){
		DebugUtil.e("cs-------getCookie", "getPostResponse----"+(TextUtils.isEmpty((String)Contsts.aceApplication.getBusinessDate("cookie"))));
		// A null stored cookie and an empty one both send the request through the cookie fetch
		// first.
		if(TextUtils.isEmpty((String)Contsts.aceApplication.getBusinessDate("cookie"))){//获取cookie
			DebugUtil.e("cs-------getCookieFromServer", "getCookieFromServer");
			getCookieFromServer(url, param, postCallBack);
		}else {
			DebugUtil.e("cs-------getCookieFromServer", "null cookie");
			getPostResponse(url, param, postCallBack, null);
		}
	}

	/**
	 * 获得当前系统的语言
	 */
	public static String getSystemLanguage(){
		Locale locale = Locale.getDefault();
		String country = locale.toString();
		String local_language = "en";
		
		// Locale.CHINA prints as zh_CN, so a default such as zh_CN_#Hans gives cn, while zh_TW or
		// en_US give en.
		if(country.contains(Locale.CHINA.toString())){
			local_language = "cn";
		}else{
			local_language = "en";
		}
		return local_language;
		
	}
	
	/**
	 * 将传入的参数按照为规定的json格式保存
	 */
	public static String getPostNameParam(Map<String, String>param){
		try {
			JSONObject jobject = new JSONObject();
			// requestNo is the current time in milliseconds as text, so two requests in the same
			// millisecond share a number.
			jobject.put("requestNo", ""+System.currentTimeMillis());
			jobject.put("liveTime", "30");
			// A null map and an empty map both send param as an empty string.
			if(param==null){
				jobject.put("param", "");
				return jobject.toString();
			}
			Set<Map.Entry<String, String>> set = param.entrySet();
			Iterator<Map.Entry<String ,String>> iterator = set.iterator();
			boolean isSizeisOne = false;
			if(iterator.hasNext()){
				JSONObject job = new JSONObject();
				while(iterator.hasNext()){
					Map.Entry<String, String> entry = iterator.next();
					job.put(entry.getKey(), entry.getValue());
					// With exactly one entry, param becomes that entry's value alone and its key
					// is dropped: {"id":"7"} gives "param":"7", while {"a":"1","b":"2"} gives
					// "param":{"a":"1","b":"2"}.
					if(set.size()==1){
						isSizeisOne = true;
						jobject.put("param", entry.getValue());
					}
				}
				if(!isSizeisOne){
					
					jobject.put("param", job);
				}
			}else{
				jobject.put("param", "");
			}
			return jobject.toString();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				return "";
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return "";
		
	}
	
	/**
	 * 通过接口取得Cookie
	 */
	private static void getCookieFromServer(final String url, final Map<String, String> param, final postCallBack postCallBack) {
		// The empty map makes the cookie request's param an empty string.
		Map<String, String> tempParam = new HashMap<String, String>();
		getPostResponse("account/getCookie", tempParam, new postCallBack() {
			@Override
			public void responseSuccess(String result) {
				// The original request, with the caller's callback, is sent only after the cookie
				// has been saved, so the caller hears back once.
				if (getCookieFromResult(result)) {
					DebugUtil.e("cs-------getCookieFromServer", "\ufffd\u0279\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
					getPostResponse(url, param, postCallBack, null);
				} else {
					DebugUtil.e("cs-------getCookieFromServer", "error");
					// A reply that was received but rejected reaches the caller as code 1733; a
					// failed fetch passes its own code through below.
					postCallBack.responseError(1733);
				}
			}
			
			@Override
			public void responseError(int what) {
				DebugUtil.e("cs-------getCookie\u00fb\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", "\u02a7\ufffd\u0734\ufffd\ufffd\ufffd\ufffd\ufffd");
				postCallBack.responseError(what);
				
			}
		}, null);
	}
	
	/**
	 * 通过json数据获取cookie
	 * @param data
	 * @return
	 */
	private static boolean getCookieFromResult(String data) {
		JSONObject jobject = null;
		boolean isSuccess = false;
		try {
			DebugUtil.e("cs----HttpInferaceFactory===getCookieFromResult", "parsing cookie response");
			// The reply must be a JSON object with an integer code and a string data; a parse
			// failure or missing field returns false and saves nothing.
			jobject = new JSONObject(data);
			int code = jobject.getInt("code");
			// Only code 0 counts as success, and data is stored under the cookie key that every
			// later request reads.
			if (code == 0) {
				String cookie = jobject.getString("data");
				DebugUtil.e("cs---------------cookie", "cookie received");
				Contsts.aceApplication.saveBusinessDate("cookie", cookie);
				isSuccess = true;
			} else {
				isSuccess = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSuccess;
	}
	/**
	 * 用户在请求网络操作之后的回调函数
	 *
	 */
	public interface postCallBack{
		/**
		 * post请求成功后的回调函数
		 * @param result 服务器返回的数据
		 */
		public void responseSuccess(String result);
		
		/**
		 * 响应码不是200或请求异常时的接口
		 * @param what
		 */
		public void responseError(int what);
	}

}
