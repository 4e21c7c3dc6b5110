/*
 * Stand-in for Google Play's billing service (a billing service is not rebuilt here): a plain
 * IInAppBillingService (in-app billing v3) that a test binds for Play's bind intent with
 * shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(BIND_INTENT, COMPONENT, play).
 * It answers unpaid: its buy screen closes as a player who cancels. Only a test's own call
 * (payNext, payNextWithWrongSignature) makes the next buy screen close paid. It holds the key pair
 * that signs its purchases; the game-server stand-in's goolepayinfo reply carries the public half, as
 * the real server carries the app's Play licence key.
 */
package standin;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps one open buy screen and the unconsumed purchases in memory per instance, and signs each
 * paid purchase with an RSA key pair made once per process and shared by all instances.
 */
public class PlayBilling extends IInAppBillingService.Stub {
    /** The intent an app binds Play's billing service with. */
    public static final Intent BIND_INTENT =
            new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
    public static final ComponentName COMPONENT =
            new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");

    // Play's response codes
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ITEM_NOT_OWNED = 8;

    private static KeyPair keyPair;

    private final Context context;
    private enum Next { UNPAID, PAID, WRONG_SIGNATURE }
    private Next next = Next.UNPAID;
    /** The purchase the open buy screen is for: {package, sku, developer payload}, or null. */
    private String[] buying;
    /** Purchases not yet consumed, by token: {data, signature}. */
    private final Map<String, String[]> owned = new LinkedHashMap<>();
    private int serial;

    public PlayBilling(Context context) {
        this.context = context;
    }

    static synchronized KeyPair keyPair() {
        if (keyPair == null) {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                keyPair = generator.generateKeyPair();
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
        return keyPair;
    }

    public static String publicKeyBase64() {
        return Base64.encodeToString(keyPair().getPublic().getEncoded(), Base64.NO_WRAP);
    }

    /** A test's own call: the player pays on the next buy screen. */
    public synchronized void payNext() {
        next = Next.PAID;
    }

    /** A test's own call: the next buy screen hands back a purchase whose signature does not match it. */
    public synchronized void payNextWithWrongSignature() {
        next = Next.WRONG_SIGNATURE;
    }

    /** Purchases Play holds for the app that it has not consumed yet. */
    public synchronized int ownedCount() {
        return owned.size();
    }

    @Override
    public synchronized int isBillingSupported(int apiVersion, String packageName, String type) {
        // Only in-app items are supported here; real Play also supports the "subs" type, which
        // this stub answers with BILLING_UNAVAILABLE.
        return apiVersion >= 3 && "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle bundle = new Bundle();
        if (isBillingSupported(apiVersion, packageName, type) != OK) {
            bundle.putInt("RESPONSE_CODE", BILLING_UNAVAILABLE);
            return bundle;
        }
        // Any sku is accepted, even one already owned and not yet consumed, where real Play
        // answers ITEM_ALREADY_OWNED (7) instead of giving a buy intent.
        buying = new String[]{packageName, sku, developerPayload};
        Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
                .putExtra("sku", sku);
        bundle.putInt("RESPONSE_CODE", OK);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    /**
     * What Play's buy screen hands back to the activity that started it when it closes: the player
     * cancels, unless a test's own call made this one paid.
     */
    public synchronized Instrumentation.ActivityResult closeBuyScreen() throws JSONException, GeneralSecurityException {
        String[] purchase = buying;
        Next outcome = next;
        buying = null;
        next = Next.UNPAID;
        if (purchase == null || outcome == Next.UNPAID) {
            return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED,
                    new Intent().putExtra("RESPONSE_CODE", USER_CANCELED));
        }
        serial++;
        String token = "play-token-" + serial;
        String data = new JSONObject().put("orderId", "GPA.0000-" + serial).put("packageName", purchase[0])
                .put("productId", purchase[1]).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                .put("developerPayload", purchase[2]).put("purchaseToken", token).toString();
        String signature = sign(outcome == Next.PAID ? data : data + " ");
        owned.put(token, new String[]{data, signature});
        return new Instrumentation.ActivityResult(Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", OK)
                .putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", signature));
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        // The type and continuation token are ignored: every unconsumed purchase comes back in a
        // single page, whatever its product type.
        for (String[] purchase : owned.values()) {
            try {
                skus.add(new JSONObject(purchase[0]).getString("productId"));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            data.add(purchase[0]);
            signatures.add(purchase[1]);
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", OK);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        bundle.putString("INAPP_CONTINUATION_TOKEN", null);
        return bundle;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        // The package name is ignored here.
        return owned.remove(purchaseToken) != null ? OK : ITEM_NOT_OWNED;
    }

    private static String sign(String data) throws GeneralSecurityException {
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keyPair().getPrivate());
        signer.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
    }
}
