package com.dalvoza.game980xsdk.googlepay;

/**
 * 谷歌支付结果回调
 */
public interface OnGooglePayListener {
    /**
     * @param googlePayResult 结果
     * @param purchase        购买的商品，失败时可能为null
     */
    void onGooglePayListenerFinished(GooglePayResult googlePayResult, Purchase purchase);
}
