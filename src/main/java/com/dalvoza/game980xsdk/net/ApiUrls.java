/*
 * Holds the server endpoints and app credentials used by the networking code. Every URL is built
 * once, when the class is loaded, from BASE_URL, which a JVM system property can override, so that
 * property must be set before this class is first used. The credential fields are mutable statics
 * that stay null until the host app assigns them.
 */
package com.dalvoza.game980xsdk.net;

public class ApiUrls {

    /**
     * postSignedRequest uses this value both in the signature and in the appid query parameter, so
     * it must be assigned before any signed request is made.
     */
    public static String APP_ID;               // 请设置您的AppId字符串
    public static String APP_KEY;             // 请设置您的AppKey字符串
    public static String APP_SECRET;          // 请设置您的Appsecret字符串

    public static String APP_EXTRA;          // 请设置您的扩展字符串
    public static int successCode = 200;

    public static final String BASE_URL = System.getProperty("game980x.base.url", "https://api.game-sdk.example/");

    public static final String API_VERSION = "v1";

    /**
     * No separator is inserted before the version, so BASE_URL has to end with a slash.
     */
    public static final String V1_URL = BASE_URL + API_VERSION;
    /**
     * AuthInterceptor matches request URLs against this prefix, and endpoints under it are sent
     * without the bearer token.
     */
    public static final String PUBLIC_URL = V1_URL + "/public";
    public static final String LOGIN_URL = PUBLIC_URL + "/login";
    public static final String REGISTER_URL = PUBLIC_URL + "/register";
    public static final String GET_VERIFY_URL = PUBLIC_URL + "/get-verify";
    public static final String FORGOT_PASSWORD_URL = PUBLIC_URL + "/forgot-password";
    public static final String PAY_URL = V1_URL + "/pay";
    public static final String ALI_PAY_URL = PAY_URL + "/ali-pay";
    public static final String GOOGLE_PAY_INFO_URL = PAY_URL + "/goolepayinfo";
    public static final String GOOGLE_PAY_VERIFY_URL = PAY_URL + "/googlepayverify";
    public static final String POINT_URL = PAY_URL + "/point";
    public static final String DO_PAY_URL = PAY_URL + "/do-pay";
    public static final String UNIFIED_ORDER_URL = V1_URL + "/pay/unifiedorder";
    public static final String UNBIND_INFO_URL = V1_URL + "/member/un-bind-info";
    public static final String CHANGE_USERNAME_URL = V1_URL + "/member/change-username";
    public static final String CONTACT_INFO_URL = V1_URL + "/public/contact-info";

    public static final String GAME_PAY_STATE_URL = V1_URL + "/game/get-game-pay-state";

    public static final String SYNC_ROLE_INFO_URL = V1_URL + "/game-role/sync-info";

    public static final String ORDER_INDEX_URL = V1_URL + "/order/index";

    public static final String BIND_INFO_URL = V1_URL + "/member/bind-info";

    // 修改密码
    public static final String CHANGE_PASSWORD_URL = V1_URL + "/member/change-password";

    public static final String USER_INFO_URL = V1_URL+"/member/get-user-info";

    public static final String PACK_INDEX_URL = V1_URL + "/pack/index";
    public static final String MY_PACK_URL = V1_URL + "/pack/my-pack";
    public static final String GET_PACK_URL = V1_URL + "/pack/get-pack";

    public static final String PUSH_LOGIN_LOG_URL = V1_URL + "/member/push-login-log";

}
