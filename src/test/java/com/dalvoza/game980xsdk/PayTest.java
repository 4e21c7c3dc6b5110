/*
 * Drives the SDK's web pay, pay-state check and role sync on Robolectric against a local
 * GameServer. Calls start either from the Unity-facing A980xSDK object or from the static
 * APaymentUnity entry points. Each test triggers a call, then waits through Host.await for a
 * WapPayActivity start or a UnityPlayer message, and reads the JSON in element 2 of that message.
 * Robolectric's WebView runs no HTML, so the pay tests fetch the served pay page themselves, take
 * its pay link and hand it to the page's WebViewClient. setUp must keep its order (server, game
 * activity, UnityMainActivity, cleared messages, SDK bind and init, APaymentUnity.init), and
 * tearDown unregisters the SDK so it does not carry into later tests.
 */
package com.dalvoza.game980xsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalvoza.android.helper.APaymentUnity;
import com.dalvoza.game980xsdk.bean.UserInfo;
import com.dalvoza.game980xsdk.callback.PayResultListener;
import com.dalvoza.game980xsdk.common.GamePrefs;
import com.dalvoza.game980xsdk.ui.AlipayWebActivity;
import com.dalvoza.game980xsdk.ui.WapPayActivity;
import com.dalvoza.game980xsdk.utils.ResourceUtil;
import com.google.gson.Gson;
import com.norrovia.a980x.A980xSDK;
import com.norrovia.plugin.NorroviaDefine;
import com.norrovia.plugin.NorroviaMainActivity;
import com.unity3d.player.UnityPlayer;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.GameServer;
import testsupport.Host;

/** G15 web pay, G16 checkPay and sync, through Unity's A980xSDK (U8) and APaymentUnity (U9). */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * The game's main activity, built fresh for each test; pay pages are started from it and found
     * through its shadow.
     */
    private NorroviaMainActivity activity;
    private A980xSDK sdk;

    @Before
    public void setUp() throws Exception {
        GameServer.start();
        activity = Robolectric.buildActivity(NorroviaMainActivity.class).setup().get();
        // Points the shared static at this test's activity before any SDK call is made.
        NorroviaDefine.UnityMainActivity = activity;
        // Drops earlier messages so that lastMessage and awaitMessage see only this test's
        // answers.
        UnityPlayer.clearMessages();
        sdk = new A980xSDK();
        sdk.BindGameObject("A980xSDK");
        sdk.init("OnInit");
        APaymentUnity.init(activity);
    }

    @After
    public void tearDown() {
        // NorroviaMainActivity keeps listeners in static state, so each test's SDK is removed
        // here.
        NorroviaMainActivity.RemoveListener(sdk);
    }

    @Test
    public void unityPayEndsInOnPayFinishedWithTheReceipt() throws Exception {
        // Index of the first request this test makes, so the unified order can be checked as
        // exactly the next request even when the list already holds earlier ones.
        int asked = GameServer.requests.size();
        // The first argument names the Unity callback; the answer is looked up by the method name
        // "OnPay".
        sdk.pay("OnPay", "100 coins", "coins", "1.00", "r1", "Hero", "s1", "coins_100", "G-1", "x");
        WapPayActivity page = awaitPayPage();
        assertTrue(GameServer.requests.get(asked).startsWith("v1/pay/unifiedorder?"));

        // The page is fetched over HTTP and its pay link read from the HTML; passing that link to
        // shouldOverrideUrlLoading stands for the player tapping it.
        String link = payLink(shadowOf(webView(page)).getLastLoadedUrl());
        // True means the client handled the link itself instead of letting the WebView load it.
        assertTrue(client(page).shouldOverrideUrlLoading(webView(page), link));

        // Element 2 of a message is its JSON payload, and the receipt inside that payload is
        // itself a JSON string.
        JSONObject result = new JSONObject(lastMessage("OnPay")[2]);
        assertTrue(result.getBoolean("isSuccess"));
        JSONObject receipt = new JSONObject(result.getString("receipt"));
        assertEquals(1004, receipt.getInt("ret"));
        // The receipt's data is everything after the link's first '?', e.g.
        // "out_trade_no=A-7&total_amount=600" for the page used in the third test.
        assertEquals(link.substring(link.indexOf('?') + 1), receipt.getString("data"));
        assertEquals(string("game_sdk_pay_success"), receipt.getString("msg"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void aPaymentUnityPayLeftUnpaidAnswersPayFail() throws Exception {
        // Here coin_json is real JSON with subject, amount and trade number; orderChecks covers
        // coin_json that is not JSON.
        APaymentUnity.pay(activity, "{\"subject\":\"100 coins\",\"total_amount\":\"1.00\",\"out_trade_no\":\"G-2\"}", "Shop");
        WapPayActivity page = awaitPayPage();
        // Backing out without following the pay link is the unpaid case, answered with ret 1005.
        page.onBackPressed();

        JSONObject result = new JSONObject(lastMessage(APaymentUnity.PAY_RESULT)[2]);
        assertEquals(1005, result.getInt("ret"));
        assertEquals(string("game_sdk_pay_fail"), result.getString("msg"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void alipayWebActivityShowsItsOwnPageAndReportsThePayment() throws Exception {
        // The same served pay page, but passed to the activity as HTML through the web_str extra
        // instead of as a URL.
        String html = fetch(GameServer.BASE + "pay/page?out_trade_no=A-7&total_amount=600");
        // A one-element array lets the anonymous listener store the answer that the test reads
        // afterwards.
        String[] answer = new String[1];
        AlipayWebActivity.setPayResultListener(new PayResultListener() {
            @Override
            public void onSuccess(String data) {
                answer[0] = data;
            }

            @Override
            public void onFailed(String data) {
                // The prefix makes a failure a non-JSON string, so the JSONObject parse below
                // throws.
                answer[0] = "failed " + data;
            }
        });
        AlipayWebActivity page = Robolectric.buildActivity(AlipayWebActivity.class,
                new Intent(activity, AlipayWebActivity.class).putExtra("web_str", html)).setup().get();
        // Confirms that the page loaded the HTML it was given, not some URL.
        assertEquals(html, shadowOf(webView(page)).getLastLoadDataWithBaseURL().data);

        assertTrue(client(page).shouldOverrideUrlLoading(webView(page), payLinkIn(html)));
        JSONObject receipt = new JSONObject(answer[0]);
        assertEquals(1004, receipt.getInt("ret"));
        assertEquals("out_trade_no=A-7&total_amount=600", receipt.getString("data"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void checkPayAnswers1006OrWhenRetIsNot200_1007() throws Exception {
        // GameServer's default reply reports a paid state; it maps to ret 1006, with the server's
        // data object passed through.
        APaymentUnity.checkPay(activity, "Shop");
        JSONObject paid = new JSONObject(awaitMessage(APaymentUnity.CHECK_PAY_RESULT)[2]);
        assertEquals(1006, paid.getInt("ret"));
        assertEquals(1, paid.getJSONObject("data").getInt("state"));

        // Cleared so that awaitMessage waits for the second answer instead of returning the first
        // one.
        UnityPlayer.clearMessages();
        // replyNext changes only the next reply on this path; a ret other than 200 gives 1007 with
        // the server's data string.
        GameServer.replyNext("v1/game/get-game-pay-state", "{\"ret\":403,\"msg\":\"no such game\",\"data\":\"\"}");
        APaymentUnity.checkPay(activity, "Shop");
        JSONObject failed = new JSONObject(awaitMessage(APaymentUnity.CHECK_PAY_RESULT)[2]);
        assertEquals(1007, failed.getInt("ret"));
        assertEquals("", failed.getString("data"));
    }

    @Test
    public void syncAnswers1008AndOnAServerFailure1009() throws Exception {
        UserInfo user = new Gson().fromJson("{\"id\":10001,\"username\":\"player10001\"}", UserInfo.class);
        GamePrefs.saveUserInfo(user); // what a login leaves behind
        // After the callback name come the role fields; role id "r1" is read back from GamePrefs
        // below.
        sdk.syncUserData("OnSync", "r1", "Hero", "12", "s1", "Server 1", "3", "Guild", "red", "");
        assertTrue(new JSONObject(awaitMessage("OnSync")[2]).getBoolean("isSuccess"));
        assertEquals("r1", GamePrefs.getRoleId());

        // Sync through APaymentUnity takes its role fields as JSON; the answer's data holds the
        // server reply as a JSON string, whose own ret is 200.
        APaymentUnity.sync(activity, "{\"role_id\":\"r2\",\"role_level\":\"13\"}", "Shop");
        JSONObject synced = new JSONObject(awaitMessage(APaymentUnity.SYNC_RESULT)[2]);
        assertEquals(1008, synced.getInt("ret"));
        assertEquals(200, new JSONObject(synced.getString("data")).getInt("ret"));

        UnityPlayer.clearMessages();
        // failNext makes the next request on this path fail on the way, and the SDK answers 1009.
        GameServer.failNext("v1/game-role/sync-info");
        APaymentUnity.sync(activity, "{\"role_id\":\"r2\",\"role_level\":\"14\"}", "Shop");
        assertEquals(1009, new JSONObject(awaitMessage(APaymentUnity.SYNC_RESULT)[2]).getInt("ret"));
    }

    @Test
    public void orderChecks() throws Exception {
        // coin_json that is not JSON: no order, and no loading dialog left over the game
        int asked = GameServer.requests.size();
        // Neither call may reach the server: the request count checked below stays where it was.
        APaymentUnity.pay(activity, "coins_100", "Shop");
        APaymentUnity.googlePay(activity, "coins_100", "Shop");
        Host.await(() -> true);
        assertEquals(asked, GameServer.requests.size());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Either no dialog was ever shown, or the one that was shown has been dismissed.
        assertTrue(dialog == null || !dialog.isShowing());

        // an order reply whose ret is not 200 shows its msg and opens no pay page
        GameServer.replyNext("v1/pay/unifiedorder", "{\"ret\":422,\"msg\":\"amount too small\"}");
        APaymentUnity.pay(activity, "{\"total_amount\":\"0.01\"}", "Shop");
        // The toast shows the server's msg exactly as it was sent.
        Host.await(() -> "amount too small".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // No pay page was started from the game activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    // ---- helpers ----

    private WapPayActivity awaitPayPage() {
        // Peeks without taking the start, so that Host.launchNext can take that same intent.
        Host.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        WapPayActivity page = Host.launchNext(activity);
        // The page must load exactly the web_url it was started with.
        assertEquals(page.getIntent().getStringExtra("web_url"), shadowOf(webView(page)).getLastLoadedUrl());
        return page;
    }

    private static WebView webView(android.app.Activity page) {
        return page.findViewById(ResourceUtil.getId("webview"));
    }

    private static WebViewClient client(android.app.Activity page) {
        // The client the page installed, read back through the shadow so that its URL handling can
        // be called directly.
        return shadowOf(webView(page)).getWebViewClient();
    }

    private String string(String name) {
        return activity.getString(ResourceUtil.getStringId(name));
    }

    /** The pay link of the page at this address, as the WebView would load it. */
    private static String payLink(String pageUrl) throws Exception {
        return payLinkIn(fetch(pageUrl));
    }

    private static String payLinkIn(String html) {
        // Takes the href of the anchor with id "pay"; the markup must match exactly, and a missing
        // link fails with the whole HTML as the message.
        Matcher m = Pattern.compile("<a id=\"pay\" href=\"([^\"]+)\"").matcher(html);
        assertTrue(html, m.find());
        return m.group(1);
    }

    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, StandardCharsets.UTF_8.name())) {
            // The \\A delimiter makes next() return the whole stream as one token; an empty body
            // throws NoSuchElementException.
            return s.useDelimiter("\\A").next();
        }
    }

    private static String[] awaitMessage(String method) {
        // The search runs once per poll and once more for the result, which is the newest match.
        Host.await(() -> lastMessageOrNull(method) != null);
        return lastMessageOrNull(method);
    }

    private static String[] lastMessage(String method) {
        String[] message = lastMessageOrNull(method);
        assertTrue("no message " + method, message != null);
        return message;
    }

    private static String[] lastMessageOrNull(String method) {
        List<String[]> messages = UnityPlayer.getMessages();
        // Searches from the end so that the newest message for the method wins when several have
        // arrived.
        for (int i = messages.size() - 1; i >= 0; i--) {
            // Element 1 of each message is the method it was sent to.
            if (messages.get(i)[1].equals(method)) {
                return messages.get(i);
            }
        }
        return null;
    }
}
