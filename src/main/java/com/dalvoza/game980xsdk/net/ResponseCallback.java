package com.dalvoza.game980xsdk.net;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.dalvoza.game980xsdk.controller.GameSDKController;
import com.dalvoza.game980xsdk.utils.Logger;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Response;

public abstract class ResponseCallback<T> implements okhttp3.Callback {
    private static final int MESSAGE_SUCCESS    = 0x01;
    private static final int MESSAGE_FAILURE    = 0x02;
    private static final int MESSAGE_AUTH_FAIL  = 0x03;

    private static class CallbackHandler extends Handler {
        // Held strongly: once OkHttp has called back, this handler is the callback's only holder,
        // so a weak reference let a GC drop the reply before the main thread delivered it.
        private final ResponseCallback callback;

        public CallbackHandler(ResponseCallback callback) {
            this.callback = callback;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MESSAGE_SUCCESS:
                    if (callback != null && msg.obj != null) {
                        callback.dispatchSuccess((String) msg.obj);
                    }
                    break;
                case MESSAGE_FAILURE:
                    if (callback != null && msg.obj != null) {
                        callback.onFailure((Exception) msg.obj);
                    }
                    break;
                case MESSAGE_AUTH_FAIL:
                    GameSDKController.logout();
                    Logger.getInstance().verbose("ON_AUTH_FAIL");
                    break;
                default:
                    break;
            }
        }
    }

    private static Gson gson = new Gson();
    private CallbackHandler handler;

    public abstract void onSuccess(T result);

    public abstract void onFailure(Exception e);

    public ResponseCallback() {
        handler = new CallbackHandler(this);
    }

    @SuppressWarnings("unchecked")
    private void dispatchSuccess(final String data) {
        Type subclassType = getClass().getGenericSuperclass();
        Type type = ((ParameterizedType) subclassType).getActualTypeArguments()[0];
        Class<T> clazz = (Class<T>) type;
        if (clazz.equals(String.class)) {
            onSuccess((T)data);
        } else {
            parseAndDispatch(data, clazz);
        }
    }

    private void parseAndDispatch(final String data, Class<T> clazz) {
        try {
            T result = gson.fromJson(data, clazz);
            onSuccess(result);
        } catch (Exception e) {
            onFailure(e);
            e.printStackTrace();
        }
    }


    @Override
    public void onFailure(Call call, IOException e) {
        if (call.isCanceled()) {
            Logger.getInstance().verbose("http_call_fail_cancel"+e.toString());
        }else{
            Logger.getInstance().verbose("http_call_fail_calling"+e.toString());
        }
        Message message = Message.obtain();
        message.what = MESSAGE_FAILURE;
        message.obj = e;
        handler.sendMessage(message);
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (call.isCanceled()) {
            Logger.getInstance().verbose("http_call_success_cancel");
        }else{
            Logger.getInstance().verbose("http_call_success_calling");
        }
        Message message = Message.obtain();
        try {

            String result = response.body().string();
            // Non-2xx bodies are still handed to onSuccess for parsing
            response.isSuccessful();
            message.what = MESSAGE_SUCCESS;
            message.obj = result;
        } catch (Exception e) {
            e.printStackTrace();
            message.what = MESSAGE_FAILURE;
            message.obj = e;
        } finally {
            handler.sendMessage(message);
        }

    }
}
