/*
 * Connects Unity to GameSDKController. Each request method stores the Unity callback method name
 * in its own field and starts the SDK call. The SDK answers through A980xSDKLogin, A980xSDKPay,
 * A980xSDKSyncUserData or A980xSplashActivity, which reach this object through the static Instance
 * and call an onXxxFinished method; that method sends the result to the stored name via
 * DoCallbackToUnityWithObject. init must run first, because it registers the login listener and
 * sets isInit, which gates lifecycle and activity-result forwarding. Each operation holds one
 * pending name, so a second request made before the first answers overwrites it.
 */
package com.norrovia.a980x;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.norrovia.plugin.BaseUnityPlugin;
import com.norrovia.plugin.NorroviaDefine;
import com.norrovia.plugin.NorroviaMainActivity;
import com.dalvoza.game980xsdk.app.Game980SDKApplication;
import com.dalvoza.game980xsdk.controller.GameSDKController;

import org.json.JSONObject;

public class A980xSDK extends BaseUnityPlugin {
    /**
     * Assigned by every constructor call, so it holds the most recently built instance and is null
     * before the first one; the listener classes use it without a null check.
     */
    public static A980xSDK Instance;

    public static A980xSDK getInstance() {
        return Instance;
    }

    public A980xSDK(){
        Instance = this;
        NorroviaMainActivity.AddListener(this);
    }

    @Override
    public void BindGameObject(String gameObjectName) {
        super.BindGameObject(gameObjectName);
    }

    /**
     * Set only by init and never cleared.
     */
    protected boolean isInit;

    /**
     * The Unity callback carries no payload and is sent as soon as the two SDK calls return; if
     * either throws, the exception propagates and no callback is sent.
     */
    public void init(String methodName){
        GameSDKController.init(NorroviaDefine.UnityMainActivity.getApplication());
        // 设置登录回调
        GameSDKController.setLoginListener(NorroviaDefine.UnityMainActivity, new A980xSDKLogin());

        isInit = true;
        DoCallbackToUnityWithObject(methodName, null);
    }

    protected String onSplashFinishedMethodName;
    /**
     * The end of the splash is reported by A980xSplashActivity.onSplashStop, which calls
     * onSplashFinished before closing itself.
     */
    public void splash(String methodName){
        onSplashFinishedMethodName = methodName;

        Intent intent = new Intent(NorroviaDefine.UnityMainActivity, A980xSplashActivity.class);
        NorroviaDefine.UnityMainActivity.startActivity(intent);
    }

    public void onSplashFinished(){
        DoCallbackToUnityWithObject(onSplashFinishedMethodName, null);
    }

    /**
     * Matched in onActivityResult to recognise the return from the overlay settings screen.
     */
    protected static final int OverlayPermissionRequestCode = 1000;

    public boolean canDrawOverlays(){
        // Before API 23 the overlay permission is granted at install, so there is nothing to ask
        // for.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M){
            return true;
        } else {
            return Settings.canDrawOverlays(NorroviaDefine.UnityMainActivity.getApplication());
        }
    }

    protected String onRequestOverlayFinishedMethodName;
    @TargetApi(Build.VERSION_CODES.M)
    public void requestOverlay(String methodName){
        onRequestOverlayFinishedMethodName = methodName;

        // When overlays are already allowed, the result is delivered at once with isSuccess true
        // and no screen opens. Otherwise the system overlay settings page for this package opens,
        // and the answer comes back through onActivityResult.
        if(canDrawOverlays()){
            A980xSDKRequestOverlayResult result = new A980xSDKRequestOverlayResult();
            result.isSuccess = true;
            onRequestOverlayFinished(result);
        } else {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + NorroviaDefine.UnityMainActivity.getPackageName()));
            NorroviaDefine.UnityMainActivity.startActivityForResult(intent, OverlayPermissionRequestCode);
        }
    }


    public void onRequestOverlayFinished(A980xSDKRequestOverlayResult result){
        DoCallbackToUnityWithObject(onRequestOverlayFinishedMethodName, result);
    }

    protected String onLoginFinishedMethodName;
    /**
     * The outcome reaches onLoginFinished through the A980xSDKLogin listener that init registers.
     */
    public void login(String methodName){
        onLoginFinishedMethodName = methodName;
        GameSDKController.login(NorroviaDefine.UnityMainActivity);
    }

    public void onLoginFinished(A980xSDKLogin.LoginResult result){
        DoCallbackToUnityWithObject(onLoginFinishedMethodName, result);
    }

    protected String onLogoutFinishedMethodName;
    /**
     * This is kept apart from logout() because the callback is sent from A980xSDKLogin.onLogout,
     * and logout() itself takes no method name, so the name must be set before a logout happens.
     */
    public void setLogoutCallback(String methodName){
        onLogoutFinishedMethodName = methodName;
    }

    public void logout(){
        GameSDKController.logout();
    }

    public void onLogoutFinished(){
        DoCallbackToUnityWithObject(onLogoutFinishedMethodName, null);
    }

    public void exit(String methodName){
        // Unity's callback is sent right after exit() returns, with no result object.
        Game980SDKApplication.getInstance().exit();

        DoCallbackToUnityWithObject(methodName, null);
    }

    protected String onPayFinishedMethodName;
    /**
     * Fields are sent as strings under snake_case keys; for example, a totalAmount of "6.00" is
     * stored as "total_amount":"6.00" with no conversion. Any exception, whether from building the
     * JSON or from the pay call, becomes a failed Result whose errorMessage is the exception
     * message.
     */
    public void pay(String methodName, String subject, String body, String totalAmount, String roleId, String roleName, String serverId, String bundle, String outTradeNo, String attach){
        try {
            // The name is stored first inside the try, so the catch branch reports to this call's
            // method name.
            onPayFinishedMethodName = methodName;
            JSONObject params = new JSONObject();
            params.put("subject", subject);
            params.put("body", body);
            params.put("total_amount", totalAmount);
            params.put("role_id", roleId);
            params.put("role_name", roleName);
            params.put("server_id", serverId);
            params.put("bundle", bundle);
            params.put("out_trade_no", outTradeNo);
            params.put("attach", attach);

            String payParams = params.toString();

            Log.d("StudioPlugin_Unity", String.format("%s pay params = %s", this.getClass().getSimpleName(), payParams));

            GameSDKController.pay(NorroviaDefine.UnityMainActivity, payParams, new A980xSDKPay());
        } catch (Exception ex){
            A980xSDKPay.Result result = new A980xSDKPay.Result();
            result.isSuccess = false;
            result.errorMessage = ex.getMessage();
            onPayFinished(result);
        }
    }

    public void onPayFinished(A980xSDKPay.Result result){
        DoCallbackToUnityWithObject(onPayFinishedMethodName, result);
    }

    protected String onSyncUserDataFinishedMethodName;
    /**
     * Follows the same pattern as pay. On an exception the Result keeps isSuccess false and is
     * sent straight to Unity rather than through onSyncUserDataFinished, with the same effect.
     */
    public void syncUserData(String methodName, String roleId, String roleName, String roleLevel, String serverId, String serverName, String vip, String partyName, String camp, String ext){
        try {
            onSyncUserDataFinishedMethodName = methodName;

            JSONObject params = new JSONObject();
            params.put("role_id", roleId);
            params.put("role_name", roleName);
            params.put("role_level", roleLevel);
            params.put("server_id", serverId);
            params.put("server_name", serverName);
            params.put("vip", vip);
            params.put("party_name", partyName);
            params.put("camp", camp);
            params.put("ext", ext);

            String syncParams = params.toString();

            Log.d("StudioPlugin_Unity", String.format("%s sync user data params = %s", this.getClass().getSimpleName(), syncParams));

            GameSDKController.syncUserData(NorroviaDefine.UnityMainActivity, syncParams, new A980xSDKSyncUserData());
        } catch (Exception e){
            Log.e("StudioPlugin_Unity", "sync user data failed", e);
            A980xSDKSyncUserData.Result result = new A980xSDKSyncUserData.Result();
            result.errorMessage = e.getMessage();
            DoCallbackToUnityWithObject(onSyncUserDataFinishedMethodName, result);
        }
    }

    protected void onSyncUserDataFinished(A980xSDKSyncUserData.Result result){
        DoCallbackToUnityWithObject(onSyncUserDataFinishedMethodName, result);
    }

    protected void onCreate(Activity activity, Bundle savedInstanceState) {
        // Lifecycle events that arrive before init are dropped, so the controller is not called
        // before it has been initialised.
        if(!isInit){
            return;
        }

        GameSDKController.onCreate(activity);
    }

    protected void onResume(Activity activity) {
        if(!isInit){
            return;
        }

        GameSDKController.onResume(activity);
    }

    protected void onPause(Activity activity) {
        if(!isInit){
            return;
        }

        GameSDKController.onPause(activity);
    }

    protected void onDestroy(Activity activity) {
        if(!isInit){
            return;
        }

        GameSDKController.onDestroy(activity);
    }

    @TargetApi(Build.VERSION_CODES.M)
    protected void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // resultCode is not used; the permission is read again from Settings to decide isSuccess.
        if(requestCode==OverlayPermissionRequestCode){
            A980xSDKRequestOverlayResult result = new A980xSDKRequestOverlayResult();
            result.isSuccess = Settings.canDrawOverlays(NorroviaDefine.UnityMainActivity.getApplication());
            onRequestOverlayFinished(result);
        }
        // Every result also goes to the SDK once init has run: the Google purchase result (10001)
        // and the float window's overlay result (20000) come back here.
        if(isInit){
            GameSDKController.onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}
