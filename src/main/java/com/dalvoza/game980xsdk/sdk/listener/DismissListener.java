/*
 * Callback that BaseAccountView.closeAccountView fires to close the whole account container.
 */
package com.dalvoza.game980xsdk.sdk.listener;

/**
 * 账户视图关闭监听
 */
public interface DismissListener {
    void onDismiss();
}
