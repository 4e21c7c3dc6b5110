/*
 * Maps each sku to the purchase that queryPurchases found for it; adding a second purchase with
 * the same sku replaces the first.
 */
package com.dalvoza.game980xsdk.googlepay;

import java.util.HashMap;
import java.util.Map;

/**
 * 查询到的未消费商品，按商品id存放
 */
public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    /**
     * @return 该商品id的未消费订单，没有则为null
     */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    /**
     * Package-private, so only the billing helper fills the inventory.
     */
    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }
}
