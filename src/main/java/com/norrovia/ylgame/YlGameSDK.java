/*
 * Facade that Unity calls to drive the ylsdklibrary YlGame SDK. Each instance owns one
 * GlobalCallbackEventListener, and BindGameObject must name the GameObject that receives results.
 * Each request records its Unity callback method name on that listener, then hands the call to the
 * SDK along with the Unity activity from NorroviaDefine. Results come back through the listener's
 * SDK callbacks, except for the role-reporting methods, which call Unity as soon as the SDK call
 * returns.
 */
package com.norrovia.ylgame;

import android.util.Log;

import com.norrovia.plugin.NorroviaDefine;
import com.game.ylsdklibrary.YlGame;

import java.util.HashMap;
import java.util.Map;

public class YlGameSDK {

    protected GlobalCallbackEventListener eventListener;

    public YlGameSDK() {
        eventListener = new GlobalCallbackEventListener();
    }

    public void BindGameObject(String gameObjectName) {
        eventListener.BindGameObject(gameObjectName);
    }

    public void init(String callbackMethodName, String gameId, String channelId) {
        eventListener.onInitFinishedMethodName = callbackMethodName;
        // init and splash are the only calls here that pass eventListener to the SDK; login, pay,
        // logout and exit pass only the activity.
        YlGame.init(NorroviaDefine.UnityMainActivity, gameId, channelId, eventListener);
    }

    public void splash(String callbackMethodName) {
        eventListener.onSplashFinishedMethodName = callbackMethodName;
        YlGame.splash(NorroviaDefine.UnityMainActivity, eventListener);
    }

    public void login(String callbackMethodName) {
        eventListener.onLoginFinishedMethodName = callbackMethodName;
        // The name is stored before the SDK call, so it is already in place whenever
        // onLoginFinished fires.
        YlGame.login(NorroviaDefine.UnityMainActivity);
    }

    public void pay(String callbackMethodName, String userName, String payAmount, String orderNo, String title, String gameRoleId, String gameRoleName, String gameServerId, String extra) {
        eventListener.onPayFinishedMethodName = callbackMethodName;

        String logCallerName = this.getClass().getSimpleName();

        // The keys are fixed strings passed to the SDK. HashMap keeps null values, so a null
        // argument is sent as a key with a null value rather than left out.
        Map<String, String> params = new HashMap<>();
        params.put("username", userName);
        // payAmount is passed through as the caller's string, with no parsing or format check.
        params.put("order_amount", payAmount);
        params.put("order_no", orderNo);
        params.put("order_name", title);
        params.put("role_id", gameRoleId);
        params.put("role_name", gameRoleName);
        params.put("server_id", gameServerId);
        params.put("pay_extra", extra);
        // Logs every parameter, including user name and order details, at debug level; HashMap
        // gives no fixed key order in this text.
        Log.d(NorroviaDefine.LogTag, String.format("%s pay params = %s", logCallerName, params.toString()));

        YlGame.pay(NorroviaDefine.UnityMainActivity, params);
    }

    /**
     * Only records the name: the logout result arrives later through onLogoutFinished, and logout
     * itself takes no callback name.
     */
    public void setLogoutCallback(String callbackMethodName) {
        eventListener.onLogoutFinishedMethodName = callbackMethodName;
    }

    public void logout() {
        YlGame.logout(NorroviaDefine.UnityMainActivity);
    }

    public void exit(String callbackMethodName) {
        eventListener.onExitFinishedMethodName = callbackMethodName;
        YlGame.exit(NorroviaDefine.UnityMainActivity);
    }

    public void createRole(String callbackMethodName, String roleId, String roleName, String serverId, String serverName, String level, String vipLevel, String roleCreateTime) {
        String logCallerName = this.getClass().getSimpleName();

        Map<String, String> params = new HashMap<>();
        params.put("role_id", roleId);
        params.put("role_name", roleName);
        params.put("server_id", serverId);
        params.put("server_name", serverName);
        params.put("level", level);
        params.put("vip_level", vipLevel);
        params.put("role_create_time", roleCreateTime);
        Log.d(NorroviaDefine.LogTag, String.format("%s createRole params = %s", logCallerName, params.toString()));

        YlGame.createRole(NorroviaDefine.UnityMainActivity, params);
        // Unity is called with an empty payload right after the SDK call returns, which confirms
        // only that the call returned, not that the SDK accepted the role data.
        eventListener.withoutResultCallback(callbackMethodName);
    }

    public void roleLevelUp(String callbackMethodName, String roleId, String roleName, String serverId, String serverName, String level, String vipLevel, String roleCreateTime) {
        String logCallerName = this.getClass().getSimpleName();

        Map<String, String> params = new HashMap<>();
        params.put("role_id", roleId);
        params.put("role_name", roleName);
        params.put("server_id", serverId);
        params.put("server_name", serverName);
        params.put("level", level);
        params.put("vip_level", vipLevel);
        params.put("role_create_time", roleCreateTime);
        Log.d(NorroviaDefine.LogTag, String.format("%s roleLevelUp params = %s", logCallerName, params.toString()));

        YlGame.roleLevelUp(NorroviaDefine.UnityMainActivity, params);
        // Same immediate empty callback as createRole.
        eventListener.withoutResultCallback(callbackMethodName);
    }

    public void enterServer(String callbackMethodName, String roleId, String roleName, String serverId, String serverName, String level, String vipLevel, String roleCreateTime) {
        String logCallerName = this.getClass().getSimpleName();

        Map<String, String> params = new HashMap<>();
        params.put("role_id", roleId);
        params.put("role_name", roleName);
        params.put("server_id", serverId);
        params.put("server_name", serverName);
        params.put("level", level);
        params.put("vip_level", vipLevel);
        params.put("role_create_time", roleCreateTime);
        Log.d(NorroviaDefine.LogTag, String.format("%s enterServer params = %s", logCallerName, params.toString()));

        YlGame.enterServer(NorroviaDefine.UnityMainActivity, params);
        // Same immediate empty callback as createRole.
        eventListener.withoutResultCallback(callbackMethodName);
    }
}
