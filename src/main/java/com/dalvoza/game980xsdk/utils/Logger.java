/*
 * Singleton wrapper around android.util.Log with the fixed tag Game980SDK. Two public static flags
 * gate output: enableDebug covers verbose and debug, and enableError covers error. Both start
 * false, so nothing is logged until they are turned on.
 */
package com.dalvoza.game980xsdk.utils;

import android.util.Log;

/**
 * SDK日志，GameSDKController.setDebugMode 打开或关闭
 */
public class Logger {

    private static final String TAG = "Game980SDK";

    // verbose 和 debug 的开关
    public static boolean enableDebug = false;
    // error 的开关
    public static boolean enableError = false;

    private static Logger instance;

    private Logger() {

    }

    public static synchronized Logger getInstance() {
        if (instance == null) {
            instance = new Logger();
        }
        return instance;
    }

    public void verbose(String msg) {
        if (enableDebug) {
            Log.v(TAG, msg);
        }
    }

    public void debug(String msg) {
        if (enableDebug) {
            Log.d(TAG, msg);
        }
    }

    public void error(String msg) {
        if (enableError) {
            Log.e(TAG, msg);
        }
    }
}
