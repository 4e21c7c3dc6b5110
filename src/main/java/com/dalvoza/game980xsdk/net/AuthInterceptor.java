/*
 * OkHttp interceptor that adds a bearer token to versioned API calls outside the public path,
 * forwards the request, and then rewraps the response. The token is read from GamePrefs on every
 * call, so a new login takes effect on the next request without rebuilding the client.
 */
package com.dalvoza.game980xsdk.net;

import android.content.Context;

import com.dalvoza.game980xsdk.common.GamePrefs;
import com.dalvoza.game980xsdk.utils.Logger;
import com.dalvoza.game980xsdk.utils.NetworkUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSource;
import okio.Okio;

public class AuthInterceptor implements Interceptor {

    public Context context;

    public AuthInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl httpUrl = request.url();
        Request.Builder builder = request.newBuilder();

        String url = httpUrl.toString();
        // For example, V1_URL + "/public/login" gets no header and V1_URL + "/pay/do-pay" gets
        // one. URLs on any other base get no header either.
        if (!url.contains(ApiUrls.PUBLIC_URL)) {
            if (url.contains(ApiUrls.V1_URL)) {
                builder.addHeader("Authorization", "Bearer " + GamePrefs.getAccessToken());
            }
        }
        NetworkUtil.isNetworkAvailable(context);
        Response response = chain.proceed(builder.build());

        return response.newBuilder()
                .body(createLoggingBody(response))
                .removeHeader("Pragma")
                .removeHeader("Cache-Control")
                .header("Cache-Control", "public, max-age=172800")
                .build();

    }

    private ResponseBody createLoggingBody(final Response response) {
        return new ResponseBody() {
            @Override
            public MediaType contentType() {
                return response.body().contentType();
            }

            @Override
            public long contentLength() {
                return response.body().contentLength();
            }

            @Override
            public BufferedSource source() {
                try {
                    // The original body can be read only once, so its text is buffered and
                    // replayed from memory. contentLength still reports the original body's
                    // length.
                    String result = response.body().string();
                    String requestApi = response.request().url().encodedPath();
                    Logger.getInstance().verbose("http_request:"+requestApi);
                    Logger.getInstance().verbose("http_response:"+result);
                    Logger.getInstance().verbose("http_response_code1:"+response.code());
                    return Okio.buffer(Okio.source(new ByteArrayInputStream(result.getBytes())));
                } catch (Exception e){
                    e.printStackTrace();
                }
                return null;
            }
        };
    }

}
