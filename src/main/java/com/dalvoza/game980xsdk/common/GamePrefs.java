/*
 * Stores the SDK's login data through SharedPrefsUtil: user name, password, auto-login flag, login
 * state, access token, role id and a UserInfo object. Each save method has a matching getter that
 * uses the same fixed key, so values survive between launches. When nothing is stored, getters
 * return defaults: auto-login true, logged-in false, empty strings for the name, password and role
 * id, and null for the access token.
 */
package com.dalvoza.game980xsdk.common;

import com.dalvoza.game980xsdk.bean.UserInfo;
import com.dalvoza.game980xsdk.utils.SharedPrefsUtil;

/**
 * 游戏SDK偏好设置类
 */
public class GamePrefs {
    // key
    // 保存用户名
    private static final String KEY_USER_NAME = "game_sdk_username";

    // 保存密码
    private static final String KEY_PASSWORD = "game_sdk_password";
    // 保存自动登录标志
    private static final String KEY_AUTO_LOGIN = "game_sdk_auto_login";
    // 保存登录状态
    private static final String KEY_LOGIN_STATE = "game_sdk_login";
    // 保存AccessToken
    private static final String KEY_ACCESS_TOKEN = "game_sdk_access_token";
    // 保存用户信息
    private static final String KEY_USER_INFO = "game_sdk_user_info";
    // 保存角色ID
    private static final String KEY_ROLE_ID = "game_sdk_ROLE_ID";

    /**
     * 保存登录信息
     */
    public static void saveUserInfo(UserInfo loginInfo) {
        // Stored as JSON and read back by getUserInfo, which rebuilds it as a UserInfo.
        SharedPrefsUtil.putJson(KEY_USER_INFO, loginInfo);

    }

    /**
     * 保存用户名
     */
    public static void saveUsername(String userName) {
        SharedPrefsUtil.putString(KEY_USER_NAME, userName);
    }

    /**
     * 保存自动登录标志
     */
    public static void saveAutoLogin(boolean autoLogin) {
        SharedPrefsUtil.putBoolean(KEY_AUTO_LOGIN, autoLogin);
    }

    /**
     * 返回是否自动登录
     */
    public static boolean isAutoLogin() {
        // Defaults to true, so before any saveAutoLogin call the user counts as auto-login.
        return SharedPrefsUtil.getBoolean(KEY_AUTO_LOGIN, true);
    }

    /**
     * 保存密码
     */
    public static void savePassword(String password) {
        SharedPrefsUtil.putString(KEY_PASSWORD, password);
    }

    /**
     * 保存登录状态
     */
    public static void saveLoginState(boolean isLogged) {
        SharedPrefsUtil.putBoolean(KEY_LOGIN_STATE, isLogged);
    }

    /**
     * 返回是否已经登录
     */
    public static boolean isLoggedIn() {
        return SharedPrefsUtil
                .getBoolean(KEY_LOGIN_STATE, false);
    }

    /**
     * 返回用户名
     */
    public static String getUsername() {
        return SharedPrefsUtil
                .getString(KEY_USER_NAME, "");
    }

    /**
     * 保存AccessToken
     */
    public static void saveAccessToken(String accessToken) {
        SharedPrefsUtil.putString(KEY_ACCESS_TOKEN, accessToken);
    }

    /**
     * 清空密码
     */
    public static void clearPassword() {
        // Removes the key instead of storing an empty value, so getPassword then falls back to its
        // empty-string default.
        SharedPrefsUtil.remove(KEY_PASSWORD);
    }
    /**
     * 保存ROLEID
     */
    public static void saveRoleId(String roleId){

        SharedPrefsUtil.putString(KEY_ROLE_ID, roleId);

    }
    /**
     * 获取用户密码
     */
    public static String getPassword() {
        return SharedPrefsUtil.getString(KEY_PASSWORD, "");
    }

    /**
     * 获取AccessToken
     */
    public static String getAccessToken() {
        // Unlike the other string getters, this returns null when no token was saved, so callers
        // must check for null.
        return SharedPrefsUtil
                .getStringOrNull(KEY_ACCESS_TOKEN);
    }

    /**
     * 获取用户信息
     */
    public static UserInfo getUserInfo() {
        return SharedPrefsUtil.getObject(KEY_USER_INFO,
                UserInfo.class);
    }
    /**
     * 获取roleId
     */
    public static String getRoleId() {
        return SharedPrefsUtil
                .getString(KEY_ROLE_ID, "");
    }

}
