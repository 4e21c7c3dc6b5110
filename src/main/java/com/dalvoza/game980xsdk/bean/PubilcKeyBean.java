/*
 * Carries the Google Play public key used for purchase signature checks and the purchasable items,
 * each known only by its bundle string.
 */
package com.dalvoza.game980xsdk.bean;

import java.util.List;

/**
 * 谷歌支付的公钥和商品
 */
public class PubilcKeyBean {

    private String publicKey;
    private List<PayItemsBean> payItems;

    public String getPublicKey() {
        return publicKey;
    }

    public List<PayItemsBean> getPayItems() {
        return payItems;
    }

    public static class PayItemsBean {

        private String bundle;

        public String getBundle() {
            return bundle;
        }
    }
}
