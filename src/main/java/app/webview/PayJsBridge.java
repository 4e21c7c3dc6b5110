/*
 * Exposes one method to page JavaScript. When called, it reports a successful payment with the
 * current YlGame.tradeNo to YlGame's global listener, then closes the hosting activity.
 */
package app.webview;

import app.base.sdk.utils.ResUtil;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.game.ylsdklibrary.YlGame;

public class PayJsBridge {
    public Activity activity;

    public PayJsBridge(Activity activity) {
        this.activity = activity;
        ResUtil.init(activity);
    }

    @JavascriptInterface
    public void sicpayClickClose() {
        Bundle result = new Bundle();
        result.putString("msg", ResUtil.getString("ylstr_pay_success"));
        result.putString("trade_no", YlGame.tradeNo);
        YlGame.globalCallbackEventListener.onPayFinished(true, result);
        activity.finish();
    }
}
