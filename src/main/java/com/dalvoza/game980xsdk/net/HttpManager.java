/*
 * Lazily creates one shared OkHttpClient and sends every call through it asynchronously. Callers
 * build the full HttpUrl and get the response on OkHttp's background callback thread, not the UI
 * thread.
 */
package com.dalvoza.game980xsdk.net;

import android.content.Context;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * 一个 OkHttpClient：AuthInterceptor 加 Bearer 头，SessionExpiredAuthenticator 处理 401。
 * 第一次 getInstance 的 context 交给两者(SessionExpiredAuthenticator 需要 Activity)。
 */
public class HttpManager {

    private static HttpManager instance;
    private OkHttpClient client;

    private HttpManager(Context context) {
        client = new OkHttpClient.Builder()
                .addInterceptor(new AuthInterceptor(context))
                .authenticator(new SessionExpiredAuthenticator(context))
                .build();
    }

    /**
     * Synchronized so two threads cannot build two clients. Only the first call's context is used;
     * contexts passed later are ignored.
     */
    public static synchronized HttpManager getInstance(Context context) {
        if (instance == null) {
            instance = new HttpManager(context);
        }
        return instance;
    }

    /**
     * 参数都在 url 的 query 里，以空表单 POST 发出
     */
    public void enqueue(HttpUrl url, Callback callback) {
        Request request = new Request.Builder()
                .url(url)
                .post(new FormBody.Builder().build())
                .build();
        // Returns right away; the callback runs when the call finishes, fails or is cancelled.
        client.newCall(request).enqueue(callback);
    }

    public void cancelAll() {
        // Cancels both queued and running calls; their callbacks receive onFailure with an
        // IOException.
        client.dispatcher().cancelAll();
    }
}
