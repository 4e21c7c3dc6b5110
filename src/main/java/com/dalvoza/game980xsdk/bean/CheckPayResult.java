/*
 * Holds ret, msg and an unparsed data element; only ret has accessors.
 */
package com.dalvoza.game980xsdk.bean;

import com.google.gson.JsonElement;

/**
 * 订单支付状态。data 原样保留，整个对象再转成JSON交给游戏
 */
public class CheckPayResult {

    private int ret;
    private String msg;
    /**
     * JsonElement keeps data in whatever shape it arrives (object, array or primitive) without
     * needing a matching class.
     */
    private JsonElement data;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }
}
