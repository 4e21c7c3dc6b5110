/*
 * Callback that a BaseAccountView fires from backToLogin and close to go back.
 */
package com.dalvoza.game980xsdk.sdk.listener;

/**
 * 账户视图返回监听
 */
public interface BackListener {
    void onBack();
}
