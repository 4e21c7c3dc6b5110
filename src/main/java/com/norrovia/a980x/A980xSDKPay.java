/*
 * Listener passed to each pay call. Both outcomes become a Result for A980xSDK.onPayFinished, with
 * receipt set only on success and errorMessage only on failure.
 */
package com.norrovia.a980x;

import com.dalvoza.game980xsdk.callback.PayResultListener;

public class A980xSDKPay implements PayResultListener {
    @Override
    public void onFailed(String errorMessage) {
        Result result = new Result();
        result.errorMessage = errorMessage;

        A980xSDK.getInstance().onPayFinished(result);
    }

    @Override
    public void onSuccess(String receipt) {
        Result result = new Result();
        result.isSuccess = true;
        result.receipt = receipt;

        A980xSDK.getInstance().onPayFinished(result);
    }

    /**
     * Also built directly by A980xSDK.pay when building or sending the request throws.
     */
    public static class Result {
        public boolean isSuccess;
        public String errorMessage;
        public String receipt;
    }
}
