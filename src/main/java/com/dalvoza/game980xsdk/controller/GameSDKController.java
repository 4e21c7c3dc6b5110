/*
 * Static entry points that the game calls for SDK setup, login, payment, role sync and activity
 * lifecycle events. init and onCreate load resources and the image cache, and copy the app
 * credentials from manifest meta-data into ApiUrls. login shows a dialog fragment; on success it
 * starts the floating window through FloatActionController and fetches the payment setup for
 * GooglePayManager. pay and googlePay first create an order on the server, then open either a web
 * payment page or a Google Play purchase. Lifecycle hooks forward to the floating window, and
 * onActivityResult rechecks the overlay permission before handing the result to GooglePayManager.
 */
package com.dalvoza.game980xsdk.controller;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.dalvoza.game980xsdk.common.GamePrefs;
import com.dalvoza.game980xsdk.app.Game980SDKApplication;
import com.dalvoza.game980xsdk.bean.CheckPayResult;
import com.dalvoza.game980xsdk.bean.Json;
import com.dalvoza.game980xsdk.bean.PubilcKeyBean;
import com.dalvoza.game980xsdk.bean.UserInfo;
import com.dalvoza.game980xsdk.bean.WapPayBean;
import com.dalvoza.game980xsdk.pay.GooglePayManager;
import com.dalvoza.game980xsdk.callback.LoginCallBack;
import com.dalvoza.game980xsdk.callback.PayResultListener;
import com.dalvoza.game980xsdk.callback.SyncUserListener;
import com.dalvoza.game980xsdk.googlepay.OnGooglePayListener;
import com.dalvoza.game980xsdk.net.ApiUrls;
import com.dalvoza.game980xsdk.net.ResponseCallback;
import com.dalvoza.game980xsdk.net.RsaRequestHelper;
import com.dalvoza.game980xsdk.sdk.dialog.ExitGameDialog;
import com.dalvoza.game980xsdk.sdk.dialog.GameSDKDialog;
import com.dalvoza.game980xsdk.sdk.dialog.LoadingDialog;
import com.dalvoza.game980xsdk.ui.WapPayActivity;
import com.dalvoza.game980xsdk.utils.ApkReader;
import com.dalvoza.game980xsdk.utils.Logger;
import com.dalvoza.game980xsdk.utils.PackageUtil;
import com.dalvoza.game980xsdk.utils.ResourceUtil;
import com.dalvoza.game980xsdk.utils.SharedPrefsUtil;
import com.dalvoza.game980xsdk.utils.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GameSDKController {

    /**
     * Must match the request code that FloatActionController.startMonkServer passes to the overlay
     * settings screen.
     */
    private static int overlayRequestCode = 20000;
    /**
     * Game-supplied listener set by setLoginListener; the login dialog callbacks and logout relay
     * to it only when it is not null.
     */
    private static LoginCallBack loginCallBack;
    /**
     * The login dialog currently open, kept so onConfigurationChanged can relayout it; cleared
     * only after a successful login.
     */
    private static GameSDKDialog loginDialog;
    /**
     * Blocks a second login dialog. Set in login, and reset when the dialog reports success,
     * failure or logout, or when the config check fails.
     */
    private static boolean loggingIn;
    /**
     * Created lazily on the main looper for the delayed permission check in onActivityResult.
     */
    private static Handler permissionHandler;

    private GameSDKController() {

    }

    private static void initDiskCache(Context context) {
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
        // 50 * 1024 * 1024 = 52,428,800 bytes of disk cache, with memory and disk caching on by
        // default for every image.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).diskCacheSize(50 * 1024 * 1024).defaultDisplayImageOptions(options).build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Copies app id, key, secret and package name into ApiUrls in that order and returns false at
     * the first empty value; values before it are already stored, and later ones keep their old
     * contents.
     */
    private static boolean checkSdkConfig(Context context) {
        String appId = PackageUtil.getMetaData(context, PackageUtil.KEY_APP_ID);
        String appKey = PackageUtil.getMetaData(context, PackageUtil.KEY_APP_KEY);
        String appSecret = PackageUtil.getMetaData(context, PackageUtil.KEY_APP_SECRET);
        String appExtra = PackageUtil.getPackageName(context);

        if (!TextUtils.isEmpty(appId)) {
            ApiUrls.APP_ID = appId;
        } else {
            return false;
        }
        if (!TextUtils.isEmpty(appKey)) {
            ApiUrls.APP_KEY = appKey;
        } else {
            return false;
        }
        if (!TextUtils.isEmpty(appSecret)) {
            ApiUrls.APP_SECRET = appSecret;
        } else {
            return false;
        }
        if (!TextUtils.isEmpty(appExtra)) {
            ApiUrls.APP_EXTRA = appExtra;
        } else {
            return false;
        }


        return true;
    }

    /**
     * 检查订单支付状态
     */
    public static void checkPay(final Activity activity,final OnCheckPayResult callback) {
        // Posts the package name to the pay-state endpoint from the UI thread. The callback gets a
        // JSON string on request failure and on any non-null result; a null result or a JSON error
        // while building the body yields no call.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
        try {
            JSONObject object = new JSONObject();
            object.put("package_name", PackageUtil.getPackageName(activity));
            RsaRequestHelper.postSignedRequest(activity, ApiUrls.GAME_PAY_STATE_URL,
                    object.toString(), new ResponseCallback<CheckPayResult>() {

                        @Override
                        public void onFailure(Exception e) {
                            Logger.getInstance().error("checkPay_fail");
                            if(callback!=null){
                                Json json=new Json();
                                json.setRet(1007);
                                json.setMsg("\u5931\u8d25");
                                // Failure reply: ret 1007, a fixed message and empty data,
                                // serialized by Json.toString.
                                json.setData("");
                                callback.onResult(json.toString());
                            }
                        }

                        @Override
                        public void onSuccess(CheckPayResult checkPayResult) {
                            if (checkPayResult != null&&callback!=null) {
                                // On the success code, the server object itself is returned with
                                // ret rewritten to 1006 and serialized by Gson; any other code
                                // gets the same 1007 reply as a failed request.
                                if (checkPayResult.getRet() == ApiUrls.successCode) {
                                    //返回给游戏
                                    checkPayResult.setRet(1006);
                                    Gson gson = new Gson();
                                    String json = gson.toJson(checkPayResult);
                                    callback.onResult(json);
                                    Logger.getInstance().debug("checkPay_success");
                                }
                                else {
                                    Json json=new Json();
                                    json.setRet(1007);
                                    json.setMsg("\u5931\u8d25");
                                    json.setData("");
                                    callback.onResult(json.toString());
                                    Logger.getInstance().error("checkPay_fail");
                                }
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
            }});
    }

    /**
     * 退出游戏
     */
    public static void exit(final Activity activity) {
        // The game exits only from the dialog's exit-button listener, not when the dialog is
        // shown.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ExitGameDialog exitGameDialog = new ExitGameDialog(activity);
                exitGameDialog.setOnExitClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logger.getInstance().verbose("act_name:test");
                        //退出游戏
                        Game980SDKApplication.getInstance().exit();
                    }
                });
                exitGameDialog.show();
            }
        });
    }

    /**
     * Reads the stored user from GamePrefs; no network call is made.
     */
    public static UserInfo getUser() {
        return GamePrefs.getUserInfo();
    }

    /**
     * 使用谷歌支付
     */
    public static void googlePay(final Activity activity, final String coin_json, final OnGooglePayListener onPayListener) {
        // Runs on the UI thread because it shows a loading dialog. coin_json must be valid JSON;
        // otherwise the parse error is only printed, and no dialog or order is created.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject object = new JSONObject(coin_json);
                    final LoadingDialog loadingDialog = new LoadingDialog(activity);
                    loadingDialog.setMessage(activity.getString(ResourceUtil.getStringId("game_sdl_get_order_msg")));
                    loadingDialog.show();
                    // The value from ApkReader.readPackageComment is sent as channel_sn with the
                    // order.
                    String channel_sn = ApkReader.readPackageComment(activity);
                    object.put("channel_sn", channel_sn);
                    RsaRequestHelper.postSignedRequest(activity, ApiUrls.UNIFIED_ORDER_URL,
                            object.toString(), new ResponseCallback<WapPayBean>() {

                                @Override
                                public void onFailure(Exception e) {

                                    // On request failure the dialog closes and onPayListener is
                                    // never called.
                                    loadingDialog.dismiss();
                                    Logger.getInstance().error("get_order_fail");
                                    e.printStackTrace();
                                }

                                @Override
                                public void onSuccess(WapPayBean wapPayBean) {
                                    if (wapPayBean != null) {
                                        switch (wapPayBean.getRet()) {
                                            case 200:
                                                Logger.getInstance().verbose("get_order_success");
                                                JSONObject object = null;
                                                try {
                                                    // Parses coin_json again, so bundle and out_trade_no
                                                    // come from the game's input rather than the server
                                                    // reply, and go straight to the purchase.
                                                    object = new JSONObject(coin_json);
                                                    String bundle = object.optString("bundle");
                                                    String out_trade_no = object.optString("out_trade_no");
                                                    GooglePayManager.getInstance().purchase(activity, bundle, out_trade_no,onPayListener);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                break;
                                            default:
                                                // Any code other than 200 shows the server message
                                                // as a toast and starts no purchase.
                                                ToastUtil.show(activity, wapPayBean.getMsg());
                                                Logger.getInstance().debug("error:" + wapPayBean.getMsg());
                                                break;
                                        }

                                    }
                                    // Dismissed after either branch, and also for a null reply.
                                    loadingDialog.dismiss();
                                }
                            });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * The result of checkSdkConfig is ignored here; login repeats the check and stops if it fails.
     */
    public static void init(Context context) {
        ResourceUtil.init(context);
        initDiskCache(context);
        SharedPrefsUtil.setContext(context);
        checkSdkConfig(context);

    }

    /**
     * 初始化谷歌支付，获得相关的产品参数
     */
    public static void initGooglePay(final Activity activity) {
        // Asks the server for the public key and pay items of this package. A failure is ignored
        // and leaves GooglePayManager untouched.
        JSONObject object = new JSONObject();
        try {
            String package_name = PackageUtil.getPackageName(activity);
            object.put("package_name", package_name);
            RsaRequestHelper.postSignedRequest(activity, ApiUrls.GOOGLE_PAY_INFO_URL,
                    object.toString(), new ResponseCallback<PubilcKeyBean>() {


                        @Override
                        public void onFailure(Exception e) {

                        }
                        @Override
                        public void onSuccess(PubilcKeyBean pubilcKeyBean) {
                            if(pubilcKeyBean!=null){
                              GooglePayManager.getInstance().setPublicKey(pubilcKeyBean.getPublicKey());
                                List<String> productIds=new ArrayList<>();
                                // Each pay item's bundle becomes a product id; the key and ids are
                                // set before attach is called.
                                for(PubilcKeyBean.PayItemsBean payItemsBean:pubilcKeyBean.getPayItems()){
                                    Logger.getInstance().debug("pubilcKeyBean:"+payItemsBean.getBundle());
                                    productIds.add(payItemsBean.getBundle());
                                }
                                GooglePayManager.getInstance().setProductIds(productIds);
                                GooglePayManager.getInstance().attach(activity);

                            }

                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 登录
     */

    public static synchronized void login(final Activity activity) {
        // The class lock makes the check-and-set of loggingIn atomic, so concurrent calls open at
        // most one dialog. The flag stays true until a dialog callback or the config check resets
        // it.
        if (loggingIn) {
            return;
        }
        loggingIn = true;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Re-reads the manifest config through the application context; on failure the
                // flag is released, so the game can call login again.
                if (!checkSdkConfig(activity.getApplicationContext())) {
                    loggingIn = false;
                    String  msg="\u521d\u59cb\u5316\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5AndroidMainfest.xml\u662f\u5426\u914d\u7f6esdk\u53c2\u6570";
                    ToastUtil.show(activity, msg);
                    Logger.getInstance().error("error_code:1001,msg:"+msg);
                    return;
                }
                loginDialog = new GameSDKDialog();
                FragmentManager fragmentManager = activity.getFragmentManager();
                loginDialog.setLoginCallBack(new LoginCallBack() {
                    @Override
                    public void onLoginSuccess(UserInfo userInfo) {
                        if (loginCallBack != null) {
                            loginCallBack.onLoginSuccess(userInfo);
                        }
                        // After the game is told, the float window is started (asking for overlay
                        // permission if it is missing) and the payment setup is fetched.
                        FloatActionController.getInstance().startMonkServer(activity);
                        initGooglePay(activity);
                        // Only success drops the dialog reference; failure and logout keep it for
                        // onConfigurationChanged.
                        loginDialog = null;
                        loggingIn = false;
                    }

                    @Override
                    public void onLoginFailed() {
                        if (loginCallBack != null) {
                            loginCallBack.onLoginFailed();
                        }
                        loggingIn = false;
                    }

                    @Override
                    public void onLogout() {
                        if (loginCallBack != null) {
                            loginCallBack.onLogout();
                        }
                        loggingIn = false;
                    }
                });
                if (!loginDialog.isAdded()) {
                    loginDialog.show(fragmentManager, "");

                }

            }

        });

    }

    /**
     * 用户注销
     *
     */
    public static void logout() {
        // Stops the float service before telling the game; no server call is made here.
        FloatActionController.getInstance().stopMonkServer();
        if (loginCallBack != null) {
            loginCallBack.onLogout();
        }
    }

    /**
     * 页面返回事件
     */
    public static boolean onActivityResult(final Activity activity, final int requestCode, final int resultCode, Intent data) {
        // Only the overlay request code triggers the permission recheck, which runs 500 ms later
        // on the main looper.
        if (requestCode == overlayRequestCode) {
            if (permissionHandler == null) {
                permissionHandler = new Handler(Looper.getMainLooper());
            }
            permissionHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        boolean open = Settings.canDrawOverlays(activity);
                        Log.e("PermissionRequest", "open = " + open);
                        // If canDrawOverlays is false, it stops here. Otherwise the AppOps mode
                        // below decides whether the service starts.
                        if (!open) {
                            Logger.getInstance().verbose("\u60ac\u6d6e\u6743\u9650\u6ca1\u6709\u5f00\u542f");
                            ToastUtil.show(activity, "\u60ac\u6d6e\u6743\u9650\u6ca1\u6709\u5f00\u542f");
                            return;
                        } else {
                            Logger.getInstance().verbose("\u60ac\u6d6e\u6743\u9650\u5df2\u5f00\u542f");
                            ToastUtil.show(activity, "\u60ac\u6d6e\u6743\u9650\u5df2\u5f00\u542f");
                        }
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && requestCode == overlayRequestCode) {
                        //判断是否开启悬浮窗口权限
                        AppOpsManager manager = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
                        // MODE_ALLOWED and MODE_IGNORED both start the float service, MODE_ERRORED
                        // only warns, and other modes do nothing.
                        int mode = manager.checkOpNoThrow("android:system_alert_window", Process.myUid(), activity.getPackageName());
                        switch (mode) {
                            case AppOpsManager.MODE_ALLOWED:
                            case AppOpsManager.MODE_IGNORED:
                                ToastUtil.show(activity, "\u60ac\u6d6e\u6743\u9650\u5df2\u5f00\u542f");
                                Logger.getInstance().verbose("\u60ac\u6d6e\u6743\u9650\u5df2\u5f00\u542f");
                                FloatActionController.getInstance().startMonkServer(activity);
                                break;
                            case AppOpsManager.MODE_ERRORED:
                                ToastUtil.show(activity, "\u60ac\u6d6e\u6743\u9650\u6ca1\u6709\u5f00\u542f");
                                Logger.getInstance().verbose("\u60ac\u6d6e\u6743\u9650\u6ca1\u6709\u5f00\u542f");
                                break;
                            default:
                                break;
                        }
                        Log.e("PermissionRequest", "mode = " + mode);
                    }
                }
            }, 500);
        }
        // Every result, including the overlay code, is also handed to GooglePayManager, and its
        // answer is returned at once, before the delayed check runs.
        return GooglePayManager.getInstance().handleActivityResult(requestCode, resultCode, data);

    }

    /**
     * 页面配置改变事件
     */
    public static void onConfigurationChanged(Activity activity) {
        // Puts the float view back in place and relayouts any open login dialog.
        FloatActionController.getInstance().reset();
        if (loginDialog != null) {
            loginDialog.updateLayout();
        }

    }

    /**
     * 页面创建事件
     */
    public static void onCreate(Activity activity) {
        // Loads config, asks for storage permission and saves a logged-out state.
        init(activity);
        requestPermission(activity);
        GamePrefs.saveLoginState(false);

    }

    /**
     * 页面销毁事件
     */
    public static void onDestroy(Activity activity) {
        FloatActionController.getInstance().stopMonkServer();
    }

    /**
     * 页面暂停事件
     */
    public static void onPause(Activity activity) {
        // Hides through the registered callback; with none registered, nothing happens.
        FloatActionController.getInstance().hide();
    }

    /**
     * 页面权限请求事件
     */
    public static void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        // Code 1 is the storage request from requestPermission; an empty result array means the
        // request was cancelled, and it is ignored.
        switch (requestCode) {

            case 1: {

                // 如果请求被取消，那么grantResults数组为空
                if (grantResults.length == 0) {
                    return;
                }

                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    //申请成功
                    Logger.getInstance().verbose("\u7528\u6237\u6388\u6743\u5b58\u50a8\u6743\u9650");
                } else {

                    //申请失败
                    Logger.getInstance().verbose("\u7528\u6237\u5b58\u50a8\u6743\u9650" + grantResults[0]);
                }

                return;
            }
        }
    }

    /**
     * 页面回复事件
     */
    public static void onResume(Activity activity) {
        // Shows the float through the callback; with none registered, it tries restartMonkServer
        // instead.
        FloatActionController.getInstance().show(activity);

    }

    /**
     * 支付
     */
    public static void pay(final Activity activity, final String coin_json, final PayResultListener payResultListener) {
        // Creates an order the same way googlePay does; on code 200 it opens WapPayActivity with
        // the pay URL from the reply.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject object = new JSONObject(coin_json);
                    final LoadingDialog loadingDialog = new LoadingDialog(activity);
                    loadingDialog.setMessage(activity.getString(ResourceUtil.getStringId("game_sdl_get_order_msg")));
                    loadingDialog.show();
                    String channel_sn = ApkReader.readPackageComment(activity);
                    object.put("channel_sn", channel_sn);

                    Logger.getInstance().verbose("coin_json:" + object.toString());

                    RsaRequestHelper.postSignedRequest(activity, ApiUrls.UNIFIED_ORDER_URL,
                            object.toString(), new ResponseCallback<WapPayBean>() {

                                @Override
                                public void onFailure(Exception e) {

                                    // On request failure the dialog closes and payResultListener
                                    // is never called.
                                    loadingDialog.dismiss();
                                    Logger.getInstance().error("get_order_fail");
                                    e.printStackTrace();
                                }

                                @Override
                                public void onSuccess(WapPayBean wapPayBean) {
                                    if (wapPayBean != null) {
                                        switch (wapPayBean.getRet()) {
                                            case 200:
                                                Logger.getInstance().debug("get_order_success");
                                                //订单成功

                                                String web_url = wapPayBean.getData().getPayUrl();
                                                // The listener goes into a static field of
                                                // WapPayActivity before startActivity, so it is in
                                                // place when the activity starts.
                                                WapPayActivity.setPayResultListener(payResultListener);
                                                Intent intent = new Intent(activity, WapPayActivity.class);
                                                intent.putExtra("web_url", web_url);
                                                activity.startActivity(intent);
                                                break;
                                            default:
                                                // Any other code shows the server message as a toast
                                                // and opens no payment page.
                                                ToastUtil.show(activity, wapPayBean.getMsg());
                                                Logger.getInstance().debug("error:" + wapPayBean.getMsg());
                                                break;
                                        }

                                    }
                                    loadingDialog.dismiss();
                                }
                            });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Posts the user id and channel to the login-log endpoint. A JSON error is only printed, and
     * the request still goes out with the fields set so far. getUser must return a user here, or
     * getId throws.
     */
    public static void pushLoginLog(Context context) {
        JSONObject object = new JSONObject();
        try {
            object.put("memberid", GameSDKController.getUser().getId());
            String channel_sn = ApkReader.readPackageComment(context);
            object.put("channel_sn", channel_sn);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RsaRequestHelper.postSignedRequest(context, ApiUrls.PUSH_LOGIN_LOG_URL,
                object.toString(), new ResponseCallback<String>() {


                    @Override
                    public void onFailure(Exception e) {
                        Logger.getInstance().error("pushLoginLog_error");
                        e.printStackTrace();
                    }

                    @Override
                    public void onSuccess(String s) {
                        Logger.getInstance().debug("pushLoginLog_success:" + s);
                    }
                });
    }


    /**
     * 动态获取权限
     */
    public static void requestPermission(Activity activity) {
        // Requests WRITE_EXTERNAL_STORAGE with request code 1, which onRequestPermissionsResult
        // handles; any exception is printed and ignored.
        try {
            //检查权限（NEED_PERMISSION）是否被授权 PackageManager.PERMISSION_GRANTED表示同意授权
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                Logger.getInstance().verbose("\u6ca1\u6709\u5b58\u50a8\u6743\u9650");

                //申请权限
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

            } else {
                Logger.getInstance().verbose("\u6709\u5b58\u50a8\u6743\u9650");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One flag turns on or off both debug and error logging.
     */
    public static void setDebugMode(boolean debug) {
        Logger.enableDebug = debug;
        Logger.enableError = debug;
    }

    /**
     * activity is not used; only the listener is stored, replacing any earlier one.
     */
    public static void setLoginListener(final Activity activity, LoginCallBack loginCallBack) {
        GameSDKController.loginCallBack = loginCallBack;
    }

    /**
     * 同步用户数据
     */
    public static void syncUserData(final Activity activity, final String jsonParams, final SyncUserListener syncListener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject object = new JSONObject(jsonParams);
                    // role_id is saved before the request is sent, so it is kept even if the sync
                    // fails.
                    GamePrefs.saveRoleId(object.optString("role_id"));
                    // member_id is sent as a string. A null stored user throws here, and the catch
                    // below reports it through onFailed.
                    object.put("member_id", GameSDKController.getUser().getId() + "");
                    String channel_sn = ApkReader.readPackageComment(activity);
                    object.put("channel_sn", channel_sn);

                    Logger.getInstance().verbose("syncUserData:" + object.toString());

                    RsaRequestHelper.postSignedRequest(activity, ApiUrls.SYNC_ROLE_INFO_URL,
                            object.toString(), new ResponseCallback<String>() {


                                @Override
                                public void onFailure(Exception e) {
                                    Logger.getInstance().error("sync_body:fail");
                                    if (syncListener != null) {
                                        syncListener.onFailed();
                                    }

                                }

                                @Override
                                public void onSuccess(String s) {

                                    if (syncListener != null) {
                                        syncListener.onSuccess(s);
                                    }
                                    Logger.getInstance().debug("sync_body_success:" + s);
                                }
                            });


                } catch (Exception e) {
                    // Any error while building the body, bad JSON included, reports onFailed and
                    // sends no request.
                    if(syncListener!=null){
                        syncListener.onFailed();
                    }
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Receives checkPay's outcome as a JSON string.
     */
    public interface OnCheckPayResult {
        void onResult(String result);
    }
}
