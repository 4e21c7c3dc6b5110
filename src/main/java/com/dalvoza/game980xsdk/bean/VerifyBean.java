/*
 * Verification-code response with only a ret status and its message.
 */
package com.dalvoza.game980xsdk.bean;

/**
 * 获取验证码接口的返回
 */
public class VerifyBean {
    private int ret;
    private String msg;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }
}
