/*
 * Keeps Google Play's raw purchase JSON and signature unchanged, and pulls productId and
 * purchaseToken out once at construction for inventory lookup and consumption.
 */
package com.dalvoza.game980xsdk.googlepay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 谷歌订单：Google Play 返回的购买数据(INAPP_PURCHASE_DATA)和签名(INAPP_DATA_SIGNATURE)
 */
public class Purchase {
    private final String sku;
    private final String token;
    private final String originalJson;
    private final String signature;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        // The raw string is kept because signature checks run against these exact characters.
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        // Malformed JSON throws JSONException to the caller. Missing keys do not: optString yields
        // an empty string, so no purchaseToken makes token "".
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        this.sku = o.optString("productId");
        this.token = o.optString("purchaseToken");
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "PurchaseInfo:" + originalJson;
    }
}
