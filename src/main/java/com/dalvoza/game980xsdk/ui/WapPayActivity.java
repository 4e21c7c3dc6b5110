/*
 * Activity hosting a WebView for web payment. onCreate loads the intent's web_url, and the
 * WebViewClient inspects every navigation. A navigation to the notify address reports success,
 * using the address's query string as data, and then finishes the activity. A non-http(s) scheme
 * is handed to another app through ACTION_VIEW, and anything else loads in the WebView as usual.
 * The listener is a static field that callers set before starting the activity; it is cleared
 * after one report, so success followed by a back press never reports twice.
 */
package com.dalvoza.game980xsdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalvoza.game980xsdk.bean.Json;
import com.dalvoza.game980xsdk.callback.PayResultListener;
import com.dalvoza.game980xsdk.utils.Logger;
import com.dalvoza.game980xsdk.utils.ResourceUtil;

/**
 * 网页支付：加载下单返回的支付地址(extra "web_url")。支付页跳到支付通知地址时支付成功，
 * 未到通知地址就返回时支付失败，结果交给 setPayResultListener 设置的回调。
 */
public class WapPayActivity extends Activity {

    // 支付成功后支付页跳转的通知地址，与 AlipayWebActivity 监听的相同
    private static final String PAY_NOTIFY_URL = "http://sdk.example/pay-notify/ali-pay-app";

    private WebView webView;
    private String webUrl = "";
    /**
     * Static so the caller can set it before the activity exists; it therefore outlives the
     * activity until one result clears it.
     */
    private static PayResultListener payResultListener;

    public static void setPayResultListener(PayResultListener payResultListener) {
        WapPayActivity.payResultListener = payResultListener;
    }

    @Override
    public void onBackPressed() {
        // 没到通知地址就离开，支付失败
        if (payResultListener != null) {
            Json json = new Json();
            // 1005 marks failure, paired with 1004 for success below; the data is empty because no
            // notify query string was seen.
            json.setRet(1005);
            json.setData("");
            json.setMsg(getString(ResourceUtil.getStringId("game_sdk_pay_fail")));
            payResultListener.onFailed(json.toString());
            // Clearing the listener makes this result the only one reported, even if the page
            // somehow reached the notify address afterwards.
            payResultListener = null;
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceUtil.getLayoutId("game_sdk_activity_wap_pay"));
        webView = findViewById(ResourceUtil.getId("webview"));
        webUrl = getIntent().getStringExtra("web_url");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.getInstance().verbose("wap_pay_url:" + url);
                if (url.startsWith(PAY_NOTIFY_URL)) {
                    if (payResultListener != null) {
                        // The notify prefix and its "?" are cut off, leaving only the query; for
                        // example, notify address plus "?a=1&b=2" gives data "a=1&b=2".
                        String data = url.replace(PAY_NOTIFY_URL + "?", "");
                        Json json = new Json();
                        json.setRet(1004);
                        json.setData(data);
                        json.setMsg(getString(ResourceUtil.getStringId("game_sdk_pay_success")));
                        payResultListener.onSuccess(json.toString());
                        payResultListener = null;
                    }
                    // finish rather than a back press, so onBackPressed does not also send a
                    // failure.
                    WapPayActivity.this.finish();
                    return true;
                } else if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    // alipays://、weixin:// 等交给支付客户端
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        Logger.getInstance().error("wap_pay_open_fail:" + url);
                    }
                    // Returning true stops the WebView from trying to load a scheme it cannot
                    // handle, even when no app could open it.
                    return true;
                }
                // Plain http(s) pages that are not the notify address stay in the WebView.
                return false;
            }
        });

        webView.setWebChromeClient(new WebChromeClient());

        WebSettings webSettings = webView.getSettings();
        // 让WebView能够执行javascript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);//禁止访问文件
        webSettings.setDomStorageEnabled(true);// 开启 DOM storage API 功能
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);// 默认缓存模式

        // 允许加载http
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Only API 21 and above have this setting; below that it is skipped.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        webView.loadUrl(webUrl);
    }

}
