/*
 * Runs Unity's pay call end to end for both pay partners. start() resets YlGame, sets
 * SdkConfig.partnerMark, inits the SDK, waits for the pay-config answer to set
 * YlGame.payPartnerMark, and registers a new account. Each test then calls sdk.pay and drives the
 * pay grid of the YlGameActivity that opens. The index partner loads GameServer's pay page in a
 * WebView and learns the result when the player returns from the app that page started. The sicpay
 * partner shows weixin as a QR code it polls for, and alipay in a page whose close button calls
 * the "java" bridge.
 */
package com.game.ylsdklibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import app.base.sdk.config.SdkConfig;
import app.webview.PayJsBridge;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.norrovia.hogwarts.R;
import com.norrovia.plugin.NorroviaDefine;
import com.norrovia.plugin.NorroviaMainActivity;
import com.norrovia.ylgame.YlGameSDK;
import com.unity3d.player.UnityPlayer;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.GameServer;
import testsupport.Host;

/** Y10 and U7 for pay: Unity's YlGameSDK.pay through IndexChannel or SicpayChannel to onPayFinished. */
@RunWith(RobolectricTestRunner.class)
public class YlPayTest {
    /**
     * Package-level statics shared by start, reset and the tests; start must run first in every
     * test.
     */
    static NorroviaMainActivity unity;
    static YlGameSDK sdk;
    /**
     * The partner mark from the game's own config. start reads it after loadConfig, and reset puts
     * it back.
     */
    private static String configuredPartnerMark;

    /** Unity starts the game, inits the SDK (the server names the pay partner) and the player registers. */
    static void start(String partnerMark) throws Exception {
        GameServer.start();
        unity = Robolectric.buildActivity(NorroviaMainActivity.class).setup().get();
        NorroviaDefine.UnityMainActivity = unity;
        UnityPlayer.clearMessages();
        YlGame.onDestroy();
        // Loaded before SdkConfig.partnerMark is read, so the saved value is the configured one,
        // not an earlier test's override.
        YlGame.loadConfig(unity);
        configuredPartnerMark = SdkConfig.partnerMark;
        SdkConfig.partnerMark = partnerMark; // as the game's yl_setting.json would name it
        YlGame.payPartnerMark = null; // until the server's pay config comes
        sdk = new YlGameSDK();
        sdk.BindGameObject("YlGameSDK");
        sdk.init("OnInit", "10000", "yl-key");
        Host.launchNext(unity);
        // The test can go on only once the server's pay config names the same partner as start was
        // given.
        Host.await(() -> partnerMark.equals(YlGame.payPartnerMark));
        sdk.login("OnLogin");
        YlGameActivity login = Host.launchNext(unity);
        login.findViewById(R.id.btn_view_reg).performClick();
        // nanoTime modulo 10^9 gives a name such as "pay123456789", up to nine digits long, so
        // each start is unlikely to reuse an account.
        String user = "pay" + System.nanoTime() % 1000000000L;
        ((TextView) login.findViewById(R.id.et_username)).setText(user);
        ((TextView) login.findViewById(R.id.et_password)).setText("secret1");
        ((TextView) login.findViewById(R.id.et_confirm_password)).setText("secret1");
        login.findViewById(R.id.btn_reg).performClick();
        // Registration logs the player in and closes the screen; the clear then drops the OnInit
        // and OnLogin answers.
        Host.await(login::isFinishing);
        UnityPlayer.clearMessages();
    }

    /** Leaves the next test the game's own settings and no session. */
    @After
    public void end() {
        // Runs even when a test fails, so the partner override and the session never leak into the
        // next test.
        reset();
    }

    static void reset() {
        SdkConfig.partnerMark = configuredPartnerMark;
        YlGame.onDestroy();
    }

    private YlGameActivity pay(String amount, String orderNo, String roleId) {
        // The amount is in hundredths: "600" is shown as 6.0 on the grid.
        sdk.pay("OnPay", YlGame.username, amount, orderNo, "60 coins", roleId, "Hero", "s1", "extra");
        return Host.launchNext(unity);
    }

    /**
     * Builds each grid item's view from the adapter and clicks the one whose tv_value text
     * matches, using the position as the id. It throws AssertionError if no item matches.
     */
    private static void tap(Activity activity, int gridId, String text) {
        GridView grid = activity.findViewById(gridId);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            if (((TextView) item.findViewById(R.id.tv_value)).getText().toString().equals(text)) {
                grid.performItemClick(item, i, i);
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    static String get(String url) throws Exception {
        // Reads the whole body as UTF-8 outside the WebView. The tests use it to load pay pages
        // and to follow their links as the player would.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The href of the stand-in pay page's link with this id. */
    private static String link(String page, String id) {
        // Needs id before href in the same tag, exactly as written.
        Matcher m = Pattern.compile("id=\"" + id + "\" href=\"([^\"]+)\"").matcher(page);
        assertTrue(m.find());
        return m.group(1);
    }

    /**
     * Searches from the newest message and returns the latest payload for the method, or null.
     * Host.await polls it until the answer comes.
     */
    static String unityGot(String method) {
        List<String[]> messages = UnityPlayer.getMessages();
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i)[1].equals(method)) {
                return messages.get(i)[2];
            }
        }
        return null;
    }

    private static String string(Activity activity, int id) {
        return activity.getString(id);
    }

    @Test
    public void indexPayWeixinOpensThePayPageAndThePaidResultReachesUnity() throws Exception {
        start("index");
        YlGameActivity payActivity = pay("600", "order-1", "role-1");
        GridView grid = payActivity.findViewById(R.id.group_pay);
        // The index partner offers two methods here; sicpay offers three.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("订单金额：6.0 元", ((TextView) payActivity.findViewById(R.id.tv_amount_detail)).getText().toString());
        assertEquals(YlGame.username, ((TextView) payActivity.findViewById(R.id.tv_username)).getText().toString());

        // Choosing weixin creates the order and loads the pay page into the wv WebView, with
        // trade_no set to YlGame.tradeNo.
        tap(payActivity, R.id.group_pay, string(payActivity, R.string.ylstr_weixin));
        Host.await(() -> payActivity.findViewById(R.id.wv) != null);
        WebView wv = payActivity.findViewById(R.id.wv);
        String payUrl = shadowOf(wv).getLastLoadedUrl();
        assertTrue(payUrl, payUrl.contains("trade_no=" + YlGame.tradeNo));
        // The weixin page is loaded with SdkConfig.wxReferer as Referer; the alipay page gets no
        // extra headers.
        assertEquals(SdkConfig.wxReferer, shadowOf(wv).getLastAdditionalHttpHeaders().get("Referer"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // the page opens weixin, the player pays there and comes back
        String page = get(payUrl);
        // The WebViewClient handles the app link itself and starts a weixin-scheme intent for a
        // result.
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, link(page, "app")));
        Intent weixin = shadowOf(payActivity).getNextStartedActivityForResult().intent;
        assertEquals("weixin", weixin.getData().getScheme());
        get(link(page, "pay"));
        // Returning from weixin opens the pay result page; tapping success then sends Unity the
        // paid result with trade_no.
        shadowOf(payActivity).receiveResult(weixin, Activity.RESULT_OK, null);

        assertEquals(string(payActivity, R.string.ylstr_ui_pay_result_title), ((TextView) payActivity.findViewById(R.id.tv_pay_result_title)).getText().toString());
        payActivity.findViewById(R.id.tv_pay_result_success).performClick();
        assertTrue(payActivity.isFinishing());
        Host.await(() -> unityGot("OnPay") != null);
        assertEquals("{\"isSuccess\":true,\"errorMessage\":\"支付成功\",\"trade_no\":\"" + YlGame.tradeNo + "\"}", unityGot("OnPay"));
    }

    @Test
    public void indexPayOrderAndStatusFailuresReachUnity() throws Exception {
        start("index");
        YlGameActivity payActivity = pay("600", "order-2", "role-1");
        // If creating the order fails, Unity gets isSuccess false with the server's message, the
        // toast shows ylstr_pay_order_failure, and the dialog closes.
        GameServer.replyNext("yl/pay/order", "{\"success\":false,\"message\":\"order closed\"}");
        tap(payActivity, R.id.group_pay, string(payActivity, R.string.ylstr_alipay));
        Host.await(() -> unityGot("OnPay") != null);
        assertEquals("{\"isSuccess\":false,\"errorMessage\":\"order closed\"}", unityGot("OnPay"));
        assertEquals(string(payActivity, R.string.ylstr_pay_order_failure), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // again: alipay opens, the player comes back without paying, the status reply fails
        UnityPlayer.clearMessages();
        tap(payActivity, R.id.group_pay, string(payActivity, R.string.ylstr_alipay));
        Host.await(() -> payActivity.findViewById(R.id.wv) != null);
        WebView wv = payActivity.findViewById(R.id.wv);
        String page = get(shadowOf(wv).getLastLoadedUrl());
        assertNull(shadowOf(wv).getLastAdditionalHttpHeaders());
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, link(page, "app")));
        Intent alipay = shadowOf(payActivity).getNextStartedActivityForResult().intent;
        assertEquals("alipays", alipay.getData().getScheme());
        // Coming back canceled also opens the result page, here titled ylstr_pay_complete.
        shadowOf(payActivity).receiveResult(alipay, Activity.RESULT_CANCELED, null);
        assertEquals(string(payActivity, R.string.ylstr_pay_complete), ((TextView) payActivity.findViewById(R.id.tv_pay_result_title)).getText().toString());
        // If the status check fails, tapping the failure button sends Unity a fixed failure text,
        // not the server's message.
        GameServer.replyNext("yl/pay/pay_status", "{\"success\":false,\"message\":\"no such trade\"}");
        payActivity.findViewById(R.id.tv_pay_result_failure).performClick();
        Host.await(() -> unityGot("OnPay") != null);
        assertEquals("{\"isSuccess\":false,\"errorMessage\":\"支付失败\"}", unityGot("OnPay"));
    }

    @Test
    public void payChecksTheOrderAndTheGridCanBeLeft() throws Exception {
        start("index");
        // Each row breaks one field: an empty name, an amount that is not a whole number of
        // hundredths, an empty order number, an empty role id. The last column is the expected
        // toast.
        String[][] bad = {{"", "600", "order-3", "role-1", "账号不能为空"}, {"p", "6.5", "order-3", "role-1", "金额须为整数（单位：分）"},
                {"p", "600", "", "role-1", "订单号和订单名不能为空"}, {"p", "600", "order-3", "", "角色ID和区服ID不能为空"}};
        for (String[] b : bad) {
            sdk.pay("OnPay", b[0], b[1], b[2], "60 coins", b[3], "Hero", "s1", "extra");
            assertEquals(b[4], ShadowToast.getTextOfLatestToast());
            // The checks run before any screen starts, and Unity gets nothing.
            assertNull(shadowOf(unity).peekNextStartedActivity());
        }
        assertTrue(UnityPlayer.getMessages().isEmpty());

        // Back on the pay grid cancels; so does the close button
        YlGameActivity payActivity = pay("600", "order-3", "role-1");
        // Both down and up are sent, the way a real Back press arrives.
        payActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        payActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(payActivity.isFinishing());
        assertEquals("{\"isSuccess\":false,\"errorMessage\":\"已取消支付\"}", unityGot("OnPay"));
        UnityPlayer.clearMessages();
        payActivity = pay("600", "order-3", "role-1");
        payActivity.findViewById(R.id.img_btn_close).performClick();
        assertTrue(payActivity.isFinishing());
        assertEquals("{\"isSuccess\":false,\"errorMessage\":\"已取消支付\"}", unityGot("OnPay"));
    }

    @Test
    public void sicpayWeixinShowsTheQrCodeAndPollsUntilPaid() throws Exception {
        start("sicpay");
        YlGameActivity payActivity = pay("600", "order-4", "role-1");
        GridView grid = payActivity.findViewById(R.id.group_pay);
        assertEquals(3, grid.getAdapter().getCount());
        // The index of the last status request so far; later polls are told apart from earlier
        // ones by a higher index.
        int polls = GameServer.requests.lastIndexOf("yl/pay/pay_status");
        tap(payActivity, R.id.group_pay, string(payActivity, R.string.ylstr_weixin));
        Host.await(() -> payActivity.findViewById(R.id.iv_qrcode) != null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // the QR code holds the pay page, which the player scans with weixin
        Bitmap qr = ((BitmapDrawable) ((ImageView) payActivity.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap();
        // Copies the QR bitmap into an ARGB array for ZXing's RGBLuminanceSource, which reads the
        // pay page URL from it.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String payUrl = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        assertTrue(payUrl, payUrl.contains("trade_no=" + YlGame.tradeNo));

        // At least one poll must come back unpaid before the player pays.
        Host.await(() -> GameServer.requests.lastIndexOf("yl/pay/pay_status") > polls); // the first poll: not paid yet
        get(link(get(payUrl), "pay"));
        // Advances the main looper's clock by five seconds so the next scheduled poll runs and
        // finds the trade paid.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Host.await(() -> unityGot("OnPay") != null);
        assertEquals("{\"isSuccess\":true,\"errorMessage\":\"支付成功\",\"trade_no\":\"" + YlGame.tradeNo + "\"}", unityGot("OnPay"));
        // A paid poll hides the QR code and shows the success text; tv_close then finishes the
        // screen.
        assertEquals(View.VISIBLE, payActivity.findViewById(R.id.tv_pay_success).getVisibility());
        assertEquals(View.GONE, payActivity.findViewById(R.id.iv_qrcode).getVisibility());
        payActivity.findViewById(R.id.tv_close).performClick();
        assertTrue(payActivity.isFinishing());
    }

    @Test
    public void sicpayAlipayPaysInThePageAndItsCloseButtonAnswersUnity() throws Exception {
        start("sicpay");
        YlGameActivity payActivity = pay("600", "order-5", "role-1");
        // For sicpay, orders go to yl/platform/order. A refusal only shows a toast and sends
        // nothing to Unity.
        GameServer.replyNext("yl/platform/order", "{\"success\":false,\"message\":\"order closed\"}");
        tap(payActivity, R.id.group_pay, string(payActivity, R.string.ylstr_alipay));
        Host.await(() -> string(payActivity, R.string.ylstr_pay_order_failure).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(UnityPlayer.getMessages().isEmpty());

        tap(payActivity, R.id.group_pay, string(payActivity, R.string.ylstr_alipay));
        Host.await(() -> payActivity.findViewById(R.id.wv) != null);
        WebView wv = payActivity.findViewById(R.id.wv);
        String page = get(shadowOf(wv).getLastLoadedUrl());
        // The sicpay pay link is not taken over: the WebView loads it itself.
        assertFalse(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, link(page, "pay")));
        get(link(page, "pay"));
        assertTrue(page.contains("onclick=\"java.sicpayClickClose()\""));
        ((PayJsBridge) shadowOf(wv).getJavascriptInterface("java")).sicpayClickClose();
        // The bridge's close call finishes the screen and sends Unity the paid result with
        // trade_no.
        assertTrue(payActivity.isFinishing());
        assertEquals("{\"isSuccess\":true,\"errorMessage\":\"支付成功\",\"trade_no\":\"" + YlGame.tradeNo + "\"}", unityGot("OnPay"));

        // a game that calls YlGame.pay with its own order extension data: the order carries it
        YlGame.pay(unity, new HashMap<>(Map.of("username", YlGame.username, "order_amount", "600", "order_no", "order-6",
                "order_name", "60 coins", "role_id", "role-1", "server_id", "s1", "order_extend", "game-data")));
        YlGameActivity own = Host.launchNext(unity);
        tap(own, R.id.group_pay, string(own, R.string.ylstr_alipay));
        Host.await(() -> own.findViewById(R.id.wv) != null);
        // GameServer.forms holds the form of the latest order request; its order_extend is the
        // value the game gave.
        assertEquals("game-data", GameServer.forms.get("yl/platform/order").get("order_extend"));
    }
}
