/*
 * An activity that openChannel starts for routed actions. It picks a channel class from the
 * "action" extra and invokes the matching method with itself. When a payment flow returns, it
 * shows a result screen whose buttons ask the server for the trade's status. The outcome reaches
 * the game only through YlGame.globalCallbackEventListener.onPayFinished.
 */
package com.game.ylsdklibrary;

import app.base.sdk.config.SdkConfig;
import app.http.HttpClient;
import app.http.HttpListener;
import ylsdk.lib.core.util.ChannelLoader;
import app.base.sdk.utils.ResUtil;
import app.base.core.util.SignUtils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class YlGameActivity extends Activity {

    public ChannelLoader channelLoader;
    public String channelName;
    /**
     * Static, so it is shared across instances and replaced on every onCreate.
     */
    public static Class channelClass;

    /**
     * Posts the app id, YlGame.tradeNo, version and sign type, plus a signature, to apiPayUrl +
     * "pay_status". The TreeMap keeps keys sorted, so the signer sees app_id, sign_type, trade_no,
     * version in that order. "sign" is added afterwards and is not part of its own input.
     */
    private void queryPayStatus() {
        Map<String, String> signParams = new TreeMap<String, String>();

        signParams.put("app_id", SdkConfig.appId);
        signParams.put("trade_no", YlGame.tradeNo);
        signParams.put("version", "1");
        signParams.put("sign_type", "MD5");

        String sign = SignUtils.getInstance().sign(signParams);
        signParams.put("sign", sign);

        String url = SdkConfig.apiPayUrl + "pay_status";

        HttpClient httpClient = new HttpClient();
        httpClient.postWithListener(url, signParams, new HttpListener() {
            @Override
            public void onResponse(String content) {
                try {
                    JSONObject contentObject = new JSONObject(content);
                    Bundle extras = new Bundle();
                    // Success needs both success true and pay_status "1". For example, pay_status
                    // "0" reports failure with the message, a full-width colon and "0". A parse
                    // error or a network failure reports the plain failure message.
                    if (contentObject.getBoolean("success") && contentObject.getString("pay_status").equals("1")) {
                        extras.putString("msg", ResUtil.getString("ylstr_pay_success"));
                        extras.putString("trade_no", YlGame.tradeNo);
                        YlGame.globalCallbackEventListener.onPayFinished(true, extras);
                    } else {
                        extras.putString("msg", ResUtil.getString("ylstr_pay_failure") + "\uff1a" + contentObject.getString("pay_status"));
                        YlGame.globalCallbackEventListener.onPayFinished(false, extras);
                    }
                } catch (Exception e) {
                    Bundle extras = new Bundle();
                    extras.putString("msg", ResUtil.getString("ylstr_pay_failure"));
                    YlGame.globalCallbackEventListener.onPayFinished(false, extras);
                }
            }

            @Override
            public void onFailure(String errMsg) {
                Bundle extras = new Bundle();
                extras.putString("msg", ResUtil.getString("ylstr_pay_failure"));
                YlGame.globalCallbackEventListener.onPayFinished(false, extras);
            }
        });
    }

    /**
     * Request codes 3 and 11 get their own titles; code 2 keeps the layout's title.
     */
    private void showPayResult(Integer reqCode) {
        setContentView(ResUtil.getLayoutId("yl_pay_result"));

        TextView payResultTitle = findViewById(ResUtil.getId("tv_pay_result_title"));
        TextView paySuccess = findViewById(ResUtil.getId("tv_pay_result_success"));
        TextView payFailure = findViewById(ResUtil.getId("tv_pay_result_failure"));

        if (reqCode == 3) {
            payResultTitle.setText(ResUtil.getString("ylstr_pay_complete"));
        } else if (reqCode == 11) {
            payResultTitle.setText(ResUtil.getString("ylstr_unionpay_complete"));
        }

        paySuccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both buttons do the same thing: close, then query. The real status therefore
                // comes from the server, not from which button was tapped.
                finish();
                queryPayStatus();
            }
        });

        payFailure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                queryPayStatus();
            }
        });
    }

    @Override
    public void onActivityResult(int reqCode, int resCode, @Nullable Intent data) {
        super.onActivityResult(reqCode, resCode, data);
        // Request codes 2, 3 and 11 are payment returns; any other code is ignored here.
        if (reqCode == 2 || reqCode == 3 || reqCode == 11) {
            showPayResult(reqCode);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ResUtil.init(this);

        Intent intent = getIntent();
        String methodName = intent.getStringExtra("action");

        // Only "pay" can override the configured class. Partner "index" loads IndexChannel,
        // partner "sicpay" loads SicpayChannel, and any other action or partner uses
        // SdkConfig.channelClassName.
        channelName = methodName.equals("pay") && YlGame.payPartnerMark.equals("index") ? "com.game.ylsdklibrary.channel.IndexChannel" : (methodName.equals("pay") && YlGame.payPartnerMark.equals("sicpay") ? "com.game.ylsdklibrary.channel.SicpayChannel" : SdkConfig.channelClassName);

        channelLoader = new ChannelLoader();
        channelClass = channelLoader.loadClass(channelName);

        // The channel method receives this activity, so anything it starts for a result comes back
        // to onActivityResult above.
        channelLoader.invokeMethod(channelClass, methodName, Activity.class, this);
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the marker is set, a key press reports the order as cancelled once and clears the
        // marker before default handling runs. Without the marker, the back key is consumed so it
        // cannot dismiss this screen.
        if (YlGame.keyDownCode == "index_pay") {
            Bundle extras = new Bundle();
            extras.putString("msg", ResUtil.getString("ylstr_cancel_order"));
            YlGame.globalCallbackEventListener.onPayFinished(false, extras);
            YlGame.keyDownCode = null;
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
