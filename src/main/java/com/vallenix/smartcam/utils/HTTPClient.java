/*
 * Builds and at once sends HTTP requests through OkHttpUtils, with one constructor per request
 * shape: GET with query parameters, POST of a JSON envelope, multipart file upload, and image
 * loading into an ImageView. Every request gets a Cookie header made from getSystemLanguage() and,
 * except for the "account/getCookie" endpoint, the PHPSESSID stored as the app's "cookie" business
 * data. JSON bodies come from the getPostName* helpers, which all wrap the payload as requestNo
 * (current milliseconds as text), liveTime "30" and a "param" value. The Map-based constructor
 * goes through createRequest(), which first starts a cookie fetch from the server when the stored
 * cookie is empty. Several constructors wrap a callback that turns the reply into a code sent by
 * Contsts.actionBroadcast, and the built RequestCall is kept in call so cancelHTTP() can cancel
 * it.
 */
package com.vallenix.smartcam.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.base.Contsts;
import com.vallenix.smartcam.net.HttpInferaceFactory;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.builder.PostStringBuilder;
import com.zhy.http.okhttp.callback.BitmapCallback;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * all of http will send by this class,
 * there are many method to send http.
 * 主要调取OkHttp  支持 ：Get,POST, POST String,POST FORM等请求
 *
 */
public class HTTPClient {
    /**
     * Only createRequest() reads these: GET_METHOD selects the query-parameter GET branch, and any
     * other value, not only POST_METHOD, takes the JSON POST branch.
     */
    public static final int GET_METHOD = 0;
    public static final int POST_METHOD = 1;
    /**
     * Read only by createRequest(); the other constructors set it, but they build their request
     * directly.
     */
    private int method;
    private String url;
    /**
     * Used by createRequest() to fill query parameters or the JSON body. The single-file upload
     * constructor stores it too, but builds its form from the argument.
     */
    private Map<String, String> params;
    private Callback requestCallback;
    /**
     * The built request. It stays null when the url is empty, or when JSON building throws in the
     * device_id constructors. This is why cancelHTTP() checks it for null.
     */
    private RequestCall call;
    private Response response;

    /**
     * GET or POST String, depending on method
     * @param method
     * @param url
     * @param params
     * @param callback
     */
    public HTTPClient(int method, String url, Map<String, String> params, Callback callback) {
        this.method = method;
        this.url = url;
        this.params = params;
        this.requestCallback = callback;
        // Must run after method, url and params are assigned, because createRequest() reads those
        // fields rather than the arguments.
        call = createRequest();

        LogUtil.debugLog("HTTPClient###URL====" + url + " #params = " + (params == null ? "" : params.toString()));
        if (null != call) {
            // The 5-second connect timeout is set only once a request exists, since
            // createRequest() returns null for an empty url.
            call.connTimeOut(5 * 1000);//5s
            // With a null callback the request is built but never executed, so nothing goes over
            // the network.
            if (callback != null) {
                call.execute(callback);
            }
        }
    }

    /**
     * Passes method 1 (POST) with null params, so the body is the bare envelope with "param":""
     * and no other fields.
     */
    public HTTPClient(String url, ImageView img) {
        this(1, url, null, new BitmapCallback(){
            @Override
            public void onError(okhttp3.Call call, Exception e, int id) {
                // On any failure the view shows the placeholder drawable instead of the image.
                img.setImageResource(R.drawable.icon_katong_nor_3x);
                LogUtil.debugLog("HttpClient===onError " + call);
            }

            @Override
            public void onResponse(Bitmap response, int id) {
                LogUtil.debugLog("HttpClient===onResponse " + response);
                if (response != null && img != null) {
                    // The view's tag must be a String or null. When a tag is set, the bitmap is
                    // applied only if the tag equals this request's url. For example, a view
                    // tagged "b.png" that gets a late reply for "a.png" keeps its current image.
                    String imgUrl = (String) img.getTag();
                    if (imgUrl == null) {
                        img.setImageBitmap(response);
                    } else if (imgUrl.equals(url)) {
                        img.setImageBitmap(response);
                        LogUtil.debugLog("httpclient##getimg url = " + url);
                    }
                }
            }
        });
    }

    /**
     * 取消发送的http
     */
    public void cancelHTTP() {
        if(call != null) {
            call.cancel();
        }
    }

    /**
     * PostString
     * @param url
     * @param params
     * @param requestCallback
     */
    public HTTPClient(String url, String params, Callback requestCallback) {
        // The single string is put in a one-entry map, so getPostNameParam sends it as the bare
        // "param" value. For example, "abc" gives {"requestNo":"…","liveTime":"30","param":"abc"}.
        this.method = POST_METHOD;
        this.url = url;
        this.requestCallback = requestCallback;
        String cookieValue = "";
        // The url is compared with the exact text "account/getCookie". Only that request goes
        // without PHPSESSID; its reply is what getCookieFromResult stores as the cookie. Under a
        // zh_CN default locale the other requests send "language=cn;PHPSESSID=<stored cookie>".
        if(url.equals("account/getCookie")) {
            cookieValue = "language="+getSystemLanguage();
        } else {
            cookieValue = "language="+getSystemLanguage()+";PHPSESSID="+Contsts.aceApplication.getBusinessDate("cookie");
        }

        PostStringBuilder postRequest = OkHttpUtils.postString().url(url).addHeader("Cookie",cookieValue);
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("param", params);
        call = postRequest.content(getPostNameParam(paramsMap)).mediaType(MediaType.parse("application/json; charset=utf-8")).build();
        call.connTimeOut(5 * 1000);//5s
        // The logged body is built a second time, so its requestNo can differ from the one sent if
        // the clock moved on.
        LogUtil.debugLog("chatmanager##getUserListInfohttpclient#poststring##call = %s", getPostNameParam(paramsMap));
        call.execute(requestCallback);
    }

    /**
     * The int type only selects this overload. The body is
     * {"requestNo":…,"liveTime":"30","param":{"device_id":<device_id>}}. If a JSONException is
     * thrown, call stays null and the callback is never invoked.
     */
    public HTTPClient(String url, String device_id, Callback requestCallback, int type) {
        this.method = POST_METHOD;
        this.url = url;
        this.requestCallback = requestCallback;
        String cookieValue = "";
        if(url.equals("account/getCookie")) {
            cookieValue = "language="+getSystemLanguage();
        } else {
            cookieValue = "language="+getSystemLanguage()+";PHPSESSID="+Contsts.aceApplication.getBusinessDate("cookie");
        }
        PostStringBuilder postRequest = OkHttpUtils.postString().url(url).addHeader("Cookie",cookieValue);
        try {
            JSONObject job = new JSONObject();
            job.put("requestNo", System.currentTimeMillis()+"");
            job.put("liveTime", "30");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("device_id", device_id);

            job.put("param", jsonObject);
            call = postRequest.content(job.toString()).mediaType(MediaType.parse("application/json; charset=utf-8")).build();
            call.connTimeOut(5 * 1000);//5s
            call.execute(requestCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the single user_id in a one-element array. For example, ("d1", "u7") sends
     * "param":{"device_id":"d1","user_ids":["u7"]}.
     */
    public HTTPClient(String url, String device_id, String user_id, Callback requestCallback) {
        this.method = POST_METHOD;
        this.url = url;
        this.requestCallback = requestCallback;
        String cookieValue = "";
        if(url.equals("account/getCookie")) {
            cookieValue = "language="+getSystemLanguage();
        } else {
            cookieValue = "language="+getSystemLanguage()+";PHPSESSID="+Contsts.aceApplication.getBusinessDate("cookie");
        }
        PostStringBuilder postRequest = OkHttpUtils.postString().url(url).addHeader("Cookie",cookieValue);
        try {
            JSONObject job = new JSONObject();
            job.put("requestNo", System.currentTimeMillis()+"");
            job.put("liveTime", "30");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("device_id", device_id);
            JSONArray array = new JSONArray();
            array.put(user_id);
            jsonObject.put("user_ids", array);

            job.put("param", jsonObject);
            call = postRequest.content(job.toString()).mediaType(MediaType.parse("application/json; charset=utf-8")).build();
            call.connTimeOut(5 * 1000);//5s
            call.execute(requestCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * The one-entry map makes the int the bare "param" value, so 5 is sent as "param":5, a JSON
     * number rather than text.
     */
    public HTTPClient(String url, int param, Callback requestCallback) {
        this.method = POST_METHOD;
        this.url = url;
        this.requestCallback = requestCallback;
        String cookieValue = "";
        if(url.equals("account/getCookie")) {
            cookieValue = "language="+getSystemLanguage();
        } else {
            cookieValue = "language="+getSystemLanguage()+";PHPSESSID="+Contsts.aceApplication.getBusinessDate("cookie");
        }

        PostStringBuilder postRequest = OkHttpUtils.postString().url(url).addHeader("Cookie",cookieValue);
        Map<String, Object> params = new HashMap<>();
        params.put("param",param);
        call = postRequest.content(getPostNameParam(params)).mediaType(MediaType.parse("application/json; charset=utf-8")).build();
        call.connTimeOut(5 * 1000);//5s
        LogUtil.debugLog("chatmanager##getUserListInfohttpclient#poststring##call = %s", getPostNameParam(params));
        call.execute(requestCallback);
    }

    /**
     * PostString
     * @param url
     * @param params
     * @param requestCallback
     */
    public HTTPClient(String url, List<String> params, Callback requestCallback) {
        // The list goes through getPostNameParam(List), which puts it under "userNames". For
        // example, ["a","b"] sends "param":{"userNames":["a","b"]}, and a null list sends
        // "param":"".
        this.method = POST_METHOD;
        this.url = url;
        this.requestCallback = requestCallback;
        String cookieValue = "";
        if(url.equals("account/getCookie")) {
            cookieValue = "language="+getSystemLanguage();
        } else {
            cookieValue = "language="+getSystemLanguage()+";PHPSESSID="+Contsts.aceApplication.getBusinessDate("cookie");
        }
        PostStringBuilder postRequest = OkHttpUtils.postString().url(url).addHeader("Cookie",cookieValue);
        call = postRequest.content(getPostNameParam(params)).mediaType(MediaType.parse("application/json; charset=utf-8")).build();
        call.connTimeOut(5 * 1000);//5s
        LogUtil.debugLog("chatmanager##getUserListInfohttpclient#poststring##call = %s", getPostNameParam(params));
        call.execute(requestCallback);
    }
    /**
     * The int type only selects this overload. The strings are sent under "ids" by
     * getPostNameParams.
     */
    public HTTPClient(String url, List<String> userIDs, Callback requestCallback,int type) {
        this.method = POST_METHOD;
        this.url = url;
        this.requestCallback = requestCallback;
        String cookieValue = "";
        if(url.equals("account/getCookie")) {
            cookieValue = "language="+getSystemLanguage();
        } else {
            cookieValue = "language="+getSystemLanguage()+";PHPSESSID="+Contsts.aceApplication.getBusinessDate("cookie");
        }
        PostStringBuilder postRequest = OkHttpUtils.postString().url(url).addHeader("Cookie",cookieValue);
        call = postRequest.content(getPostNameParams(userIDs)).mediaType(MediaType.parse("application/json; charset=utf-8")).build();
        call.connTimeOut(5 * 1000);//5s
        LogUtil.debugLog("chatmanager##getUserListInfohttpclient#poststring##call = %s", getPostNameParams(userIDs));
        call.execute(requestCallback);
    }
    /**
     * The havesend text only selects this overload. The integers are sent under "am_ids" by
     * getPostNameParami.
     */
    public HTTPClient(String url, List<Integer> userIDs, Callback requestCallback,String havesend) {
        this.method = POST_METHOD;
        this.url = url;
        this.requestCallback = requestCallback;
        String cookieValue = "";
        if(url.equals("account/getCookie")) {
            cookieValue = "language="+getSystemLanguage();
        } else {
            cookieValue = "language="+getSystemLanguage()+";PHPSESSID="+Contsts.aceApplication.getBusinessDate("cookie");
        }
        PostStringBuilder postRequest = OkHttpUtils.postString().url(url).addHeader("Cookie",cookieValue);
        call = postRequest.content(getPostNameParami(userIDs)).mediaType(MediaType.parse("application/json; charset=utf-8")).build();
        call.connTimeOut(5 * 1000);//5s
        LogUtil.debugLog("chatmanager##getUserListInfohttpclient#poststring##call = %s", getPostNameParami(userIDs));
        call.execute(requestCallback);
    }

    /**
     * Sends the JSONObjects as an array under key, with each kv pair added beside it in "param".
     * When params is non-null, kv must be non-null too, or the helper catches the failure and the
     * body is an empty string.
     */
    public HTTPClient(String url, String key, List<JSONObject> params, Map<String, String> kv, Callback requestCallback) {
        this.method = POST_METHOD;
        this.url = url;
        this.requestCallback = requestCallback;
        String cookieValue = "";
        if(url.equals("account/getCookie")) {
            cookieValue = "language="+getSystemLanguage();
        } else {
            cookieValue = "language="+getSystemLanguage()+";PHPSESSID="+Contsts.aceApplication.getBusinessDate("cookie");
        }
        PostStringBuilder postRequest = OkHttpUtils.postString().url(url).addHeader("Cookie",cookieValue);
        call = postRequest.content(getPostNameParam(key, params, kv)).mediaType(MediaType.parse("application/json; charset=utf-8")).build();
        call.connTimeOut(5 * 1000);//5s
        LogUtil.debugLog("chatmanager##getUserListInfohttpclient#poststring##call = %s", getPostNameParam(key, params, kv));
        call.execute(requestCallback);
    }

    /**
     * PostFormBuilder - addFile (single file)
     * @param key
     * @param filename
     * @param file
     * @param url
     * @param params
     * @param requestCallback
     */
    public HTTPClient(String key, String filename, File file, String url, Map<String, String> params, Callback requestCallback) {
        // Sends a multipart form with one file part named key and the params as form fields. url
        // must be non-null because of the equals check below. This path sets no connect timeout
        // and leaves the method, url and callback fields unset.
        this.params = params;
        String cookieValue = "";
        if(url.equals("account/getCookie")) {
            cookieValue = "language="+getSystemLanguage();
        } else {
            cookieValue = "language="+getSystemLanguage()+";PHPSESSID="+Contsts.aceApplication.getBusinessDate("cookie");
        }
        call = OkHttpUtils.post().addHeader("Cookie", cookieValue).addFile(key, filename, file).url(url).params(params).build();
        call.execute(requestCallback);
    }

    /**
     * Maps the upload outcome to a broadcast. A transport error sends 601. A JSON reply sends its
     * "code", which optInt reads as 0 when absent. A reply that is not JSON keeps 501.
     */
    public HTTPClient(String url, Map<String, File> files, Map<String, String> params, Context context, final String action, String param_key) {
        this(url,files,params, new StringCallback() {
            @Override
            public void onError(okhttp3.Call call, Exception e, int id) {
                LogUtil.debugLog("HTTPClient###addfile error" + "====" + (e != null ? e.getMessage() : "null"));
                int what = 601;
                Contsts.actionBroadcast(context, what, action);
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtil.debugLog("HTTPClient###addfile response" + "====" + response);
                int what = 501;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");
                    String data = jsonObject.optString("data");
                    DebugUtil.e("cs-------------上传一组文件", data);
                    // For example, {"code":0,"data":"…"} broadcasts 0.
                    what = code;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Contsts.actionBroadcast(context, what, action);
            }
        }, param_key);
    }

    /**
     * PostFormBuilder - addFile
     * @param url
     * @param files
     * @param params
     * @param requestCallback
     * @param param_key field name for every file; the map key is used when null
     */
    public HTTPClient(String url, Map<String, File> files, Map<String, String> params, Callback requestCallback, String param_key) {
        // With an empty url nothing is built and call stays null.
        if(!TextUtils.isEmpty(url)) {
            String cookieValue = "";
            if(url.equals("account/getCookie")) {
                cookieValue = "language="+getSystemLanguage();
            } else {
                cookieValue = "language="+getSystemLanguage()+";PHPSESSID="+Contsts.aceApplication.getBusinessDate("cookie");
            }
            // A null files map is replaced by an empty one, so the form then carries only params.
            if(files == null) {
                files = new HashMap<>();
            }
            PostFormBuilder postRequest = OkHttpUtils.post().addHeader("Cookie", cookieValue);
            Set<Map.Entry<String, File>> entries = files.entrySet();
            for (Map.Entry<String, File> item : entries) {
                String name;
                // A non-null param_key gives every part the same field name. For example, {"a":
                // a.jpg, "b": b.jpg} with "img" sends two parts both named "img", with filenames
                // a.jpg and b.jpg.
                if(param_key == null) {
                    name = item.getKey();
                } else {
                    name = param_key;
                }
                // Each map value must be a non-null File, since its name is read for the part's
                // filename.
                postRequest.addFile(name, item.getValue().getName(), item.getValue());
            }
            call = postRequest.url(url).params(params).build();
            call.execute(requestCallback);
        }
    }

    /**
     * Only an empty stored value starts the fetch; String.valueOf turns a null into the text
     * "null", which is not empty. The fetch does not block, so the request below is built with
     * whatever cookie is stored at this moment.
     */
    private RequestCall createRequest() {
        DebugUtil.e("cs-------HTTPCLIENT", "网络请求判断Cookie是否存在");
        if(TextUtils.isEmpty(String.valueOf(Contsts.aceApplication.getBusinessDate("cookie")))) {
            getCookieFromServer();
        }
        return createRequest(null);
    }
    /**
     * Returns null for an empty url, which the Map constructor checks before executing.
     */
    private RequestCall createRequest(String param) {
        RequestCall rc = null;
        if(TextUtils.isEmpty(url)) {
            return rc;
        }
        if(method == GET_METHOD) {
            String cookieValue = "";
            if(url.equals("account/getCookie")) {
                cookieValue = "language="+getSystemLanguage();
            } else {
                cookieValue = "language="+getSystemLanguage()+";PHPSESSID="+Contsts.aceApplication.getBusinessDate("cookie");
            }
            GetBuilder getRequest = OkHttpUtils.get().url(url).addHeader("Cookie",cookieValue);
            if(params != null) {
                Set<Map.Entry<String, String>> entries = params.entrySet();
                for (Map.Entry<String, String> item : entries) {
                    // Each map entry becomes one query parameter on the url.
                    getRequest.addParams(item.getKey(), item.getValue());
                }
            }
            rc = getRequest.build();
        } else {
            String cookieValue = "";
            if(url.equals("account/getCookie")) {
                cookieValue = "language="+getSystemLanguage();
            } else {
                cookieValue = "language="+getSystemLanguage()+";PHPSESSID="+Contsts.aceApplication.getBusinessDate("cookie");
            }
            PostStringBuilder postRequest = OkHttpUtils.postString().url(url).addHeader("Cookie",cookieValue);

            // A null params keeps this map null, so the body carries "param":"".
            HashMap<String, Object> postParamsMap = null;

            if(params != null) {
                postParamsMap = new HashMap<>();
                // Copied into an Object-valued map because the helper takes Map<String, Object>.
                // For example, {"id":"5"} sends "param":"5", and {"id":"5","n":"x"} sends
                // "param":{"id":"5","n":"x"}.
                postParamsMap.putAll(params);
            }
            rc = postRequest.content(getPostNameParam(postParamsMap)).mediaType(MediaType.parse("application/json; charset=utf-8")).build();
        }
        return rc;
    }

    /**
     * POSTs an empty parameter map to "account/getCookie" through HttpInferaceFactory. A reply
     * that passes getCookieFromResult leaves the new cookie in business data for later requests; a
     * transport error is ignored.
     */
    private void getCookieFromServer() {
        Map<String, String> paramsMap = new HashMap<>();
        HttpInferaceFactory.getPostResponse("account/getCookie", paramsMap, new HttpInferaceFactory.postCallBack() {
            @Override
            public void responseSuccess(String result) {
                if(getCookieFromResult(result)) {
                    DebugUtil.e("cs-------HTTPgetCookieFromServer", "成功待处理");
                    createRequest(null);
                } else {
                    DebugUtil.e("cs-------HTTPgetCookieFromServer", "失败待处理");
                }
            }

            @Override
            public void responseError(int errorcode) {

            }

        },null);
    }

    /**
     * POSTs params as JSON and broadcasts a code. A transport error sends 601, and a reply that is
     * not JSON keeps 501. Otherwise the reply's "code" is sent (0 when absent), with the bundle
     * added when "msg" is non-empty. For example, {"code":3,"msg":"bad"} gives 3 with errorMsg
     * "bad", and {"code":0} gives 0 with no bundle.
     */
    public HTTPClient(Context context, String url, Map<String, String> params, final String action) {
        this(POST_METHOD,url,params,new StringCallback() {
            @Override
            public void onError(okhttp3.Call call, Exception e, int id) {
                int errorCode = 601;
                DebugUtil.e("cs-------------sendMsgpicture",e.toString());
                Contsts.actionBroadcast(context, errorCode, action);
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtil.debugLog("HTTPClient ##onResponse result = " + response);
                int errorC = 501;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    errorC = jsonObject.optInt("code");
                    String codeMsg = jsonObject.optString("msg");
                    // Returns after sending, so a reply with a message is broadcast only once,
                    // with its bundle.
                    if(!TextUtils.isEmpty(codeMsg)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("errorMsg", codeMsg);
                        Contsts.actionBroadcast(context, errorC, action, bundle);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                Contsts.actionBroadcast(context, errorC, action);
            }

        });
    }



    /**
     *
     * @param context
     * @param url
     * @param action
     */
    public HTTPClient(Context context, String url, final String action) {
        // GETs the url with no parameters. The reply counts as success only when "status" is 1,
        // which broadcasts 0. For example, {"status":1,"result":"x"} gives 0 with responseDatakey
        // "x", {"status":1} gives 0 with no bundle, and {"status":0} or text that is not JSON
        // gives 501.
        this(GET_METHOD, url, null, new StringCallback() {
            @Override
            public void onError(okhttp3.Call call, Exception e, int id) {
                String errorMsg = e.getMessage();
                LogUtil.debugLog("httperror = " + errorMsg);
                // An OkHttp "Unexpected status line" error means the reply was not a valid HTTP
                // status line. It is mapped to 215, and every other error to 601.
                if(e != null && errorMsg != null && errorMsg.indexOf("Unexpected status line") != -1) {
                    Contsts.actionBroadcast(context, 215, action);
                } else {
                    int errorCode = 601;
                    Contsts.actionBroadcast(context, errorCode, action);
                }
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtil.debugLog("HTTPClient ##onResponse result = " + response);
                int errorC = 501;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.optInt("status");
                    if(status == 1) {
                        errorC = 0;
                        String result = jsonObject.optString("result");
                        if(!TextUtils.isEmpty(result)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("responseDatakey", result);
                            Contsts.actionBroadcast(context, errorC, action, bundle);
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Contsts.actionBroadcast(context, errorC, action);
            }
        });
    }

    /**
     * Stores the cookie only when "code" is 0, taking it from the "data" text. A missing "code" or
     * "data", or text that is not JSON, throws inside and yields false. For example,
     * {"code":0,"data":"abc"} saves "abc" and returns true.
     */
    private static boolean getCookieFromResult(String result) {
        boolean isSuccess = false;
        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.getInt("code");
            if (code == 0) {
                String cookie = jsonObject.getString("data");
                Contsts.aceApplication.saveBusinessDate("cookie", cookie);
                isSuccess = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * Checks whether the default locale's text contains Locale.CHINA's text, "zh_CN". For example,
     * zh_CN and zh_CN_#Hans give "cn", while zh_TW and en_US give "en".
     */
    public static String getSystemLanguage() {
        String language = (Locale.CHINA).toString();
        String currLang  = Locale.getDefault().toString();
        boolean isCN = currLang .contains(language);
        if (isCN) {
            return"cn";
        } else {
            return  "en";
        }
    }


    /**
     * A null datas list sends "param":"" and ignores param_key and param_value. Otherwise the
     * array goes under param_key and each pair from param_value is added after it, so a pair with
     * the same key replaces the array. For example, "list", [{"a":1}] and {"t":"2"} give
     * "param":{"list":[{"a":1}],"t":"2"}. Any exception yields an empty string.
     */
    private static String getPostNameParam(String param_key, List<JSONObject> datas, Map<String, String> param_value) {
        String cameraMsg = "";
        try {
            JSONObject job = new JSONObject();
            job.put("requestNo", System.currentTimeMillis()+"");
            job.put("liveTime", "30");
            if(datas == null)
            {
                job.put("param","");
                return  job.toString() ;
            }
            JSONArray jsonArray = new JSONArray();
            for (JSONObject value:datas ) {
                jsonArray.put(value);
            }
            JSONObject jsonObject = new JSONObject();

            jsonObject.put(param_key,jsonArray);
            for (Map.Entry<String,String> item : param_value.entrySet()){
                jsonObject.put(item.getKey(),item.getValue());
            }
            job.put("param",jsonObject);
            cameraMsg = job.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cameraMsg;
    }

    /**
     * Same envelope with the integers under "am_ids". A null element fails on unboxing, and the
     * catch then returns an empty string.
     */
    private static String getPostNameParami(List<Integer> datas) {
        String cameraMsg = "";
        try {
            JSONObject job = new JSONObject();
            job.put("requestNo", System.currentTimeMillis()+"");
            job.put("liveTime", "30");
            if(datas == null)
            {
                job.put("param","");
                return  job.toString() ;
            }
            JSONArray jsonArray = new JSONArray();
            for (int value:datas ) {
                jsonArray.put(value);
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("am_ids",jsonArray);

            job.put("param",jsonObject);
            cameraMsg = job.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cameraMsg;
    }
    /**
     * Same envelope with the strings under "ids". For example, ["3","4"] gives
     * "param":{"ids":["3","4"]}.
     */
    private static String getPostNameParams(List<String> datas) {
        String cameraMsg = "";
        try {
            JSONObject job = new JSONObject();
            job.put("requestNo", System.currentTimeMillis()+"");
            job.put("liveTime", "30");
            if(datas == null)
            {
                job.put("param","");
                return  job.toString() ;
            }
            JSONArray jsonArray = new JSONArray();
            for (String value:datas ) {
                jsonArray.put(value);
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ids",jsonArray);

            job.put("param",jsonObject);
            cameraMsg = job.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cameraMsg;
    }
    /**
     * Same envelope with the strings under "userNames". A null list gives "param":"".
     */
    private static String getPostNameParam(List<String> datas) {
        String cameraMsg = "";
        try {
            JSONObject job = new JSONObject();
            job.put("requestNo", System.currentTimeMillis()+"");
            job.put("liveTime", "30");
            if(datas == null)
            {
                job.put("param","");
                return  job.toString() ;
            }
            JSONArray jsonArray = new JSONArray();
            for (String value:datas ) {
                jsonArray.put(value);
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userNames",jsonArray);
            job.put("param",jsonObject);
            cameraMsg = job.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cameraMsg;
    }
    /**
     * HashMap  获取请求的参数名和参数值
     * @param postParamsMap
     */
    private static String getPostNameParam(Map <String, Object> postParamsMap) {
        // A null or empty map gives "param":"". Any exception returns an empty string rather than
        // a partial body.
        String cameraMsg = "";
        try {
            JSONObject job = new JSONObject();
            job.put("requestNo", System.currentTimeMillis()+"");
            job.put("liveTime", "30");

            if(postParamsMap == null) {
                job.put("param", "");
                return job.toString();
            }
            Set<Map.Entry<String, Object>> entries = postParamsMap.entrySet();
            Iterator<Map.Entry<String, Object>> iterator = entries.iterator();
            if(!iterator.hasNext()) {
                job.put("param", "");
                return job.toString();
            }
            // a single entry is sent as the bare value, several as an object
            boolean isOnlyOne = false;
            JSONObject jsonObject = new JSONObject();
            while(iterator.hasNext()) {

                Map.Entry<String, Object> item = iterator.next();
                jsonObject.put(item.getKey(), item.getValue());

                // Uses the entry count, so with one entry the loop runs once and "param" holds the
                // bare value; the filled jsonObject is then not used.
                if(entries.size() == 1) {
                    isOnlyOne = true;
                    // With a single entry whose value is null, org.json's put removes the key, so
                    // the body has no "param" at all.
                    job.put("param",item.getValue());
                }
            }
            if(!isOnlyOne) {
                job.put("param",jsonObject);
            }
            cameraMsg = job.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cameraMsg;
    }
}
