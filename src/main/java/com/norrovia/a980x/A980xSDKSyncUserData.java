/*
 * Listener for syncUserData. Both outcomes become a Result for A980xSDK.onSyncUserDataFinished,
 * and a failure carries the fixed message "Unknown fail".
 */
package com.norrovia.a980x;

import com.dalvoza.game980xsdk.callback.SyncUserListener;

public class A980xSDKSyncUserData implements SyncUserListener {
    @Override
    public void onFailed() {
        Result result = new Result();
        result.errorMessage = "Unknown fail";
        A980xSDK.getInstance().onSyncUserDataFinished(result);
    }

    @Override
    public void onSuccess(String response) {
        Result result = new Result();
        result.isSuccess = true;

        A980xSDK.getInstance().onSyncUserDataFinished(result);
    }

    public static class Result {
        public boolean isSuccess;
        public String errorMessage;
    }
}
