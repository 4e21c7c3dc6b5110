/*
 * Bridges Unity game code to GameSDKController. Unity calls these static methods with its main
 * activity, and each call is forwarded to the SDK. The listeners created here turn SDK results
 * into strings and send them back to a named Unity GameObject through callbackUnity. Login, Google
 * purchase and user sync results are wrapped in a Json object with a numeric ret code and a
 * message before sending, while pay and checkPay pass the SDK's string through unchanged. The four
 * constants are the method names invoked on the Unity side, so the receiving object must define
 * methods with exactly these names.
 */
package com.dalvoza.android.helper;

import android.app.Activity;
import android.util.Log;

import com.dalvoza.game980xsdk.bean.Json;
import com.dalvoza.game980xsdk.bean.UserInfo;
import com.dalvoza.game980xsdk.callback.LoginCallBack;
import com.dalvoza.game980xsdk.callback.PayResultListener;
import com.dalvoza.game980xsdk.callback.SyncUserListener;
import com.dalvoza.game980xsdk.controller.GameSDKController;
import com.dalvoza.game980xsdk.googlepay.GooglePayResult;
import com.dalvoza.game980xsdk.googlepay.OnGooglePayListener;
import com.dalvoza.game980xsdk.googlepay.Purchase;
import com.dalvoza.game980xsdk.utils.ResourceUtil;
import com.unity3d.player.UnityPlayer;

public class APaymentUnity {


    /**
     * Unity-side method names, passed as the second argument to UnitySendMessage. LOGIN_RESULT
     * receives login success, login failure and logout alike, so the receiver tells them apart by
     * ret: 1001, 1002 or 1003.
     */
    public static final String LOGIN_RESULT = "LoginResult";
    /**
     * Used by both pay and googlePay, so one Unity method gets both the SDK's raw pay string and
     * the wrapped Google result with ret 1004 or 1005.
     */
    public static final String PAY_RESULT = "PayResult";
    public static final String CHECK_PAY_RESULT = "CheckPayResult";
    public static final String SYNC_RESULT = "SyncInfoResult";

    /**
     * Delivers response as the single string argument of the method named resultCallbackName on
     * the GameObject named gameObjectName. Every listener in this class ends by calling this.
     */
    public static void callbackUnity(final String gameObjectName,final String resultCallbackName,final String response){
        UnityPlayer.UnitySendMessage(gameObjectName, resultCallbackName, response);
    }

    /**
     * 初始化sdk
     * @param activity Unity主activity
     */
    public static void init(Activity activity){
        GameSDKController.init(activity);
    }

    /**
     * 登录
     * @param activity Unity主activity
     */
    public static void login(Activity activity){
        GameSDKController.login(activity);
    }

    /**
     * 设置登录回调
     * @param activity  Unity主activity
     * @param loginCallBack 登录回调
     */
    public static void setLoginListener(Activity activity, LoginCallBack loginCallBack){
        GameSDKController.setLoginListener(activity,loginCallBack);
    }

    /**
     * 设置登录回调
     * @param activity Unity主activity
     * @param gameObjectName 接受回调的Unity物体名
     */
    public static void setOnLoginListener(final Activity activity,final String gameObjectName){

        // The anonymous listener captures gameObjectName, so every later login, login failure or
        // logout event from this listener goes to that one object.
        GameSDKController.setLoginListener(activity, new LoginCallBack() {
            @Override
            public void onLoginSuccess(UserInfo userInfo) {

                Json<UserInfo> result = new Json<UserInfo>();
                result.setRet(1001);
                result.setData(userInfo);
                result.setMsg("登录成功");
                callbackUnity(gameObjectName, LOGIN_RESULT, result.toString());
            }

            @Override
            public void onLoginFailed() {
                Json<String> result = new Json<String>();
                result.setRet(1002);
                result.setMsg("登录失败");
                result.setData("");
                callbackUnity(gameObjectName, LOGIN_RESULT, result.toString());
            }

            @Override
            public void onLogout() {
                Json<String> result = new Json<String>();
                result.setRet(1003);
                result.setMsg("登出成功");
                result.setData("");
                callbackUnity(gameObjectName, LOGIN_RESULT, result.toString());
            }
        });
    }

    /**
     * 登出
     * @param activity Unity主activity
     */
    public static void logout(Activity activity){
        GameSDKController.logout();
    }

    /**
     * 支付
     * @param activity Unity主activity
     * @param PayInfo 支付信息
     * @param gameObjectName 接受回调的Unity物体名
     */
    public static void pay(final Activity activity, String PayInfo,final String gameObjectName){

        // Both outcomes send the SDK's string as is, with no Json wrapping or ret code, so the
        // Unity side can only tell success from failure by the string's content.
        GameSDKController.pay(activity, PayInfo, new PayResultListener() {
            @Override
            public void onSuccess(String data) {
                callbackUnity(gameObjectName, PAY_RESULT, data);
            }

            @Override
            public void onFailed(String data) {
                callbackUnity(gameObjectName, PAY_RESULT, data);
            }
        });
    }

    /**
     * 谷歌支付
     * @param activity Unity主activity
     * @param productCode sku的商品id
     * @param gameObjectName 接受回调的Unity物体名
     */
    public static void googlePay(final Activity activity,String productCode,final String gameObjectName){
        GameSDKController.googlePay(activity, productCode, new OnGooglePayListener() {
            @Override
            public void onGooglePayListenerFinished(final GooglePayResult googlePayResult, Purchase purchase) {

                Json<String> result = new Json<String>();
                // On success, data carries the purchase's original JSON; on failure it carries the
                // result's message and purchase is not read. The msg text comes from string
                // resources looked up by name, so those resource names must exist in the app.
                if (googlePayResult.isSuccess()) {
                    result.setRet(1004);
                    result.setData(purchase.getOriginalJson());
                    result.setMsg(activity.getString(ResourceUtil.getStringId("game_sdk_pay_success")));
                    Log.v("tag","googlePay success:"+purchase.getOriginalJson());
                } else {
                    result.setRet(1005);
                    result.setData(googlePayResult.getMessage());
                    result.setMsg(activity.getString(ResourceUtil.getStringId("game_sdk_pay_fail")));
                    Log.v("tag","googlePay fail:"+googlePayResult.getMessage());
                }
                callbackUnity(gameObjectName, PAY_RESULT, result.toString());
            }
        });
    }

    /**
     * 结束游戏
     * @param activity Unity主activity
     */
    public static void exit(Activity activity){
        GameSDKController.exit(activity);
    }

    /**
     * 上传用户角色信息
     * @param activity Unity主activity
     * @param userData 上传的角色信息
     * @param gameObjectName 接受回调的Unity物体名
     */
    public static void sync(Activity activity, String userData,final String gameObjectName) {
        // Unlike pay, sync wraps its results: ret 1008 with the SDK's data on success, and 1009
        // with empty data on failure, both sent to SYNC_RESULT.
        GameSDKController.syncUserData(activity, userData, new SyncUserListener() {
            @Override
            public void onSuccess(String data) {
                Json<String> result = new Json<String>();
                result.setRet(1008);
                result.setMsg("sync success");
                result.setData(data);
                callbackUnity(gameObjectName, SYNC_RESULT, result.toString());
            }

            @Override
            public void onFailed() {
                Json<String> result = new Json<String>();
                result.setRet(1009);
                result.setMsg("sync fail");
                result.setData("");
                callbackUnity(gameObjectName, SYNC_RESULT, result.toString());
            }
        });
    }

    /**
     * 检查是否支付成功
     * @param activity Unity主activity
     * @param gameObjectName 接受回调的Unity物体名
     */
    public static void checkPay(Activity activity, final String gameObjectName){

        // The SDK's result string goes unchanged to CHECK_PAY_RESULT, with no ret code added.
        GameSDKController.checkPay(activity, new GameSDKController.OnCheckPayResult() {

            @Override
            public void onResult(final String result) {
                callbackUnity(gameObjectName, CHECK_PAY_RESULT, result);
            }
        });
    }



}
