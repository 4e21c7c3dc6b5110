/*
 * Extracts the bundled "pluginsdk.apk" asset into a "980SDK/" folder under
 * FileUtil.getStorageDir(), then asks the system to open it with the package-archive viewer.
 * installPlugin is the only public entry point. It builds the folder path, copyApkFromAssets
 * writes the bytes to temp.apk and returns a file Uri, and launchInstaller starts the activity
 * only when that Uri is non-null. Every run overwrites the same temp.apk.
 */
package com.dalvoza.game980xsdk.utils;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ApkInstaller {
    // Copies the bundled asset to <path>/temp.apk and returns its Uri, or null on failure.
    private static Uri copyApkFromAssets(Context context, String fileName,
                                         String path) {
        Uri fileUri = null;
        try {
            InputStream is = context.getAssets().open(fileName);
            Logger.getInstance().verbose("file_path:" + path);
            File dir = new File(path);
            if (!dir.exists()) {
                // mkdir creates only the last path segment, so a missing parent leaves the folder
                // absent; the file write below then throws IOException and the method returns
                // null.
                boolean created = dir.mkdir();
                Logger.getInstance().verbose("file_path:no_exists" + created);

            } else {
                Logger.getInstance().verbose("file_path:exists");
            }

            File file = new File(path + File.separator + "temp.apk");
            fileUri = Uri.fromFile(file);

            if (!file.exists()) {
                file.createNewFile();
            }


            FileOutputStream fos = new FileOutputStream(file);
            int count = 0;
            byte[] buffer = new byte[1024];
            try {
                // Copies in 1 KB chunks until read signals end of stream.
                while ((count = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, count);
                }
            } finally {
                is.close();
                fos.close();
            }


            // Asks the media scanner to index the written file; both callbacks are null, so
            // nothing waits for the scan.
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);


            Logger.getInstance().verbose("apk_file:" + fileUri);

        } catch (IOException e) {
            e.printStackTrace();
            Log.e("ContentValues", fileName + "not exists" + "or write err");
            return null;
        } catch (Exception e) {
            return null;
        }
        return fileUri;
    }


    public static void installPlugin(Context context) {
        String dirPath = FileUtil.getStorageDir() + "980SDK/";
        launchInstaller(copyApkFromAssets(context, "pluginsdk.apk", dirPath), context);

    }

    private static void launchInstaller(Uri fileUri, Context context) {
        if (fileUri == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // NEW_TASK is needed when the context passed in is not an Activity, because startActivity
        // from a non-activity context requires it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(fileUri,
                "application/vnd.android.package-archive");
        context.startActivity(intent);

    }
}
