/*
 * Reads values the host app declares in its manifest, plus the package name. The three key
 * constants name the application meta-data entries. getMetaData and getPackageInfoName both return
 * null instead of throwing when the lookup fails.
 */
package com.dalvoza.game980xsdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class PackageUtil {

    // AndroidManifest.xml 中 application 的 meta-data 名字
    public static final String KEY_APP_ID = "GAME980X_APP_ID";
    public static final String KEY_APP_KEY = "GAME980X_APP_KEY";
    public static final String KEY_APP_SECRET = "GAME980X_APP_SECRET";

    /**
     * 读取 application 的 meta-data，没有时返回null
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // metaData is null when the application declares no meta-data at all, and get returns
            // null when this key is absent.
            if (metaData == null || metaData.get(key) == null) {
                return null;
            }
            // String.valueOf turns non-string meta-data into text; for example, a numeric value
            // 12345, which the Bundle holds as an Integer, becomes "12345".
            return String.valueOf(metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            // NameNotFoundException is logged and falls through to the final null.
            e.printStackTrace();
        }
        return null;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * PackageInfo 中的包名
     */
    public static String getPackageInfoName(Context context) {
        try {
            // The lookup uses the context's own package name and returns the packageName field of
            // the resulting PackageInfo.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
}
