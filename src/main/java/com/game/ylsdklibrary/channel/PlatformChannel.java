/*
 * Builds signed form requests to the platform server for login, order creation and pay
 * configuration, and posts each one through a new HttpClient, handing the raw reply to the
 * caller's HttpListener. Every request puts app and version fields from SdkConfig, plus the
 * channel marks held by the instance, into a TreeMap, so its keys stay in sorted order. It then
 * adds a sign computed over everything already in the map. None of these methods parses the reply;
 * callers such as SicpayChannel do that in their listener.
 */
package com.game.ylsdklibrary.channel;

import app.base.sdk.config.SdkConfig;
import app.http.HttpClient;
import app.http.HttpListener;
import app.base.core.util.SignUtils;

import android.text.TextUtils;
import android.util.Log;

import com.game.ylsdklibrary.YlGame;

import java.util.Map;
import java.util.TreeMap;

public class PlatformChannel {
    public String partnerMark; // 合作渠道
    public String channelMark; // 游戏渠道标识
    public String loginPlatform;


    /**
     * partnerMark and channelMark go into every request here, and loginPlatform only into doLogin;
     * SicpayChannel passes its channel name, SdkConfig.channelMark and its platform id.
     */
    public PlatformChannel(String partnerMark, String channelMark, String loginPlatform) {
        this.partnerMark = partnerMark;
        this.channelMark = channelMark;
        this.loginPlatform = loginPlatform;
    }

    /**
     * Sends the openid and access token from a login to the platform user endpoint; extData is
     * passed on unchanged as ext_data.
     */
    public void doLogin(String openid, String accessToken, String extData, HttpListener httpListener) {

        Map<String, String> params = new TreeMap<>();
        params.put("app_id", SdkConfig.appId);
        params.put("version", SdkConfig.version);
        params.put("sign_type", "MD5");
        params.put("openid", openid);
        params.put("access_token", accessToken);
        params.put("login_platform", loginPlatform);
        params.put("partner_mark", partnerMark);
        params.put("channel_mark", channelMark);
        params.put("ext_data", extData);
        // The sign is computed before it is inserted, so it covers every other parameter but not
        // itself; any field put after this line would go unsigned, and the same holds in doOrder
        // and doPayConfig.
        params.put("sign", SignUtils.getInstance().sign(params));
        String url = SdkConfig.apiPlatformUserUrl;
        HttpClient httpClient = new HttpClient();
        httpClient.postWithListener(url, params, httpListener);
    }

    /**
     * paramsData must already hold order_no, order_name and order_amount; these are copied with no
     * default, so a missing key puts a null value into the TreeMap, which allows null values.
     */
    public void doOrder(Map<String, String> paramsData, HttpListener httpListener){

        // Optional fields fall back when absent or empty, since TextUtils.isEmpty covers both:
        // with no pay_mode the request sends "app", and with no pay_platform it sends this
        // channel's partnerMark.
        String payMode = !TextUtils.isEmpty(paramsData.get("pay_mode")) ? paramsData.get("pay_mode") : "app";
        String payPlatform = !TextUtils.isEmpty(paramsData.get("pay_platform")) ? paramsData.get("pay_platform") : partnerMark;
        String orderExtend = !TextUtils.isEmpty(paramsData.get("order_extend")) ? paramsData.get("order_extend") : "";
        String payExtra = !TextUtils.isEmpty(paramsData.get("pay_extra")) ? paramsData.get("pay_extra") : "";

        Map<String, String> params = new TreeMap<>();
        params.put("app_id", SdkConfig.appId);
        params.put("order_no", paramsData.get("order_no"));
        params.put("order_name", paramsData.get("order_name"));
        // The game's order_amount is sent under the name order_money; any order_money key already
        // in paramsData is ignored here.
        params.put("order_money", paramsData.get("order_amount"));
        params.put("order_extend", orderExtend);
        // The username comes from the logged-in YlGame state, not from paramsData.
        params.put("username",  YlGame.username);
        params.put("version", SdkConfig.version);
        params.put("sign_type", "MD5");
        params.put("os", "android");
        params.put("pay_platform", payPlatform);
        params.put("pay_mode", payMode);
        params.put("pay_extra", payExtra);
        params.put("partner_mark", partnerMark);
        params.put("channel_mark", channelMark);
        params.put("sign", SignUtils.getInstance().sign(params));

        String url = SdkConfig.apiPlatformPayUrl;
        Log.i("sdk", url);
        HttpClient httpClient = new HttpClient();
        httpClient.postWithListener(url, params, httpListener);
    }


    public void doPayConfig(HttpListener httpListener){
        Map<String, String> params = new TreeMap<>();
        params.put("app_id", SdkConfig.appId);
        params.put("game_version", SdkConfig.gameVersion);
        params.put("code_version", SdkConfig.codeVersion);
        params.put("version", SdkConfig.version);
        params.put("sign_type", "MD5");
        params.put("system", "android");
        params.put("partner_mark", partnerMark);
        params.put("channel_mark", channelMark);
        params.put("sign", SignUtils.getInstance().sign(params));

        // The config path is appended to the general user API base, while the login and pay URLs
        // are used as they are.
        String url = SdkConfig.apiUserUrl + "sdk_config";
        HttpClient httpClient = new HttpClient();
        httpClient.postWithListener(url, params, httpListener);
    }

}
