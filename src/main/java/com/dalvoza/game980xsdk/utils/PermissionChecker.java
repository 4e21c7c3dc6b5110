/*
 * Reports whether the app may draw overlays. From API 23 it asks Settings.canDrawOverlays; below
 * that it returns true.
 */
package com.dalvoza.game980xsdk.utils;

import android.app.Activity;
import android.os.Build;
import android.provider.Settings;

public class PermissionChecker {

    /**
     * 悬浮窗权限：6.0及以上查系统设置，以下默认有
     */
    public static boolean hasFloatPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(activity);
        }
        return true;
    }
}
