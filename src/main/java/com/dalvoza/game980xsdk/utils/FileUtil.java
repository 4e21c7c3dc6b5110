/*
 * Holds an application context set once through setContext, and from it returns the app's storage
 * directory path with a trailing separator.
 */
package com.dalvoza.game980xsdk.utils;

import android.content.Context;

import java.io.File;

public class FileUtil {

    private static Context context;

    public static void setContext(Context context) {
        // The application context is stored so a passed-in Activity is not kept alive; setContext
        // must run before getStorageDir, or context is null.
        FileUtil.context = context.getApplicationContext();
    }

    /**
     * 存储目录，以分隔符结尾。外部存储不可用时用应用内部目录
     */
    public static String getStorageDir() {
        // getExternalFilesDir returns null when external storage is unavailable, and then internal
        // files are used.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath() + File.separator;
    }
}
