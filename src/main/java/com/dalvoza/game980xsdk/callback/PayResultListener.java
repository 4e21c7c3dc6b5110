/*
 * Payment outcome: a data string on success, a message on failure.
 */
package com.dalvoza.game980xsdk.callback;

/**
 * 支付结果回调
 */
public interface PayResultListener {

    void onSuccess(String data);

    void onFailed(String msg);
}
