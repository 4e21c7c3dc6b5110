package com.dalvoza.game980xsdk.fragment;

/**
 * 注册页面切换监听
 */
public interface PageSwitchListener {
    /**
     * 返回登录
     */
    void onBack();

    /**
     * 注册成功
     */
    void onRegisterSuccess();

    /**
     * 关闭注册页面
     */
    void onClose();
}
