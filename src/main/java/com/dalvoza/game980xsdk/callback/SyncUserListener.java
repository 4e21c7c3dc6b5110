/*
 * User sync outcome: a data string on success, nothing on failure.
 */
package com.dalvoza.game980xsdk.callback;

/**
 * 同步用户数据回调
 */
public interface SyncUserListener {

    void onSuccess(String data);

    void onFailed();
}
