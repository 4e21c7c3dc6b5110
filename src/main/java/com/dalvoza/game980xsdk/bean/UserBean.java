/*
 * Account response: ret status, msg text and the user in data, which stays null when it is not
 * filled.
 */
package com.dalvoza.game980xsdk.bean;

/**
 * 登录、注册、用户信息等接口的返回
 */
public class UserBean {
    private int ret;
    private String msg;
    private UserInfo data;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public UserInfo getData() {
        return data;
    }
}
