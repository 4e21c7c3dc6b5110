/*
 * Hosts a WebView that renders HTML passed in the launching intent and watches its navigations to
 * complete an Alipay payment. Links using the alipays scheme are handed to the installed Alipay
 * client through an ACTION_VIEW intent. A navigation to the SDK's pay-notify address becomes a
 * success Json for the static listener and closes the screen. Every other link is reloaded inside
 * the same WebView. The listener has to be registered through setPayResultListener before the
 * activity starts, because the notify branch reports nothing without it.
 */
package com.dalvoza.game980xsdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalvoza.game980xsdk.bean.Json;
import com.dalvoza.game980xsdk.callback.PayResultListener;
import com.dalvoza.game980xsdk.utils.ResourceUtil;
import com.dalvoza.game980xsdk.utils.Logger;

import java.util.List;

/**
 * 支付宝支付WebView 中转Activity
 */
public class AlipayWebActivity extends Activity {

    private WebView webView;
    private String webUrl = "";
    /**
     * Static, so it outlives any single instance and all instances share it; it stays set until it
     * is replaced, possibly with null.
     */
    private static PayResultListener payResultListener;

    public static void setPayResultListener(PayResultListener payResultListener){
        AlipayWebActivity.payResultListener = payResultListener;
    }

    /**
     * 判断支付宝客户端是否已安装
     */
    public static boolean isAlipayInstalled(Context context) {
        // Scans every installed package for the Alipay client's package name; flag 0 asks for no
        // extra package details. Returns false when the list is null or has no match.
        List<PackageInfo> packageInfoList = context.getPackageManager().getInstalledPackages(0);
        if (packageInfoList != null){
            for (int i = 0; i < packageInfoList.size(); i++) {
                String packName = packageInfoList.get(i).packageName;
                if (packName.equals("com.eg.android.AlipayGphone")){
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceUtil.getLayoutId("game_sdk_alipay_web_layout"));
        webView = findViewById(ResourceUtil.getId("webview"));
        webUrl = getIntent().getStringExtra("web_str");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.getInstance().verbose("alipays_url:" + url);
                if (url.startsWith("alipays://")) {
                    Logger.getInstance().verbose("alipays:" + url);
                    // Without the client installed, the alipays link is swallowed and the page
                    // stays as it is.
                    if (isAlipayInstalled(AlipayWebActivity.this)) {
                        Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                        startActivity(intent);
                    }
                    return true;
                } else if (url.startsWith("http://sdk.example/pay-notify/ali-pay-app")) {
                    if (payResultListener != null){
                        // Strips the notify prefix and its question mark, so data holds only the
                        // raw query string. For example, a URL ending in "?a=1&b=2" yields
                        // "a=1&b=2".
                        String data = url.replace("http://sdk.example/pay-notify/ali-pay-app?", "");
                        Json json = new Json();
                        json.setRet(1004);
                        json.setData(data);
                        json.setMsg(getString(ResourceUtil.getStringId("game_sdk_pay_success")));
                        payResultListener.onSuccess(json.toString());
                        // Closing happens only after the callback, so when no listener is set the
                        // screen stays open.
                        AlipayWebActivity.this.finish();
                    }
                    return true;
                }
                view.loadUrl(url);
                return true;
            }
        });


        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });


        WebSettings webSettings = webView.getSettings();
        // 让WebView能够执行javascript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);//禁止访问文件
        webSettings.setDatabaseEnabled(true);// 开启数据库存储
        webSettings.setDomStorageEnabled(true);// 开启 DOM storage API 功能
        webSettings.setSaveFormData(false);
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);// 默认缓存模式
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setSupportMultipleWindows(true);

        // 允许加载http
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, WebView blocks HTTP resources on HTTPS pages by default; this mode
            // lets them load.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webSettings.setBlockNetworkImage(false);// 解决图片不显示

        // The web_str extra is loaded as HTML markup rather than fetched as a URL. With a null
        // base URL, relative links in it resolve against about:blank.
        webView.loadDataWithBaseURL(null, webUrl, "text/html", "utf-8", null);
    }

}
