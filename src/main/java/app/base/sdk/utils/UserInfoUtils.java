/*
 * Keeps two sets of login data in one private preferences file. The SDK account (username,
 * password, token and three bind flags) is also mirrored into YlGame's static fields, while the
 * channel account (user id, name, token and three flags) is stored only on disk. saveUserInfo and
 * clearUserInfo write memory and disk together, clearCache rebuilds memory from disk, and
 * setUserInfo, getUserInfo and removeUserInfo touch only the channel keys. Nullable Integer flags
 * go through putInteger and getInteger, so null is stored as an absent key and read back as null
 * rather than 0.
 */
package app.base.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.game.ylsdklibrary.YlGame;

/**
 * 登录用户信息：内存中保存在 YlGame 的静态字段，同时持久化到 SharedPreferences，下次启动可快速登录
 */
public class UserInfoUtils {

    private static final String PREFS_NAME = "yl_user_info";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 保存登录用户信息
     */
    public static void saveUserInfo(Context context, String username, String password, String accessToken,
                                    Integer bindIdCard, Integer bindEmail, Integer bindMobile) {
        YlGame.username = username;
        // usernameEver records the last account that logged in. Unlike username, it survives
        // clearUserInfo.
        YlGame.usernameEver = username;
        YlGame.password = password;
        YlGame.accessToken = accessToken;
        YlGame.isBindIdCard = bindIdCard;
        YlGame.isBindEmail = bindEmail;
        YlGame.isBindMobile = bindMobile;

        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString("username", username);
        editor.putString("username_ever", username);
        editor.putString("password", password);
        editor.putString("access_token", accessToken);
        putInteger(editor, "bind_id_card", bindIdCard);
        putInteger(editor, "bind_email", bindEmail);
        putInteger(editor, "bind_mobile", bindMobile);
        // commit writes synchronously before returning, so a clearCache call that follows reads
        // the new values.
        editor.commit();
    }

    /**
     * 清除登录用户信息（内存和缓存），保留曾经登录的用户名
     */
    public static void clearUserInfo(Context context) {
        YlGame.username = null;
        YlGame.password = null;
        YlGame.accessToken = null;
        YlGame.isBindIdCard = null;
        YlGame.isBindEmail = null;
        YlGame.isBindMobile = null;

        // username_ever is not removed here, so the last-used name is still available after
        // logout.
        getPrefs(context).edit()
                .remove("username")
                .remove("password")
                .remove("access_token")
                .remove("bind_id_card")
                .remove("bind_email")
                .remove("bind_mobile")
                .commit();
    }

    /**
     * 丢弃内存中的用户信息，重新从缓存读取
     */
    public static void clearCache(Context context) {
        SharedPreferences prefs = getPrefs(context);
        // Absent keys become null, so after clearUserInfo this leaves YlGame logged out while
        // keeping usernameEver.
        YlGame.username = prefs.getString("username", null);
        YlGame.usernameEver = prefs.getString("username_ever", null);
        YlGame.password = prefs.getString("password", null);
        YlGame.accessToken = prefs.getString("access_token", null);
        YlGame.isBindIdCard = getInteger(prefs, "bind_id_card");
        YlGame.isBindEmail = getInteger(prefs, "bind_email");
        YlGame.isBindMobile = getInteger(prefs, "bind_mobile");
    }

    /**
     * 渠道用户信息
     */
    public static Boolean setUserInfo(Context context, String user_id, String user_name, String token,
                                      Integer is_login, Integer is_verified, Integer is_adult) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString("user_id", user_id);
        editor.putString("user_name", user_name);
        editor.putString("token", token);
        putInteger(editor, "is_login", is_login);
        putInteger(editor, "is_verified", is_verified);
        putInteger(editor, "is_adult", is_adult);
        // Returns commit's result, which is false when the write to disk failed.
        return editor.commit();
    }

    /**
     * 是否已保存渠道用户信息
     */
    public static Boolean getUserInfo(Context context) {
        // Only user_id decides the answer; the other channel keys are not checked.
        return getPrefs(context).getString("user_id", null) != null;
    }

    public static Boolean removeUserInfo(Context context) {
        return getPrefs(context).edit()
                .remove("user_id")
                .remove("user_name")
                .remove("token")
                .remove("is_login")
                .remove("is_verified")
                .remove("is_adult")
                .commit();
    }

    private static void putInteger(SharedPreferences.Editor editor, String key, Integer value) {
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putInt(key, value);
        }
    }

    private static Integer getInteger(SharedPreferences prefs, String key) {
        // contains is checked first because getInt alone cannot tell a stored 0 from a missing
        // key. A stored 0 reads back as 0, and a removed key reads back as null.
        return prefs.contains(key) ? Integer.valueOf(prefs.getInt(key, 0)) : null;
    }
}
