/*
 * Callback that BaseAccountView.switchView fires with the ViewType to show next.
 */
package com.dalvoza.game980xsdk.sdk.listener;

import com.dalvoza.game980xsdk.sdk.base.BaseAccountView;

/**
 * 账户视图跳转监听
 */
public interface GoListener {
    void onGo(BaseAccountView.ViewType viewType);
}
