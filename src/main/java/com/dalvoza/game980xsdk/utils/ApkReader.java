/*
 * Opens the installed APK, found through sourceDir, as a zip and returns the archive comment,
 * which the javadoc calls the channel number. Any failure is logged and gives null. The zip is
 * closed in finally on every path.
 */
package com.dalvoza.game980xsdk.utils;

import android.content.Context;

import java.util.zip.ZipFile;

public class ApkReader {

    /**
     * 读取APK的zip注释(渠道号)，没有注释或读取失败返回null
     */
    public static String readPackageComment(Context context) {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(context.getApplicationInfo().sourceDir);
            // ZipFile.getComment returns null when the archive has no comment, so "no channel" and
            // "read failed" both reach the caller as null.
            return zipFile.getComment();
        } catch (Exception e) {
            Logger.getInstance().error("readPackageComment:" + e);
            return null;
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
