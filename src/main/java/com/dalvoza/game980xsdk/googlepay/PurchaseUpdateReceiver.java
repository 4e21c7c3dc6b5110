/*
 * Turns the store's purchases-updated broadcast into a callback with no arguments. The context and
 * the intent's contents are not passed on to the listener.
 */
package com.dalvoza.game980xsdk.googlepay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 接受采购通知
 */

public class PurchaseUpdateReceiver  extends BroadcastReceiver {

    public static final String ACTION_PURCHASES_UPDATED = "com.android.vending.billing.PURCHASES_UPDATED";

    /**
     * May be null, in which case onReceive drops the broadcast.
     */
    private final PurchaseUpdateListener listener;

    public interface PurchaseUpdateListener {
        void onPurchasesUpdated();
    }

    public PurchaseUpdateReceiver(PurchaseUpdateListener listener) {
        this.listener = listener;
    }

    // Forwards Google Play's purchases-updated broadcast to the listener.
    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.onPurchasesUpdated();
        }
    }

}
