// Stand-in for com.zhy.http.okhttp.builder.OkHttpRequestBuilder (okhttputils library): the part all
// request builders share, url and headers.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.RequestBody;

public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder> {
    protected String url;
    protected Headers.Builder headers = new Headers.Builder();

    @SuppressWarnings("unchecked")
    public T url(String url) {
        this.url = url;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T addHeader(String key, String val) {
        headers.add(key, val);
        return (T) this;
    }

    public abstract RequestCall build();

    /** The okhttp3 request for the url (throws IllegalArgumentException for a null or bad url, as the library does). */
    protected Request.Builder requestBuilder(String finalUrl) {
        if (finalUrl == null) {
            throw new IllegalArgumentException("url can not be null.");
        }
        return new Request.Builder().url(finalUrl).headers(headers.build());
    }

    protected RequestCall post(RequestBody body) {
        return new RequestCall(requestBuilder(url).post(body).build());
    }
}
