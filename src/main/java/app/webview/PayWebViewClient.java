package app.webview;

import app.base.sdk.utils.ResUtil;
import app.base.sdk.utils.ToastUtil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class PayWebViewClient extends WebViewClient {

    public Activity activity;
    /**
     * Passed to startActivityForResult, so the launched app's result comes back to the activity's
     * onActivityResult under this code.
     */
    public int requestCode;

    public PayWebViewClient(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
        // Runs before any ResUtil.getString lookup made by the handlers below.
        ResUtil.init(activity);
    }

    /**
     * Returns true only when the package manager knows a package with the given name. An empty or
     * null name returns false without a lookup, and a missing package is caught as
     * NameNotFoundException, which leaves appInfo null.
     */
    public static boolean isAppInstalled(Context context, String uri) {
        if (TextUtils.isEmpty(uri)) {
            return false;
        }
        ApplicationInfo appInfo = null;
        try {
            PackageManager pm = context.getPackageManager();
            appInfo = pm.getApplicationInfo(uri, PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return appInfo != null;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = "";
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            url = request.getUrl().toString();
        } else {
            url = request.toString();
        }

        // Returning true for a handled scheme stops the WebView from trying to load a URL it
        // cannot render.
        if (url.startsWith("weixin://")) { // 微信支付
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivityForResult(intent, requestCode);
            } catch (Exception e) {
                ToastUtil.show(activity.getApplicationContext(), ResUtil.getString("ylstr_not_install_weixin"));
            }
            return true;
        } else if (url.startsWith("alipays://") || url.startsWith("alipay")) { // 支付宝支付
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivityForResult(intent, requestCode);
            } catch (Exception e) {
                ToastUtil.show(activity.getApplicationContext(), ResUtil.getString("ylstr_not_install_alipay"));
            }
            return true;
        } else if (url.startsWith("upwrp://") && isAppInstalled(activity.getApplicationContext(), "com.unionpay")) { // 银联APP支付，依赖com.unionpay
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivityForResult(intent, requestCode);
            } catch (Exception e) {
                ToastUtil.show(activity.getApplicationContext(), ResUtil.getString("ylstr_not_install_unionpay"));
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Applies the same rules as the request-based overload above. The platform calls this one on
     * older API levels, so any change must be made in both.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("weixin://")) { // 微信支付
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivityForResult(intent, requestCode);
            } catch (Exception e) {
                ToastUtil.show(activity.getApplicationContext(), ResUtil.getString("ylstr_not_install_weixin"));
            }
            return true;
        } else if (url.startsWith("alipays://") || url.startsWith("alipay")) { // 支付宝支付
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivityForResult(intent, requestCode);
            } catch (Exception e) {
                ToastUtil.show(activity.getApplicationContext(), ResUtil.getString("ylstr_not_install_alipay"));
            }
            return true;
        } else if (url.startsWith("upwrp://") && isAppInstalled(activity.getApplicationContext(), "com.unionpay")) { // 银联APP支付，依赖com.unionpay
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivityForResult(intent, requestCode);
            } catch (Exception e) {
                ToastUtil.show(activity.getApplicationContext(), ResUtil.getString("ylstr_not_install_unionpay"));
            }
            return true;
        } else {
            return false;
        }
    }
}
