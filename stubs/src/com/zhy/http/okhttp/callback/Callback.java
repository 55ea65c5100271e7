// Stand-in for com.zhy.http.okhttp.callback.Callback (okhttputils library): the result handler of a
// RequestCall. parseNetworkResponse runs on okhttp's worker thread; onError and onResponse are called
// on the Android main looper.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {
    /** Turns a successful response into the result handed to onResponse (worker thread). */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
