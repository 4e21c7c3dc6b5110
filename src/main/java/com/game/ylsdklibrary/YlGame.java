/*
 * A static facade the game calls for splash, init, login, payment, role reports and account
 * screens. Every entry point ends in openChannel, which either starts YlGameActivity or
 * reflectively calls a method of the same name on the configured channel class. Session fields,
 * the last params map and the two listeners are static and are read by the activities in this
 * package. Calls must come in order: splash or init loads the config first, init sets initialized,
 * and the other entry points only log and return until it is true. onDestroy resets the session
 * and the flag.
 */
package com.game.ylsdklibrary;

import app.base.sdk.config.SdkConfig;
import app.floating.FloatView;
import app.http.HttpListener;
import ylsdk.lib.core.util.ChannelLoader;
import app.base.core.util.CommonUtils;
import app.base.sdk.utils.ResUtil;
import app.base.sdk.utils.ToastUtil;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.game.ylsdklibrary.channel.GlobalCallbackEventListener;
import com.game.ylsdklibrary.channel.PlatformChannel;
import com.game.ylsdklibrary.channel.SplashCallbackEventListener;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class YlGame {

    /**
     * Set only at the end of init and cleared by onDestroy. It gates every entry point except
     * splash and init.
     */
    public static boolean initialized = false;

    public static String username;
    public static String password;
    public static String usernameEver;
    public static String accessToken;
    public static String tradeNo;
    public static Integer isBindMobile;
    public static Integer isBindEmail;
    public static Integer isBindIdCard;

    /**
     * Holds the last map that passed validation in pay, createRole, roleLevelUp or enterServer. It
     * is stored just before openChannel runs.
     */
    public static Map<String, String> paramsData;

    /**
     * Created once, on the first login under IndexChannel. It is reused after that and destroyed
     * in onDestroy.
     */
    public static FloatView mFloatingView;

    /**
     * Read by YlGameActivity.onKeyDown. While it holds "index_pay", a key press there reports a
     * cancelled order.
     */
    public static String keyDownCode;

    /**
     * These defaults stay until init's pay-config response replaces them. payPartnerMark decides
     * whether a pay call goes to YlGameActivity in openChannel.
     */
    public static String payPartnerMark = "sicpay";
    public static String payPlatform = "weixin,alipay,union_pay";

    /**
     * Set by init and splash respectively. The activities report pay and splash results through
     * them.
     */
    public static GlobalCallbackEventListener globalCallbackEventListener;
    public static SplashCallbackEventListener splashCallbackEventListener;


    /**
     * Fills SdkConfig from assets/yl_setting.json only while no channel class name is set. After a
     * load that sets class_name, later calls do nothing. An empty asset falls back to the built-in
     * JSON below.
     */
    public static void loadConfig(Activity activity) {
        if (SdkConfig.channelClassName == null || TextUtils.isEmpty(SdkConfig.channelClassName)) {
            String cfg = CommonUtils.getInstance().readAsset(activity.getApplicationContext(), "yl_setting.json");
            cfg = TextUtils.isEmpty(cfg) ? "{\"gid\": \"10000\", \"adid\": \"1\", \"game_version\": \"1\", \"code_version\": \"1.0\", \"partner_mark\": \"index\", \"channel_mark\": \"1\", \"class_name\": \"Index\"}" : cfg;
            try {
                JSONObject ylSdk = new JSONObject(cfg);
                // The class name is built from class_name. For example, "Index" becomes
                // "com.game.ylsdklibrary.channel.IndexChannel", which is the name the IndexChannel
                // checks elsewhere look for.
                SdkConfig.channelClassName = "com.game.ylsdklibrary.channel.".concat(ylSdk.getString("class_name")).concat("Channel");
                SdkConfig.partnerMark = ylSdk.getString("partner_mark");
                SdkConfig.channelMark = ylSdk.getString("channel_mark");
                SdkConfig.gameVersion = ylSdk.getString("game_version");
                SdkConfig.codeVersion = ylSdk.getString("code_version");
                // getString throws on a missing key, so assignment stops at the first absent key.
                // With the built-in default, which has no wx_referer, fields up to codeVersion are
                // set and the URL fields keep their previous values.
                SdkConfig.wxReferer = ylSdk.getString("wx_referer");
                SdkConfig.apiUserUrl = ylSdk.getString("api_user_url");
                SdkConfig.apiPayUrl = ylSdk.getString("api_pay_url");
                SdkConfig.protocolUrl = ylSdk.getString("protocol_url");
                SdkConfig.apiPlatformUserUrl = ylSdk.getString("api_platform_user_url");
                SdkConfig.apiPlatformPayUrl = ylSdk.getString("api_platform_pay_url");
            } catch (JSONException e) {
                // A parse error is only logged. Any fields assigned before the error keep their
                // new values.
                Log.d("mySdk", "json config error");
            }
        }
    }

    /**
     * Routes one named action. It reads SdkConfig.channelClassName without a null check, so
     * loadConfig must already have set it; splash and init call loadConfig first.
     */
    public static void openChannel(Activity activity, String methodName) {
        // The condition groups as (IndexChannel and not splash) or (pay with partner "index") or
        // (pay with partner "sicpay"). For example, IndexChannel with "splash" takes the
        // reflective branch, while "pay" under the default "sicpay" partner goes to YlGameActivity
        // for any channel.
        if (SdkConfig.channelClassName.contains("IndexChannel") && !methodName.equals("splash") || (methodName.equals("pay") && payPartnerMark.equals("index")) || (methodName.equals("pay") && payPartnerMark.equals("sicpay"))) {
            Intent intent = new Intent(activity, YlGameActivity.class);
            intent.putExtra("action", methodName);
            // Request code 1 is what YlUserIndexActivity.onActivityResult checks when it is the
            // calling activity.
            activity.startActivityForResult(intent, 1);
        } else {
            // Calls the method with the same name that takes an Activity on the configured channel
            // class, passing the caller.
            ChannelLoader channelLoader = new ChannelLoader();
            Class channelClass = channelLoader.loadClass(SdkConfig.channelClassName);
            channelLoader.invokeMethod(channelClass, methodName, Activity.class, activity);
        }
    }

    /**
     * Loads the config before storing the listener and dispatching, so openChannel has a class
     * name to read. SplashActivity later reports through the listener stored here.
     */
    public static void splash(Activity activity, SplashCallbackEventListener callbackEventListener) {
        loadConfig(activity);

        splashCallbackEventListener = callbackEventListener;

        openChannel(activity, "splash");
    }

    /**
     * Stores the app credentials, loads the config, requests the pay configuration, stores the
     * global listener and dispatches "init". Only after that dispatch returns does initialized
     * become true.
     */
    public static void init(Activity activity, String appId, String appKey, GlobalCallbackEventListener callbackEventListener) {
        SdkConfig.appId = appId;
        SdkConfig.appKey = appKey;

        loadConfig(activity);

        PlatformChannel platformChannel = new PlatformChannel(SdkConfig.partnerMark, SdkConfig.channelMark, SdkConfig.partnerMark);
        // The pay settings are replaced only when the response parses and its success flag is
        // true. A false flag, a parse error or a failure leaves the current values in place.
        platformChannel.doPayConfig(new HttpListener() {
            @Override
            public void onResponse(String content) {
                try {
                    JSONObject contentObject = new JSONObject(content);

                    if (contentObject.getBoolean("success")) {
                        payPartnerMark = contentObject.getString("pay_partner_mark");
                        payPlatform = contentObject.getString("platform");
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(String errMsg) {
                Log.d("mySdk", "error");
            }
        });

        globalCallbackEventListener = callbackEventListener;

        openChannel(activity, "init");
        initialized = true;
    }

    public static void login(Activity activity) {
        if (!initialized) {
            Log.d("mySdk", "no init");
            return;
        }

        // Only IndexChannel gets a floating view. The null check keeps repeated logins from
        // creating a second one.
        if (SdkConfig.channelClassName.contains("IndexChannel") && mFloatingView == null) {
            mFloatingView = new FloatView(activity);
        }

        openChannel(activity, "login");
    }

    public static void logout(Activity activity) {
        if (!initialized) {
            Log.d("mySdk", "no init");
            return;
        }

        openChannel(activity, "logout");
    }

    public static void onResume() {
    }

    public static void onPause() {

    }

    /**
     * Clears the session, the listeners and the flag, so every gated entry point refuses until
     * init runs again. usernameEver, keyDownCode, the pay settings and SdkConfig are left as they
     * are.
     */
    public static void onDestroy() {
        globalCallbackEventListener = null;
        splashCallbackEventListener = null;
        initialized = false;
        paramsData = null;
        accessToken = null;
        password = null;
        username = null;
        tradeNo = null;
        isBindMobile = null;
        isBindEmail = null;
        isBindIdCard = null;

        // Destroys the view before dropping the reference, so the next login under IndexChannel
        // builds a fresh one.
        if (mFloatingView != null) {
            mFloatingView.destroy();
            mFloatingView = null;
        }
    }

    /**
     * Validates the order in a fixed order and stops at the first failure with a toast. The checks
     * are username, amount present, amount an integer per isInteger, order number and name, then
     * role and server ids. For example, a map missing only server_id shows the role/server toast
     * and leaves paramsData unchanged.
     */
    public static void pay(Activity activity, Map<String, String> paramsData) {
        if (!initialized) {
            Log.d("mySdk", "no init");
            return;
        }

        // Initialised here because the toast texts are loaded through ResUtil.
        ResUtil.init(activity);

        // Keys absent from the map read as null, and TextUtils.isEmpty treats null as empty, so a
        // missing key fails the same way as an empty value.
        String username = paramsData.get("username");
        String amount = paramsData.get("order_amount");
        String outTradeNo = paramsData.get("order_no");
        String orderName = paramsData.get("order_name");
        String roleId = paramsData.get("role_id");
        String serverId = paramsData.get("server_id");

        CommonUtils commonUtil = new CommonUtils();

        if (TextUtils.isEmpty(username)) {
            ToastUtil.show(activity.getApplicationContext(), ResUtil.getString("ylstr_username") + ResUtil.getString("ylstr_not_empty"));
            return;
        } else if (TextUtils.isEmpty(amount)) {
            ToastUtil.show(activity.getApplicationContext(), ResUtil.getString("ylstr_money") + ResUtil.getString("ylstr_not_empty"));
            return;
        } else if (!commonUtil.isInteger(amount)) {
            ToastUtil.show(activity.getApplicationContext(), ResUtil.getString("ylstr_money_not_integer"));
            return;
        } else if (TextUtils.isEmpty(outTradeNo) || TextUtils.isEmpty(orderName)) {
            ToastUtil.show(activity.getApplicationContext(), ResUtil.getString("ylstr_order_no_name_not_empty"));
            return;
        } else if (TextUtils.isEmpty(roleId) || TextUtils.isEmpty(serverId)) {
            ToastUtil.show(activity.getApplicationContext(), ResUtil.getString("ylstr_role_id_service_not_empty"));
            return;
        }

        YlGame.paramsData = paramsData;
        openChannel(activity, "pay");
    }

    /**
     * Requires all seven role fields and checks them in pairs: id and name, then server id and
     * name, then level and vip level, then create time. The first failing pair shows its toast;
     * only a complete map is stored and dispatched.
     */
    public static void createRole(Activity activity, Map<String, String> paramsData) {
        if (!initialized) {
            Log.d("mySdk", "no init");
            return;
        }

        ResUtil.init(activity);

        String roleId = paramsData.get("role_id");
        String roleName = paramsData.get("role_name");
        String serverId = paramsData.get("server_id");
        String serverName = paramsData.get("server_name");
        String roleLevel = paramsData.get("level");
        String vipLevel = paramsData.get("vip_level");
        String roleCreateTime = paramsData.get("role_create_time");

        if (TextUtils.isEmpty(roleId) || TextUtils.isEmpty(roleName)) {
            ToastUtil.show(activity.getApplicationContext(), ResUtil.getString("ylstr_role_id_role_name_not_empty"));
            return;
        } else if (TextUtils.isEmpty(serverId) || TextUtils.isEmpty(serverName)) {
            ToastUtil.show(activity.getApplicationContext(), ResUtil.getString("ylstr_service_id_service_name_not_empty"));
            return;
        } else if (TextUtils.isEmpty(roleLevel) || TextUtils.isEmpty(vipLevel)) {
            ToastUtil.show(activity.getApplicationContext(), ResUtil.getString("ylstr_role_level_not_empty"));
            return;
        } else if (TextUtils.isEmpty(roleCreateTime)) {
            ToastUtil.show(activity.getApplicationContext(), ResUtil.getString("ylstr_role_create_time") + ResUtil.getString("ylstr_not_empty"));
            return;
        }

        YlGame.paramsData = paramsData;
        openChannel(activity, "createRole");
    }

    /**
     * Uses the same seven-field checks and toasts as createRole before dispatching "roleLevelUp".
     */
    public static void roleLevelUp(Activity activity, Map<String, String> paramsData) {
        if (!initialized) {
            Log.d("mySdk", "no init");
            return;
        }

        String roleId = paramsData.get("role_id");
        String roleName = paramsData.get("role_name");
        String serverId = paramsData.get("server_id");
        String serverName = paramsData.get("server_name");
        String roleLevel = paramsData.get("level");
        String vipLevel = paramsData.get("vip_level");
        String roleCreateTime = paramsData.get("role_create_time");

        if (TextUtils.isEmpty(roleId) || TextUtils.isEmpty(roleName)) {
            ToastUtil.show(activity.getApplicationContext(), ResUtil.getString("ylstr_role_id_role_name_not_empty"));
            return;
        } else if (TextUtils.isEmpty(serverId) || TextUtils.isEmpty(serverName)) {
            ToastUtil.show(activity.getApplicationContext(), ResUtil.getString("ylstr_service_id_service_name_not_empty"));
            return;
        } else if (TextUtils.isEmpty(roleLevel) || TextUtils.isEmpty(vipLevel)) {
            ToastUtil.show(activity.getApplicationContext(), ResUtil.getString("ylstr_role_level_not_empty"));
            return;
        } else if (TextUtils.isEmpty(roleCreateTime)) {
            ToastUtil.show(activity.getApplicationContext(), ResUtil.getString("ylstr_role_create_time") + ResUtil.getString("ylstr_not_empty"));
            return;
        }

        YlGame.paramsData = paramsData;
        openChannel(activity, "roleLevelUp");
    }

    /**
     * Uses the same seven-field checks and toasts as createRole before dispatching "enterServer".
     */
    public static void enterServer(Activity activity, Map<String, String> paramsData) {
        if (!initialized) {
            Log.d("mySdk", "no init");
            return;
        }

        ResUtil.init(activity);

        String roleId = paramsData.get("role_id");
        String roleName = paramsData.get("role_name");
        String serverId = paramsData.get("server_id");
        String serverName = paramsData.get("server_name");
        String roleLevel = paramsData.get("level");
        String vipLevel = paramsData.get("vip_level");
        String roleCreateTime = paramsData.get("role_create_time");

        if (TextUtils.isEmpty(roleId) || TextUtils.isEmpty(roleName)) {
            ToastUtil.show(activity.getApplicationContext(), ResUtil.getString("ylstr_role_id_role_name_not_empty"));
            return;
        } else if (TextUtils.isEmpty(serverId) || TextUtils.isEmpty(serverName)) {
            ToastUtil.show(activity.getApplicationContext(), ResUtil.getString("ylstr_service_id_service_name_not_empty"));
            return;
        } else if (TextUtils.isEmpty(roleLevel) || TextUtils.isEmpty(vipLevel)) {
            ToastUtil.show(activity.getApplicationContext(), ResUtil.getString("ylstr_role_level_not_empty"));
            return;
        } else if (TextUtils.isEmpty(roleCreateTime)) {
            ToastUtil.show(activity.getApplicationContext(), ResUtil.getString("ylstr_role_create_time") + ResUtil.getString("ylstr_not_empty"));
            return;
        }

        YlGame.paramsData = paramsData;
        openChannel(activity, "enterServer");
    }

    /**
     * This method and the user* methods below only check initialized before dispatching. Any
     * screen or result comes from the target of openChannel.
     */
    public static void exit(Activity activity) {
        if (!initialized) {
            Log.d("mySdk", "no init");
            return;
        }

        openChannel(activity, "exit");
    }

    public static void userGift(Activity activity) {
        if (!initialized) {
            Log.d("mySdk", "no init");
            return;
        }

        openChannel(activity, "userGift");
    }

    public static void userRealName(Activity activity) {
        if (!initialized) {
            Log.d("mySdk", "no init");
            return;
        }

        openChannel(activity, "userRealName");
    }

    public static void userModifyPwd(Activity activity) {
        if (!initialized) {
            Log.d("mySdk", "no init");
            return;
        }

        openChannel(activity, "userModifyPwd");
    }

    public static void userBindEmail(Activity activity) {
        if (!initialized) {
            Log.d("mySdk", "no init");
            return;
        }

        openChannel(activity, "userBindEmail");
    }

    /**
     * YlUserIndexActivity calls this from its switch-account row, after setting its loggingOut
     * flag.
     */
    public static void userLogout(Activity activity) {
        if (!initialized) {
            Log.d("mySdk", "no init");
            return;
        }

        openChannel(activity, "userLogout");
    }

    public static void userServiceInfo(Activity activity) {
        if (!initialized) {
            Log.d("mySdk", "no init");
            return;
        }

        openChannel(activity, "userServiceInfo");
    }
}
