/*
 * Robolectric test of Google Play payment as started from Unity. setUp clears the GooglePayManager
 * singleton and binds the PlayBilling test service for the billing intent. It then builds the
 * Unity activity, initialises A980xSDK and runs initGooglePay, waiting until a
 * PurchaseUpdateReceiver is registered. Each test then calls buy, which starts a purchase through
 * APaymentUnity.googlePay and answers Play's buy screen through PlayBilling. The answer is fed
 * back through the activity's onActivityResult, and the test reads the JSON result that reaches
 * UnityPlayer. Pay-success and pay-failure codes, consumption and the server verify request are
 * then checked.
 */
package com.dalvoza.game980xsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Instrumentation;

import com.dalvoza.android.helper.APaymentUnity;
import com.dalvoza.game980xsdk.controller.GameSDKController;
import com.dalvoza.game980xsdk.googlepay.PurchaseUpdateReceiver;
import com.dalvoza.game980xsdk.pay.GooglePayManager;
import com.dalvoza.game980xsdk.utils.ResourceUtil;
import com.norrovia.a980x.A980xSDK;
import com.norrovia.plugin.NorroviaDefine;
import com.norrovia.plugin.NorroviaMainActivity;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.GameServer;
import standin.PlayBilling;
import testsupport.Host;

/**
 * G17 Google Play pay through Unity (U9 googlePay): the key and products from goolepayinfo, the order,
 * Play's buy screen (the Play billing stand-in), the result back through the Unity activity's
 * onActivityResult (A980xSDK hands it on), consume and server verify.
 */
@RunWith(RobolectricTestRunner.class)
public class GooglePayTest {
    /**
     * %s is filled with the order id, so buy("2") sends out_trade_no "G-2", which later returns as
     * the purchase's developerPayload.
     */
    private static final String COIN_JSON = "{\"bundle\":\"coins_100\",\"out_trade_no\":\"G-%s\",\"total_amount\":\"0.99\"}";

    private NorroviaMainActivity activity;
    private A980xSDK sdk;
    private PlayBilling play;

    @Before
    public void setUp() throws Exception {
        GameServer.start();
        // a new process: no billing helper yet
        Field instance = GooglePayManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static field makes GooglePayManager build a fresh helper, so state from an
        // earlier test does not carry over.
        instance.set(null, null);

        Application application = RuntimeEnvironment.getApplication();
        play = new PlayBilling(application);
        // Binding the billing intent now resolves to this PlayBilling object, which decides how
        // each purchase is answered.
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(PlayBilling.BIND_INTENT, PlayBilling.COMPONENT, play);

        activity = Robolectric.buildActivity(NorroviaMainActivity.class).setup().get();
        NorroviaDefine.UnityMainActivity = activity;
        UnityPlayer.clearMessages();
        sdk = new A980xSDK();
        sdk.BindGameObject("A980xSDK");
        sdk.init("OnInit");
        // what a login does: fetch the Play key and products, set up billing
        GameSDKController.initGooglePay(activity);
        // Buying before the receiver exists would run against billing that is not yet set up, so
        // the test waits for it.
        Host.await(() -> shadowOf(application).getRegisteredReceivers().stream()
                .anyMatch(r -> r.broadcastReceiver instanceof PurchaseUpdateReceiver));
        // Messages from init and billing setup are cleared so buy reads only the pay result as
        // message 0.
        UnityPlayer.clearMessages();
    }

    @After
    public void tearDown() {
        // Removes this test's sdk from NorroviaMainActivity's listeners, so the next test's
        // activity results reach only its own instance.
        NorroviaMainActivity.RemoveListener(sdk);
    }

    @Test
    public void unpaidByDefaultAnswers1005() throws Exception {
        // Without payNext, PlayBilling answers the buy screen as cancelled, which the SDK reports
        // as 1005.
        JSONObject result = buy("1");
        assertEquals(1005, result.getInt("ret"));
        assertEquals(activity.getString(ResourceUtil.getStringId("game_sdk_pay_fail")), result.getString("msg"));
        assertTrue(result.getString("data").contains("User Canceled"));
    }

    @Test
    public void paidAnswers1004WithThePurchaseConsumedAndVerified() throws Exception {
        // The product list comes from what the test server returns, and it must contain coins_100
        // for the purchase to use it.
        assertEquals(List.of("coins_100"), GooglePayManager.getInstance().getProductIds());
        play.payNext();
        JSONObject result = buy("2");
        assertEquals(1004, result.getInt("ret"));
        assertEquals(activity.getString(ResourceUtil.getStringId("game_sdk_pay_success")), result.getString("msg"));
        JSONObject purchase = new JSONObject(result.getString("data"));
        assertEquals("coins_100", purchase.getString("productId"));
        assertEquals("G-2", purchase.getString("developerPayload"));
        // Zero owned items shows the purchase was consumed after payment.
        assertEquals(0, play.ownedCount());
        // The most recent server request must be the verify call, which follows the consume.
        Host.await(() -> GameServer.requests.get(GameServer.requests.size() - 1).startsWith("v1/pay/googlepayverify?"));
    }

    @Test
    public void purchaseWithAWrongSignatureIsNotPaid() throws Exception {
        play.payNextWithWrongSignature();
        JSONObject result = buy("3");
        assertEquals(1005, result.getInt("ret"));
        // A purchase whose signature fails stays owned and unconsumed, and no verify request is
        // made.
        assertEquals(1, play.ownedCount());
        // The newest request must not be the verify call.
        assertFalse(GameServer.requests.get(GameServer.requests.size() - 1).startsWith("v1/pay/googlepayverify"));
    }

    /** Unity buys; Play's buy screen opens for request 10001 and its answer comes back to the Unity activity. */
    private JSONObject buy(String order) throws Exception {
        // "Shop" is the Unity game object that the result message is addressed to.
        APaymentUnity.googlePay(activity, String.format(COIN_JSON, order), "Shop");
        Host.await(() -> shadowOf(activity).getLastIntentSenderRequest() != null);
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        // 10001 is the request code the buy screen is launched with, and the result must come back
        // under it.
        assertEquals(10001, request.requestCode);

        Instrumentation.ActivityResult answer = play.closeBuyScreen();
        // The buy screen's answer is delivered through the Unity activity, which A980xSDK hands on
        // to the billing code.
        shadowOf(activity).callOnActivityResult(request.requestCode, answer.getResultCode(), answer.getResultData());
        Host.await(() -> !UnityPlayer.getMessages().isEmpty());
        String[] message = UnityPlayer.getMessages().get(0);
        assertEquals("Shop", message[0]);
        assertEquals(APaymentUnity.PAY_RESULT, message[1]);
        // The message parts are the game object, then the PAY_RESULT method, then the result JSON,
        // which this method parses and returns.
        return new JSONObject(message[2]);
    }
}
