/*
 * Lets the game receive the user on login success, plus login failure and logout.
 */
package com.dalvoza.game980xsdk.callback;

import com.dalvoza.game980xsdk.bean.UserInfo;

/**
 * 登录回调
 */
public interface LoginCallBack {

    void onLoginSuccess(UserInfo userInfo);

    void onLoginFailed();

    void onLogout();
}
