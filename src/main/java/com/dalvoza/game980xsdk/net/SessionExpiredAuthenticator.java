/*
 * OkHttp authenticator called when the server sends an authentication challenge. It returns null,
 * so the call ends with that response and no retry is made. On the UI thread it closes every SDK
 * activity, logs out and shows a login-expired toast. The context must be an Activity, because it
 * is cast to one to reach runOnUiThread.
 */
package com.dalvoza.game980xsdk.net;

import android.app.Activity;
import android.content.Context;

import com.dalvoza.game980xsdk.app.Game980SDKApplication;
import com.dalvoza.game980xsdk.controller.GameSDKController;
import com.dalvoza.game980xsdk.utils.ToastUtil;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

public class SessionExpiredAuthenticator implements Authenticator {

    private Context context;
    public SessionExpiredAuthenticator(Context context) {
        this.context = context;
    }
    @Override
    public Request authenticate(Route route, Response response) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Game980SDKApplication.getInstance().finishAll();
                GameSDKController.logout();
                ToastUtil.show(context, "登录已过期，请重新登录");
            }
        });
        return null;

    }
}
