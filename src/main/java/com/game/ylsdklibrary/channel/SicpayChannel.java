/*
 * Runs this channel's payment screen inside the caller's Activity. pay() checks the login state,
 * fills a grid with the methods that YlGame.payPlatform enables and shows the order amount. A tap
 * on a method shows a loading dialog, and createPayOrder() posts the order through
 * PlatformChannel. On success, weixin gets a QR code page that PayStatusPoller queries every five
 * seconds until pay_status is "1", and the other methods load the returned pay_url in a WebView.
 * Shared state lives in YlGame (login, order params, trade number) and in this object's view
 * fields, which later steps reuse.
 */
package com.game.ylsdklibrary.channel;

import app.base.sdk.config.SdkConfig;
import app.http.HttpClient;
import app.http.HttpListener;
import app.webview.PayJsBridge;
import app.webview.PayWebViewClient;
import app.base.core.util.DialogUtils;
import sdk.lib.core.util.QrCodeUtil;
import app.base.sdk.utils.ResUtil;
import app.base.core.util.SignUtils;
import app.base.sdk.utils.ToastUtil;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.game.ylsdklibrary.SplashActivity;
import com.game.ylsdklibrary.YlGame;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class SicpayChannel extends BaseChannel implements CommonInterfaceChannel{

    /**
     * Passed to PlatformChannel as its partnerMark.
     */
    public final String channelName = "sicpay"; // 该渠道名
    /**
     * Passed to PlatformChannel as its loginPlatform.
     */
    public final String platformId = "sicpay"; // 渠道id
    /**
     * Written into order_extend only when the game left that field empty.
     */
    public String osType = "android";

    /**
     * Set in pay() and used by every later callback and page switch, so pay() must run first.
     */
    public Activity activity;

    public GridView payGrid;

    /**
     * Once createPayOrder runs, this is the same map object as YlGame.paramsData, so everything
     * written through it is also seen through YlGame.
     */
    public Map<String, String> paramsData;

    /**
     * Created only in showQrCodePage; stopped by the QR close button and by the success branch of
     * queryPayStatus.
     */
    public PayStatusPoller payStatusPoller;
    /**
     * Shown on a grid tap and dismissed on every order outcome: a failed request, a rejected or
     * unparsable reply, or once the next page is built.
     */
    public Dialog loadingDialog;
    /**
     * These three views exist only in the QR layout and are swapped when payment succeeds.
     */
    public ImageView qrcodeImage;
    public TextView paySuccessText;
    public LinearLayout screenLayout;

    @Override
    public void init(Activity activity) {

    }

    @Override
    public void login(Activity activity) {

    }

    @Override
    public void pay(Activity activity) {

        // ResUtil must be initialised before any of the resource lookups below.
        ResUtil.init(activity);

        // With no stored login, the screen closes at once with a notice, before any layout is set.
        if(YlGame.username == null || YlGame.password == null){
            ToastUtil.show(activity.getApplicationContext(), ResUtil.getString("ylstr_already_logout"));
            activity.finish();
            return;
        }

        this.activity = activity;
        this.activity.setContentView(ResUtil.getLayoutId("yl_sicpay"));

        // The three arrays run in parallel, so index i pairs an id with its icon and its label.
        String[] payIds = new String[]{"weixin","alipay","union_pay"};
        int[] payImgs = new int[]{ResUtil.getDrawableId("wx_pay"), ResUtil.getDrawableId("alipay_pay"), ResUtil.getDrawableId("union_pay")};
        String[] payNames = new String[]{ResUtil.getString("ylstr_weixin"), ResUtil.getString("ylstr_alipay"), ResUtil.getString("ylstr_union_pay")};

        payGrid = this.activity.findViewById(ResUtil.getId("group_pay"));

        List<Map<String, Object>> payInfos = new ArrayList<>();
        for (int i = 0; i < payImgs.length; i++) {
            // Only methods listed in YlGame.payPlatform get a cell, so a grid position does not
            // map back to an array index; the click handler matches by label instead.
            if(YlGame.payPlatform.contains(payIds[i])) {
                Map<String, Object> data = new HashMap<>();
                data.put("image", payImgs[i]);
                data.put("text", payNames[i]);
                payInfos.add(data);
            }
        }

        // 支付列表适配器
        String keys[] = {"image", "text"};
        // SimpleAdapter binds each row map's "image" to img_right_1 and its "text" to tv_value in
        // the item layout.
        int ids[] = {ResUtil.getId("img_right_1"), ResUtil.getId("tv_value")};
        SimpleAdapter adapter = new SimpleAdapter(
                this.activity,
                payInfos,
                ResUtil.getLayoutId("yl_pay_item_info"),
                keys,
                ids
        );

        payGrid.setAdapter(adapter);
        payGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                // getItem returns the row's Map, whose toString includes its label text. A row
                // built for alipay contains the alipay label, and any row matching neither the
                // weixin nor the alipay label is ordered as union_pay.
                String payInfoStr = adapter.getAdapter().getItem(position).toString();
                // Kept in a field so the asynchronous order callbacks can dismiss it later.
                loadingDialog = DialogUtils.showLoading(SicpayChannel.this.activity, ResUtil.getString("ylstr_loading"));
                if(payInfoStr.contains(ResUtil.getString("ylstr_weixin"))){
                    createPayOrder("weixin");
                } else if(payInfoStr.contains(ResUtil.getString("ylstr_alipay"))){
                    createPayOrder("alipay");
                } else {
                    createPayOrder("union_pay");
                }
            }

        });

        ImageView imgClose = this.activity.findViewById(ResUtil.getId("img_btn_close"));
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SicpayChannel.this.activity.finish();
            }
        });

        TextView tvOrderName = this.activity.findViewById(ResUtil.getId("tv_amount_detail"));
        TextView tvUsername = this.activity.findViewById(ResUtil.getId("tv_username"));
        TextView tvAmount = this.activity.findViewById(ResUtil.getId("tv_amount"));
        // The amount is divided by 100 for display: "600" becomes 6.0 and shows as ￥6.0. A missing
        // key makes parseFloat throw NullPointerException, and a non-number makes it throw
        // NumberFormatException.
        float amount = Float.parseFloat(YlGame.paramsData.get("order_amount"));
        amount = amount / 100;
        tvOrderName.setText(ResUtil.getString("ylstr_money_order") + "：" + amount + " " + ResUtil.getString("ylstr_money_yuan"));
        // The username label comes from paramsData, not from YlGame.username.
        tvUsername.setText(YlGame.paramsData.get("username"));
        tvAmount.setText("￥" + amount);

        YlGame.keyDownCode = "index_pay";
    }

    private void createPayOrder(String payPlatform) {

        // No copy is made, so the puts below change the game's own order map.
        paramsData = YlGame.paramsData;
        paramsData.put("app_id", SdkConfig.appId);
        paramsData.put("order_no", YlGame.paramsData.get("order_no"));
        paramsData.put("order_name", YlGame.paramsData.get("order_name"));
        paramsData.put("order_money", YlGame.paramsData.get("order_amount"));
        paramsData.put("username", YlGame.paramsData.get("username"));
        paramsData.put("version", SdkConfig.version);
        paramsData.put("sign_type", "MD5");
        paramsData.put("os", "android");
        // pay_mode and pay_platform are always set here, so doOrder's fallbacks for them never
        // apply on this path.
        paramsData.put("pay_mode", "h5");
        paramsData.put("pay_platform", payPlatform);
        // 游戏未传 order_extend 时才填入系统类型
        if (TextUtils.isEmpty(paramsData.get("order_extend"))) {
            paramsData.put("order_extend", osType);
        }

        // channelName becomes partnerMark, SdkConfig.channelMark the channel mark, and platformId
        // the loginPlatform.
        PlatformChannel platformChannel = new PlatformChannel(channelName, SdkConfig.channelMark, platformId);
        platformChannel.doOrder(paramsData, new HttpListener() {
            @Override
            public void onFailure(String msg) {
                DialogUtils.dismissLoading(loadingDialog);
                ToastUtil.show(activity.getApplicationContext(), ResUtil.getString("ylstr_pay_order_failure"));
            }

            @Override
            public void onResponse(String result) {
                Log.i("sdk", result);
                try {
                    JSONObject response = new JSONObject(result);
                    // Only a true success flag goes on. trade_no is stored in YlGame for status
                    // polling, then weixin goes to the QR page and every other method to the
                    // WebView.
                    if (response.getBoolean("success")){
                        YlGame.tradeNo = response.getString("trade_no");
                        if(payPlatform.equals("weixin")){
                            showQrCodePage(response.getString("pay_url"));
                        } else {
                            showWebPage(response.getString("pay_url"));
                        }
                    } else {
                        DialogUtils.dismissLoading(loadingDialog);
                        ToastUtil.show(activity.getApplicationContext(), ResUtil.getString("ylstr_pay_order_failure"));
                    }
                } catch (Exception e) {
                    DialogUtils.dismissLoading(loadingDialog);
                    e.printStackTrace();
                    ToastUtil.show(activity.getApplicationContext(), ResUtil.getString("ylstr_pay_order_failure"));
                }

            }
        });
    }

    private void showQrCodePage(final String qrcode) {

        // Replaces the pay grid layout, so the view fields are looked up again from the new
        // layout.
        activity.setContentView(ResUtil.getLayoutId("yl_pay_qrcode"));

        qrcodeImage = activity.findViewById(ResUtil.getId("iv_qrcode"));
        paySuccessText = activity.findViewById(ResUtil.getId("tv_pay_success"));
        screenLayout = activity.findViewById(ResUtil.getId("ll_screen"));

        TextView tvClose = activity.findViewById(ResUtil.getId("tv_close"));
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // stop only removes the queued next query; a request already sent can still answer.
              payStatusPoller.stop();
              activity.finish();
            }
        });

        // Encodes pay_url into a 400 by 400 bitmap.
        Bitmap bitmap = QrCodeUtil.createQrCode(qrcode, 400, 400, "UTF-8","H", "1",
                Color.BLACK, Color.WHITE, null,0.2f, null);
        qrcodeImage.setImageBitmap(bitmap);

        DialogUtils.dismissLoading(loadingDialog);

        // Polling starts only after the QR code is visible, and start posts the first run at once.
        payStatusPoller = new PayStatusPoller();
        payStatusPoller.start();

    }

    // Queries the pay status right away and then every 5 seconds until stopped
    public class PayStatusPoller implements Runnable{

        /**
         * Bound to the main looper, so each run, and the query it sends, starts on the UI thread.
         */
        public Handler handler;

        public PayStatusPoller() {
            handler = new Handler(Looper.getMainLooper());
        }

        public void start() {
            handler.post(this);
        }

        public void stop() {
            handler.removeCallbacks(this);
        }

        @Override
        public void run() {
            queryPayStatus();
            handler.postDelayed(this, 5000);
        }
    }

    /**
     * Asks the pay API whether YlGame.tradeNo has been paid; version is fixed at "1" here rather
     * than taken from SdkConfig.version.
     */
    private void queryPayStatus(){

        Map<String, String> params = new TreeMap<>();
        params.put("app_id", SdkConfig.appId);
        params.put("trade_no", YlGame.tradeNo);
        params.put("version", "1");
        params.put("sign_type", "MD5");
        params.put("sign", SignUtils.getInstance().sign(params));

        String url = SdkConfig.apiPayUrl + "pay_status";
        HttpClient httpClient = new HttpClient();
        httpClient.postWithListener(url, params, new HttpListener() {
            @Override
            public void onFailure(String msg) {
                Log.d("mySdk", msg);
            }

            @Override
            public void onResponse(String result) {
                try {
                    JSONObject response = new JSONObject(result);
                    Bundle bundle = new Bundle();

                    // Both success true and pay_status "1" are needed. Any other reply is only
                    // logged, and parse errors are caught, so polling carries on in both cases.
                    if(response.getBoolean("success") && response.getString("pay_status").equals("1")){
                        // 支付成功
                        payStatusPoller.stop();
                        bundle.putString("msg", ResUtil.getString("ylstr_pay_success"));
                        bundle.putString("trade_no", YlGame.tradeNo);
                        // The game receives a msg and trade_no in the Bundle.
                        YlGame.globalCallbackEventListener.onPayFinished(true, bundle);

                        // These fields are set only by showQrCodePage, which is the only path that
                        // starts the poller.
                        qrcodeImage.setVisibility(View.GONE);
                        paySuccessText.setVisibility(View.VISIBLE);
                        screenLayout.setVisibility(View.INVISIBLE);
                    } else {
                        Log.d("mySdk", result);
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
    }

    private void showWebPage(String url) {

        // No status polling starts on this path; loading is dismissed once the URL load has begun.
        activity.setContentView(ResUtil.getLayoutId("yl_pay_webview"));
        WebView webView = activity.findViewById(ResUtil.getId("wv"));
        webView.setWebViewClient(new PayWebViewClient(activity, 11));
        webView.getSettings().setJavaScriptEnabled(true);
        // Exposes PayJsBridge to page scripts under the name "java", which is why JavaScript is
        // enabled just above.
        webView.addJavascriptInterface(new PayJsBridge(activity), "java");
        webView.loadUrl(url);
        DialogUtils.dismissLoading(loadingDialog);
    }

    @Override
    public void logout(Activity activity) {

    }

    @Override
    public void exit(Activity activity) {

    }

    @Override
    public void splash(Activity activity) {
        // Launches SplashActivity on top of the caller; nothing here waits for a result.
        Intent intent = new Intent(activity, SplashActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void createRole(Activity activity) {
        ResUtil.init(activity);
        // This is the same login check as in pay(), but it only shows the notice and skips the
        // BaseChannel hook without finishing the activity; enterServer and roleLevelUp do the
        // same.
        if(YlGame.username == null || YlGame.password == null){
            ToastUtil.show(activity.getApplicationContext(), ResUtil.getString("ylstr_already_logout"));
            return;
        }
        super.createRole(activity);
    }

    @Override
    public void enterServer(Activity activity) {

        ResUtil.init(activity);

        if(YlGame.username == null || YlGame.password == null){
            ToastUtil.show(activity.getApplicationContext(), ResUtil.getString("ylstr_already_logout"));
            return;
        }

        super.enterServer(activity);
    }

    @Override
    public void roleLevelUp(Activity activity) {
        ResUtil.init(activity);
        if(YlGame.username == null || YlGame.password == null){
            ToastUtil.show(activity.getApplicationContext(), ResUtil.getString("ylstr_already_logout"));
            return;
        }
        super.roleLevelUp(activity);
    }
}
