/*
 * Runs Google Play in-app purchases through a BillingErrorMessages helper. setPublicKey must be
 * called before attach, because attach creates the helper with the current key and then starts
 * setup. A plain setup queries the inventory for unconsumed products, while pay runs setup and
 * then starts a purchase. A finished purchase is checked against the public key and consumed, and
 * after a successful consume its signature and JSON are posted to the server. Results go to the
 * OnGooglePayListener saved by purchase, and a receiver registered after setup queries the
 * inventory again when purchases change.
 */
package com.dalvoza.game980xsdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dalvoza.game980xsdk.controller.GameSDKController;
import com.dalvoza.game980xsdk.googlepay.BillingErrorMessages;
import com.dalvoza.game980xsdk.googlepay.BillingResponseCodes;
import com.dalvoza.game980xsdk.googlepay.GooglePayResult;
import com.dalvoza.game980xsdk.googlepay.Inventory;
import com.dalvoza.game980xsdk.googlepay.OnGooglePayListener;
import com.dalvoza.game980xsdk.googlepay.Purchase;
import com.dalvoza.game980xsdk.googlepay.PurchaseResult;
import com.dalvoza.game980xsdk.googlepay.PurchaseSecurity;
import com.dalvoza.game980xsdk.googlepay.PurchaseUpdateReceiver;
import com.dalvoza.game980xsdk.net.ApiUrls;
import com.dalvoza.game980xsdk.net.RsaRequestHelper;
import com.dalvoza.game980xsdk.utils.Logger;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 谷歌支付管理
 */
public class GooglePayManager implements PurchaseUpdateReceiver.PurchaseUpdateListener {

    /**
     * 回调监听
     */
    private OnGooglePayListener listener;
    /**
     * 是否完成初始化
     */
    private boolean initialized = false;
    /**
     * 广播
     */
    private PurchaseUpdateReceiver purchaseReceiver;
    /**
     * 请求码
     */
    private static final int REQUEST_CODE = 10001;

    /**
     * Set by attach and used as the context for the server verification request.
     */
    private Context context;

    /**
     * 公钥
     */
    private String publicKey;
    /**
     * The inventory listener checks these ids in list order; null skips the check for unconsumed
     * products.
     */
    private List<String> productIds;

    /**
     * For the first listed product that has an unconsumed purchase, this verifies the signature
     * and consumes the purchase if the signature is valid. Either way the loop stops there, so at
     * most one purchase is handled per query. For example, with ids [a, b] and unconsumed
     * purchases for both, only a's is handled, and b's waits for the next query.
     */
    private BillingErrorMessages.QueryInventoryListener queryListener = new BillingErrorMessages.QueryInventoryListener() {
        @Override
        public void onQueryInventoryFinished(PurchaseResult result, Inventory inventory) {
            Logger.getInstance().debug("查询订单");
            if (billingHelper == null) return;

            // A failed query is only logged, and the listener is not told.
            if (result.isFailure()) {
                Logger.getInstance().debug("查询订单失败" + result);
                return;
            }

            Logger.getInstance().debug("查询订单成功");
            if (productIds == null) return;

            for (String productId : productIds) {
                Logger.getInstance().debug("根据商品id获取未消费商品。");
                Purchase purchase = inventory.getPurchase(productId);
                //如果有未消费物品
                if (purchase != null) {
                    Logger.getInstance().debug("订单有未消費的商品,消费它");
                    boolean verifiedDeveloperPayload = verifySignature(purchase);
                    if (verifiedDeveloperPayload) {
                        consumePurchase(purchase);
                        break;
                    }
                    break;
                }
            }

        }
    };


    /**
     * Called when consumption is complete (完成消费时回调)
     */
    private BillingErrorMessages.ConsumeFinishedListener consumeListener = new BillingErrorMessages.ConsumeFinishedListener() {
        // Every consume result is reported to the listener, success or failure, but only a
        // successful consume is sent to the server for verification.
        @Override
        public void onConsumeFinished(Purchase purchase, PurchaseResult result) {
            Logger.getInstance().debug("消费. Purchase: " + purchase + ", result: " + result);
            if (billingHelper == null) return;
            GooglePayResult googlePayResult = new GooglePayResult(result.getResponse(), result.getMessage());
            if (listener != null) {
                listener.onGooglePayListenerFinished(googlePayResult, purchase);
            }
            if (result.isSuccess()) {
                // 消费成功，到服务器验证
                Logger.getInstance().debug("消费成功，加点");
                verifyOnServer(purchase);
            } else {
                Logger.getInstance().debug("消费失败：" + result);
            }
        }
    };

    /**
     * 初始化谷歌支付
     *
     * @param activity
     * @param purchaseAfterSetup 初始化完成后是否直接购买
     * @param productId
     * @param extData            扩展信息
     * @param listener
     */
    private synchronized void initBilling(final Activity activity, final boolean purchaseAfterSetup, final String productId, final String extData, final OnGooglePayListener listener) {
        billingHelper.startSetup(new BillingErrorMessages.SetupFinishedListener() {
            @Override
            public void onIabSetupFinished(PurchaseResult result) {
                Logger.getInstance().debug("谷歌支付初始化");
                // Set even when setup failed, so purchase relies on isSetupDone to tell a failed
                // setup from a finished one.
                initialized = true;
                if (billingHelper == null) return;
                // Setup from attach only looks for unconsumed purchases; setup from pay goes on to
                // the purchase.
                if (!purchaseAfterSetup) {
                    if (!result.isSuccess()) {
                        Logger.getInstance().debug("谷歌支付初始化失败");
                        return;
                    }
                    Logger.getInstance().debug("谷歌支付初始化成功.查看订单");
                    //初始化成功，查看是否有未消费商品
                    try {
                        billingHelper.queryInventoryAsync(queryListener);
                    } catch (BillingErrorMessages.AsyncInProgressException e) {
                        Logger.getInstance().debug("查询库存时出错。另一个异步操作正在进行中。");
                    }
                } else {
                    if (!result.isSuccess()) {
                        Logger.getInstance().debug("谷歌支付初始化失败");
                        // On a failed setup during pay, the stored listener field is told, not the
                        // listener argument. The argument is stored only once purchase runs.
                        GooglePayResult googlePayResult = new GooglePayResult(BillingResponseCodes.ERROR_HELPER_INIT_FAILED);
                        if (GooglePayManager.this.listener != null) GooglePayManager.this.listener.onGooglePayListenerFinished(googlePayResult, null);
                        return;
                    }
                    // Runs inside the setup callback, so initialized is already true when purchase
                    // checks it.
                    purchase(activity, productId, extData, listener);
                }
                //注册google支付广播
                purchaseReceiver = new PurchaseUpdateReceiver(GooglePayManager.this);
                IntentFilter filter = new IntentFilter(PurchaseUpdateReceiver.ACTION_PURCHASES_UPDATED);
                activity.registerReceiver(purchaseReceiver, filter);
            }
        });
    }

    /*
    * 消费商品
    * */
    private synchronized void consumePurchase(Purchase purchase) {
        // If another async operation is running, the consume is dropped after logging. The
        // purchase then stays unconsumed until a later inventory query finds it.
        try {

            Logger.getInstance().debug("消费商品:" + purchase);
            billingHelper.consumeAsync(purchase, consumeListener);
        } catch (BillingErrorMessages.AsyncInProgressException e) {
            Logger.getInstance().debug("消费失败，其他异步操作还在进行");
        }
    }

    private BillingErrorMessages billingHelper;

    private static GooglePayManager instance;

    /**
     * 获取实例
     *
     * @return 实例
     */
    public static GooglePayManager getInstance() {
        // The first call creates the shared manager, and later calls return it.
        if (instance == null) {
            instance = new GooglePayManager();
        }
        return instance;
    }

    /**
     * 到服务器验证购买
     *
     * @param purchase
     */
    private void verifyOnServer(final Purchase purchase) {
        try {

            // Sends the purchase signature and its original JSON to the verify URL under these two
            // keys.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("signtureTemp", purchase.getSignature());
            jsonObject.put("signtureDataTemp", purchase.getOriginalJson());
            RsaRequestHelper.postSignedRequest(context, ApiUrls.GOOGLE_PAY_VERIFY_URL, jsonObject.toString(), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The response body is only logged. The listener was already told in the
                    // consume callback.
                    Logger.getInstance().debug("APP_GOOGLEPAY_VERIFY:" + response.body().string());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 验证签名
     *
     * @param purchase
     * @return 签名是否有效
     */
    private boolean verifySignature(final Purchase purchase) {
        // Returns PurchaseSecurity's check of the original JSON and signature against publicKey. A
        // false result stops both the purchase path and the inventory consume.
        Logger.getInstance().verbose("purchase:" + purchase);
        //验证谷歌签名

        boolean b = PurchaseSecurity.verify(publicKey, purchase.getOriginalJson(), purchase.getSignature());

        Logger.getInstance().verbose("verifyDeveloperPayload:" + b);
        return b;
    }

    /**
     * Called by the receiver registered in initBilling; it queries the inventory again so that
     * unconsumed items get consumed. If a query is already running, this only logs.
     */
    @Override
    public void onPurchasesUpdated() {
        Logger.getInstance().debug("Received broadcast notification. Querying inventory.");
        try {
            billingHelper.queryInventoryAsync(queryListener);
        } catch (BillingErrorMessages.AsyncInProgressException e) {
            Logger.getInstance().debug("查询库存时出错。另一个异步操作正在进行中。");
        }
    }

    /**
     * 支付
     * 先初始化，完成后开始购买
     *
     * @param activity
     * @param productId
     * @param extData
     * @param listener
     */
    public void pay(final Activity activity, final String productId, final String extData, final OnGooglePayListener listener) {
        //初始化后购买
        initBilling(activity, true, productId, extData, listener);
    }

    /*
    * 谷歌支付附加
    * */
    public void attach(Context context) {
        // The helper takes the public key only when it is first created, so setPublicKey must come
        // first. Later attach calls reuse the same helper but run setup again.
        this.context = context;
        if (billingHelper == null) {
            billingHelper = new BillingErrorMessages(context, publicKey);
            //设置谷歌支付不启用调试模式
            billingHelper.enableDebugLogging(false);
        }
        initGooglePay(context);
    }


    /**
     * 设置公钥
     *
     * @param publicKey
     */
    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    /**
     * 设置商品id集合
     *
     * @param productIds
     */
    public void setProductIds(List<String> productIds) {
        this.productIds = productIds;
    }

    /**
     * Must be forwarded from the host activity's onActivityResult so the purchase flow started
     * with REQUEST_CODE can finish. Returns false when no helper exists; otherwise returns the
     * helper's answer.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.getInstance().debug("onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (billingHelper == null) return false;
        return billingHelper.handleActivityResult(requestCode, resultCode, data);
    }


    /**
     * 购买
     * 开始购买流程。
     */
    public synchronized void purchase(Activity activity, String productId, String extData, OnGooglePayListener listener) {

        // A null listener keeps the previous one, so callbacks go to the last non-null listener
        // passed in.
        if (listener != null) this.listener = listener;
        // The checks run in order (no helper, setup not finished, setup failed, another operation
        // busy), and each one reports its own code to the listener and returns.
        if (billingHelper == null) {
            // Without a helper, this asks the controller to set up Google Pay but still fails this
            // attempt, so the caller has to try again.
            GameSDKController.initGooglePay(activity);
            GooglePayResult googlePayResult = new GooglePayResult(BillingResponseCodes.ERROR_HELPER_NULL);//没有谷歌APIKey，即没有初始化谷歌sdk
            if (this.listener != null) this.listener.onGooglePayListenerFinished(googlePayResult, null);
            return;
        }
        if (!initialized) {
            GooglePayResult googlePayResult = new GooglePayResult(BillingResponseCodes.ERROR_SDK_INITIALIZING);//尚未完成初始化
            if (this.listener != null) this.listener.onGooglePayListenerFinished(googlePayResult, null);
            return;
        }
        if (!billingHelper.isSetupDone()) {
            GooglePayResult googlePayResult = new GooglePayResult(BillingResponseCodes.ERROR_HELPER_INIT_FAILED);//设备不支持谷歌支付
            if (this.listener != null) this.listener.onGooglePayListenerFinished(googlePayResult, null);
            return;
        }
        if (billingHelper.isAsyncInProgress()) {
            //请稍等，购买商品中。
            GooglePayResult googlePayResult = new GooglePayResult(BillingResponseCodes.ERROR_ASYNC_IN_PROGRESS);
            if (this.listener != null) this.listener.onGooglePayListenerFinished(googlePayResult, null);
            return;
        }
        try {
            //开始购买流程。用户填写信息后，将回调（onActivityResult）传递结果
            billingHelper.launchPurchaseFlow(activity, productId, REQUEST_CODE, purchaseListener, extData);
        } catch (BillingErrorMessages.AsyncInProgressException e) {
            Logger.getInstance().debug("购买失败，其他异步操作还在进行");
            GooglePayResult googlePayResult = new GooglePayResult(BillingResponseCodes.ERROR_ASYNC_IN_PROGRESS);
            if (this.listener != null) this.listener.onGooglePayListenerFinished(googlePayResult, null);

        } catch (IllegalStateException e) {
            // An IllegalStateException from the helper is reported to the listener as a failed
            // setup.
            GooglePayResult googlePayResult = new GooglePayResult(BillingResponseCodes.ERROR_HELPER_INIT_FAILED);//设备不支持谷歌支付
            if (this.listener != null) this.listener.onGooglePayListenerFinished(googlePayResult, null);
            Logger.getInstance().debug("购买失败，谷歌支付未初始化或初始化失败");
            Logger.getInstance().error(e.getMessage());

        }
    }

    /**
     * 初始化谷歌支付
     */
    public void initGooglePay(Context context) {
        // The cast requires an Activity. The null product, extra data and listener are never read,
        // because purchaseAfterSetup is false.
        initBilling((Activity) context, false, null, null, null);
    }

    public List<String> getProductIds() {
        return productIds;
    }

    // 购买完成后
    private BillingErrorMessages.PurchaseFinishedListener purchaseListener = new BillingErrorMessages.PurchaseFinishedListener() {
        // On failure the listener gets the response code and message. On success nothing is
        // reported here; the listener hears only after the consume finishes. A purchase whose
        // signature fails is only logged, and the listener is not told.
        @Override
        public void onIabPurchaseFinished(PurchaseResult result, Purchase purchase) {
            Logger.getInstance().debug("购买: " + result + ", purchase: " + purchase);
            if (billingHelper == null) return;

            if (result.isFailure()) {
                Logger.getInstance().debug("购买失败:" + result);
                GooglePayResult googlePayResult = new GooglePayResult(result.getResponse(), result.getMessage());
                if (listener != null) listener.onGooglePayListenerFinished(googlePayResult, purchase);
                return;
            }
            if (!verifySignature(purchase)) {
                Logger.getInstance().debug("购买错误，认证失败:");
                return;
            }
            consumePurchase(purchase);
            Logger.getInstance().debug("购买成功.");
        }
    };
}
