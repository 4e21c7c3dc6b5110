/*
 * Sends form-encoded POST requests through one shared OkHttp client with 15-second connect and
 * read timeouts. Every outcome is delivered to the HttpListener on the main thread through a
 * shared Handler. An invalid URL, a network error, an unreadable body and a non-2xx status all end
 * in onFailure with a short reason; only a 2xx response reaches onResponse, with the body text.
 * Each call to postWithListener leads to exactly one listener call.
 */
package app.http;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 异步POST表单请求，结果回调到主线程
 */
public class HttpClient {

    /**
     * Shared by all instances, so connections and threads are pooled across requests.
     */
    private static final OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void postWithListener(String url, Map<String, String> params, final HttpListener listener) {
        FormBody.Builder formBuilder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // 空值参数不提交（签名同样不包含）
            if (entry.getValue() != null) {
                formBuilder.add(entry.getKey(), entry.getValue());
            }
        }

        Request request;
        try {
            // OkHttp rejects a URL it cannot parse with IllegalArgumentException. That case is
            // reported through the listener instead of being thrown to the caller.
            request = new Request.Builder().url(url).post(formBuilder.build()).build();
        } catch (IllegalArgumentException e) {
            postFailure(listener, "invalid url: " + url);
            return;
        }

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postFailure(listener, String.valueOf(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                final int code = response.code();
                final String body;
                try {
                    // The body is read here on the OkHttp thread because string() blocks and can
                    // be read only once. A missing body becomes an empty string.
                    body = response.body() != null ? response.body().string() : "";
                } catch (IOException e) {
                    // Goes through the failure path, so a read error is reported the same way as a
                    // network error.
                    onFailure(call, e);
                    return;
                } finally {
                    // Closing in finally releases the connection even when reading fails. The
                    // status code was captured earlier, and isSuccessful still works after close.
                    response.close();
                }
                // The status is checked after the body has been read and closed. For example, a
                // 500 reply reports "http 500" and discards the body.
                if (!response.isSuccessful()) {
                    postFailure(listener, "http " + code);
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResponse(body);
                    }
                });
            }
        });
    }

    private static void postFailure(final HttpListener listener, final String reason) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(reason);
            }
        });
    }
}
