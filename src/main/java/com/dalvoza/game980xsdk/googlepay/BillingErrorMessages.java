/*
 * Runs the Google Play purchase steps in a fixed order. startSetup binds the billing service and
 * sets service and setupDone; only after that do launchPurchaseFlow, queryInventoryAsync and
 * consumeAsync pass checkSetupDone. Those three share one async slot, taken by flagStartAsync and
 * released by flagEndAsync, so only one runs at a time. A purchase starts an Activity and
 * completes in handleActivityResult, matched by the stored requestCode and listener. Every outcome
 * becomes a PurchaseResult posted to the caller's listener through mainHandler.
 */
package com.dalvoza.game980xsdk.googlepay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * 谷歌支付帮助类：通过 Google Play 的应用内结算服务(In-app Billing v3, IInAppBillingService)
 * 完成初始化、购买、查询未消费商品和消费。
 * 服务调用在后台线程执行（购买流程除外，它要由Activity启动），所有回调都在主线程。
 * 结果码与 BillingResponseCodes 一致：0~8 为 Google Play 的返回码，-1000 起为本SDK的错误码。
 */
public class BillingErrorMessages {
    private static final String TAG = "BillingErrorMessages";

    /**
     * Every service call passes this version and the in-app item type; startSetup checks support
     * for exactly this pair.
     */
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";

    // Google Play 返回的字段
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    /**
     * Present in a getPurchases bundle while more pages remain; queryPurchases keeps looping until
     * it comes back empty.
     */
    private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

    /**
     * 初始化完成回调
     */
    public interface SetupFinishedListener {
        void onIabSetupFinished(PurchaseResult result);
    }

    /**
     * 查询未消费商品完成回调
     */
    public interface QueryInventoryListener {
        void onQueryInventoryFinished(PurchaseResult result, Inventory inventory);
    }

    /**
     * 消费完成回调
     */
    public interface ConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, PurchaseResult result);
    }

    /**
     * 购买完成回调
     */
    public interface PurchaseFinishedListener {
        void onIabPurchaseFinished(PurchaseResult result, Purchase purchase);
    }

    /**
     * 另一个异步操作正在进行
     */
    public static class AsyncInProgressException extends Exception {
        public AsyncInProgressException(String message) {
            super(message);
        }
    }

    private final Context context;
    private final String base64PublicKey;
    /**
     * Tied to the main looper, so listeners run on the UI thread no matter which thread finished
     * the work.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private boolean debugLog = false;
    /**
     * Both fields are volatile because the service connection writes them on the main thread while
     * worker threads read them through service() and checkSetupDone.
     */
    private volatile boolean setupDone = false;
    private volatile IInAppBillingService service;

    /**
     * Read and written only inside synchronized methods. asyncOperation names the running
     * operation so a rejected second start can say what blocked it.
     */
    private boolean asyncInProgress = false;
    private String asyncOperation = "";

    // 正在进行的购买
    private int requestCode;
    private PurchaseFinishedListener purchaseListener;

    /**
     * @param context         上下文
     * @param base64PublicKey 应用的谷歌支付公钥，用于验证订单签名
     */
    public BillingErrorMessages(Context context, String base64PublicKey) {
        // Keeps the application context, so the same context binds and unbinds and the helper does
        // not hold the caller's Activity.
        this.context = context.getApplicationContext();
        this.base64PublicKey = base64PublicKey;
    }

    public static String getResponseMessage(int code) {
        return BillingResponseCodes.getResponseMessage(code);
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    public boolean isSetupDone() {
        return setupDone;
    }

    public synchronized boolean isAsyncInProgress() {
        return asyncInProgress;
    }

    /**
     * 绑定 Google Play 的结算服务，检查是否支持应用内购买
     */
    public void startSetup(final SetupFinishedListener listener) {
        // A repeat call after success answers OK without binding a second connection.
        if (setupDone) {
            answerSetup(listener, new PurchaseResult(BillingResponseCodes.RESPONSE_OK, "Setup successful."));
            return;
        }
        logDebug("Starting in-app billing setup.");
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                IInAppBillingService connected = IInAppBillingService.Stub.asInterface(binder);
                // A connection that comes back after a disconnect arrives here with setupDone
                // already true, so only the service reference is restored and the listener is not
                // answered twice.
                if (setupDone) {
                    // 服务重新连接
                    service = connected;
                    return;
                }
                // Every failure path unbinds before answering and leaves setupDone false, so
                // startSetup can be called again later.
                if (connected == null) {
                    context.unbindService(this);
                    answerSetup(listener, new PurchaseResult(BillingResponseCodes.ERROR_HELPER_INIT_FAILED, "Billing service unavailable on device."));
                    return;
                }
                try {
                    int response = connected.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                    // Any non-OK code from isBillingSupported is passed to the listener unchanged
                    // as the result code.
                    if (response != BillingResponseCodes.RESPONSE_OK) {
                        context.unbindService(this);
                        answerSetup(listener, new PurchaseResult(response, "Error checking for billing v3 support."));
                        return;
                    }
                } catch (RemoteException e) {
                    logError("RemoteException while setting up in-app billing: " + e);
                    context.unbindService(this);
                    answerSetup(listener, new PurchaseResult(BillingResponseCodes.ERROR_HELPER_INIT_FAILED, "RemoteException while setting up in-app billing."));
                    return;
                }
                // service is written before setupDone; since both are volatile, a thread that sees
                // setupDone as true also sees this service.
                service = connected;
                setupDone = true;
                logDebug("In-app billing version 3 supported for " + context.getPackageName());
                answerSetup(listener, new PurchaseResult(BillingResponseCodes.RESPONSE_OK, "Setup successful."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                // Only the reference is cleared and setupDone stays true, so later calls pass
                // checkSetupDone but fail in service() with RemoteException until the service
                // reconnects.
                service = null;
            }
        };

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // The explicit package restricts the bind to the Play Store app rather than any app
        // answering this action.
        serviceIntent.setPackage("com.android.vending");
        boolean bound = false;
        try {
            bound = context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            logError("Can't bind billing service: " + e);
        }
        // If bindService returns false or throws, no connection callback will arrive, so the
        // listener is answered here instead.
        if (!bound) {
            answerSetup(listener, new PurchaseResult(BillingResponseCodes.ERROR_HELPER_INIT_FAILED, "Billing service unavailable on device."));
        }
    }

    /**
     * 开始购买流程：向 Google Play 取购买页面并启动，结果经 Activity.onActivityResult 交给 handleActivityResult
     *
     * @param extraData 开发者附加信息(developerPayload)，随订单返回
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, PurchaseFinishedListener listener, String extraData) throws AsyncInProgressException {
        // checkSetupDone throws IllegalStateException before the slot is taken, so a call made
        // before setup leaves no flag behind.
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        try {
            logDebug("Constructing buy intent for " + sku);
            Bundle buyIntentBundle = service().getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = getResponseCode(buyIntentBundle);
            if (response != BillingResponseCodes.RESPONSE_OK) {
                logError("Unable to buy item, Error response: " + getResponseMessage(response));
                // endPurchase releases the async slot. Every exit before the Activity starts goes
                // through it; otherwise later operations would keep getting
                // AsyncInProgressException.
                endPurchase(listener, new PurchaseResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            if (pendingIntent == null) {
                endPurchase(listener, new PurchaseResult(BillingResponseCodes.RESPONSE_UNKNOWN, "Google Play returned no buy intent."), null);
                return;
            }
            // From here the slot stays taken until handleActivityResult receives this request
            // code.
            this.requestCode = requestCode;
            this.purchaseListener = listener;
            logDebug("Launching buy intent for " + sku + ". Request code: " + requestCode);
            // Zero flag masks add no intent flags. The Play page's result comes back through the
            // Activity's onActivityResult, which must forward it to handleActivityResult.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            logError("SendIntentException while launching purchase flow for sku " + sku);
            endPurchase(listener, new PurchaseResult(BillingResponseCodes.RESPONSE_UNKNOWN, "Failed to send intent."), null);
        } catch (RemoteException e) {
            logError("RemoteException while launching purchase flow for sku " + sku);
            endPurchase(listener, new PurchaseResult(BillingResponseCodes.RESPONSE_UNKNOWN, "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * 处理购买页面的返回结果
     *
     * @return 是否是本帮助类发起的购买的结果
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A different request code, or no pending listener, means the result is not ours; false
        // tells the Activity to handle it itself.
        if (requestCode != this.requestCode || purchaseListener == null) return false;
        // Copied before endPurchase clears the field.
        PurchaseFinishedListener listener = purchaseListener;

        if (resultCode == Activity.RESULT_CANCELED) {
            logDebug("Purchase canceled.");
            endPurchase(listener, new PurchaseResult(BillingResponseCodes.RESPONSE_USER_CANCELED, "User canceled."), null);
            return true;
        }
        // Anything other than RESULT_OK with data, for example a custom result code 2, is reported
        // as RESPONSE_UNKNOWN.
        if (resultCode != Activity.RESULT_OK || data == null) {
            logError("Purchase failed. Result code: " + resultCode);
            endPurchase(listener, new PurchaseResult(BillingResponseCodes.RESPONSE_UNKNOWN, "Unknown purchase response."), null);
            return true;
        }
        // An OK Activity result can still carry a Play error code; a missing code counts as
        // success, per getResponseCode.
        int response = getResponseCode(data.getExtras());
        if (response != BillingResponseCodes.RESPONSE_OK) {
            logDebug("Purchase failed. Response: " + getResponseMessage(response));
            endPurchase(listener, new PurchaseResult(response, "Problem purchasing item."), null);
            return true;
        }
        String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
        if (purchaseData == null || dataSignature == null) {
            endPurchase(listener, new PurchaseResult(BillingResponseCodes.RESPONSE_UNKNOWN, "IAB returned null purchaseData or dataSignature"), null);
            return true;
        }
        Purchase purchase;
        try {
            purchase = new Purchase(purchaseData, dataSignature);
        } catch (JSONException e) {
            logError("Failed to parse purchase data: " + purchaseData);
            endPurchase(listener, new PurchaseResult(BillingResponseCodes.RESPONSE_UNKNOWN, "Failed to parse purchase data."), null);
            return true;
        }
        // Parsing runs first so the message can name the sku. On a failed check the parsed
        // purchase is still passed to the listener, along with ERROR_VERIFICATION_FAILED.
        if (!PurchaseSecurity.verify(base64PublicKey, purchaseData, dataSignature)) {
            logError("Purchase signature verification FAILED for sku " + purchase.getSku());
            endPurchase(listener, new PurchaseResult(BillingResponseCodes.ERROR_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.getSku()), purchase);
            return true;
        }
        logDebug("Purchase signature successfully verified.");
        endPurchase(listener, new PurchaseResult(BillingResponseCodes.RESPONSE_OK, "Success"), purchase);
        return true;
    }

    /**
     * 查询未消费的商品（已验证签名的放入Inventory）
     */
    public void queryInventoryAsync(final QueryInventoryListener listener) throws AsyncInProgressException {
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        // flagEndAsync runs on the worker thread before the post, so the listener may start
        // another operation, such as a consume, from inside its callback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                PurchaseResult result;
                try {
                    // queryPurchases fills inventory in place, so if an error stops it partway,
                    // the pages already read remain in the inventory handed to the listener.
                    result = queryPurchases(inventory);
                } catch (RemoteException e) {
                    result = new PurchaseResult(BillingResponseCodes.RESPONSE_UNKNOWN, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    result = new PurchaseResult(BillingResponseCodes.RESPONSE_UNKNOWN, "Error parsing JSON response while refreshing inventory.");
                }
                flagEndAsync();
                final PurchaseResult finalResult = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, inventory);
                    }
                });
            }
        }).start();
    }

    /**
     * 消费商品，消费后可再次购买
     */
    public void consumeAsync(final Purchase purchase, final ConsumeFinishedListener listener) throws AsyncInProgressException {
        checkSetupDone("consume");
        flagStartAsync("consume");
        new Thread(new Runnable() {
            @Override
            public void run() {
                PurchaseResult result;
                String token = purchase.getToken();
                String sku = purchase.getSku();
                // Purchase reads the token with optString, so a missing purchaseToken arrives here
                // as an empty string and the service is never called.
                if (TextUtils.isEmpty(token)) {
                    result = new PurchaseResult(BillingResponseCodes.RESPONSE_UNKNOWN, "PurchaseInfo is missing token for sku: " + sku);
                } else {
                    try {
                        logDebug("Consuming sku: " + sku + ", token: " + token);
                        int response = service().consumePurchase(API_VERSION, context.getPackageName(), token);
                        if (response == BillingResponseCodes.RESPONSE_OK) {
                            result = new PurchaseResult(response, "Successful consume of sku " + sku);
                        } else {
                            result = new PurchaseResult(response, "Error consuming sku " + sku);
                        }
                    } catch (RemoteException e) {
                        result = new PurchaseResult(BillingResponseCodes.RESPONSE_UNKNOWN, "Remote exception while consuming. PurchaseInfo: " + purchase);
                    }
                }
                flagEndAsync();
                final PurchaseResult finalResult = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, finalResult);
                    }
                });
            }
        }).start();
    }

    // 逐页取 Google Play 记录的未消费商品
    private PurchaseResult queryPurchases(Inventory inventory) throws RemoteException, JSONException {
        // A bad signature is recorded and the loop goes on, so verified purchases from every page
        // still reach the inventory; the failure is reported only after the last page.
        boolean verificationFailed = false;
        // null requests the first page, and each returned token requests the next; pages A and B
        // followed by no token mean two getPurchases calls.
        String continueToken = null;
        do {
            Bundle owned = service().getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, continueToken);
            int response = getResponseCode(owned);
            if (response != BillingResponseCodes.RESPONSE_OK) {
                return new PurchaseResult(response, "Error refreshing inventory (querying owned items).");
            }
            ArrayList<String> dataList = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatureList = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
            // Data and signatures pair up by index, so a missing list or a size mismatch abandons
            // the whole query.
            if (dataList == null || signatureList == null || dataList.size() != signatureList.size()) {
                return new PurchaseResult(BillingResponseCodes.RESPONSE_UNKNOWN, "Bundle returned from getPurchases() doesn't contain required fields.");
            }
            for (int i = 0; i < dataList.size(); i++) {
                String purchaseData = dataList.get(i);
                String signature = signatureList.get(i);
                if (PurchaseSecurity.verify(base64PublicKey, purchaseData, signature)) {
                    // A verified entry that is not valid JSON makes new Purchase throw
                    // JSONException, which ends the query and reaches queryInventoryAsync's catch.
                    inventory.addPurchase(new Purchase(purchaseData, signature));
                } else {
                    logError("Purchase signature verification FAILED: " + purchaseData);
                    verificationFailed = true;
                }
            }
            continueToken = owned.getString(INAPP_CONTINUATION_TOKEN);
        } while (!TextUtils.isEmpty(continueToken));
        if (verificationFailed) {
            return new PurchaseResult(BillingResponseCodes.ERROR_VERIFICATION_FAILED, "Error refreshing inventory (verifying purchases).");
        }
        return new PurchaseResult(BillingResponseCodes.RESPONSE_OK, "Inventory refresh successful.");
    }

    // Google Play 的返回码为 Integer（部分版本为 Long），没有时视为成功
    private int getResponseCode(Bundle bundle) {
        // A null bundle counts as unknown, not as success.
        if (bundle == null) return BillingResponseCodes.RESPONSE_UNKNOWN;
        Object code = bundle.get(RESPONSE_CODE);
        if (code == null) return BillingResponseCodes.RESPONSE_OK;
        if (code instanceof Integer) return (Integer) code;
        // A Long code is narrowed to int; for example, 7L becomes 7.
        if (code instanceof Long) return (int) ((Long) code).longValue();
        logError("Unexpected type for response code: " + code.getClass().getName());
        return BillingResponseCodes.RESPONSE_UNKNOWN;
    }

    private IInAppBillingService service() throws RemoteException {
        // The volatile field is read once into a local, so a disconnect between the null check and
        // the return cannot yield null.
        IInAppBillingService connected = service;
        if (connected == null) throw new RemoteException("Billing service is disconnected.");
        return connected;
    }

    private void checkSetupDone(String operation) {
        if (!setupDone) {
            logError("Illegal state for operation (" + operation + "): billing helper is not set up.");
            throw new IllegalStateException("Billing helper is not set up. Can't perform operation: " + operation);
        }
    }

    /**
     * Synchronized together with flagEndAsync and isAsyncInProgress, so checking and taking the
     * slot is one step across threads.
     */
    private synchronized void flagStartAsync(String operation) throws AsyncInProgressException {
        if (asyncInProgress) {
            throw new AsyncInProgressException("Can't start async operation (" + operation + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
        asyncInProgress = true;
        logDebug("Starting async operation: " + operation);
    }

    private synchronized void flagEndAsync() {
        logDebug("Ending async operation: " + asyncOperation);
        asyncOperation = "";
        asyncInProgress = false;
    }

    // 结束购买流程并在主线程回调
    private void endPurchase(final PurchaseFinishedListener listener, final PurchaseResult result, final Purchase purchase) {
        // With the listener cleared, a later result carrying the same request code makes
        // handleActivityResult return false.
        purchaseListener = null;
        flagEndAsync();
        // The slot is released even when no listener was given.
        if (listener == null) return;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabPurchaseFinished(result, purchase);
            }
        });
    }

    private void answerSetup(final SetupFinishedListener listener, final PurchaseResult result) {
        // A null listener is allowed: setup still runs, it just gets no reply.
        if (listener == null) return;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(result);
            }
        });
    }

    private void logDebug(String msg) {
        // Debug messages appear only after enableDebugLogging(true); logError always writes.
        if (debugLog) Log.d(TAG, msg);
    }

    private void logError(String msg) {
        Log.e(TAG, "In-app billing error: " + msg);
    }
}
