/*
 * Order-creation response: ret and msg give the outcome, and data.payUrl holds the payment page
 * address.
 */
package com.dalvoza.game980xsdk.bean;

/**
 * 下单结果
 */
public class WapPayBean {

    private int ret;
    private String msg;
    private DataBean data;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String payUrl;

        public String getPayUrl() {
            return payUrl;
        }
    }
}
