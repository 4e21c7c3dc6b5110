/*
 * Renders a view into a PNG and saves it, trying the public Pictures location first and the app's
 * own Pictures directory second.
 */
package com.dalvoza.game980xsdk.utils;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 截图保存工具（一键注册后保存账号密码截图）
 */
public class ScreenshotUtil {

    /**
     * 把视图画成图片，保存为PNG：Android 10以上存入相册（Pictures），
     * 以下存入外部Pictures目录，都不行时存入应用的外部文件目录。
     *
     * @return 是否保存成功
     */
    public static boolean saveScreenshot(Context context, View view) {
        // A view that has not been laid out yet has width or height 0, and createBitmap would
        // reject that size.
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return false;
        }
        // draw paints the view's current state into the bitmap, so it captures what is on screen
        // at call time.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The millisecond timestamp keeps names distinct between saves, e.g.
        // game_sdk_account_1700000000000.png.
        String fileName = "game_sdk_account_" + System.currentTimeMillis() + ".png";
        try {
            // From API 29 the image goes through MediaStore, with RELATIVE_PATH placing it under
            // Pictures; older versions write a file path directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                // If insert returns null, the stream is null or compress fails, execution falls
                // through to the app-directory attempt below.
                if (uri != null && writePng(bitmap, context.getContentResolver().openOutputStream(uri))) {
                    return true;
                }
            } else {
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                // mkdirs creates the Pictures folder if it is missing; if that fails, the file
                // write is skipped.
                if ((dir.exists() || dir.mkdirs()) && writePng(bitmap, new FileOutputStream(new File(dir, fileName)))) {
                    return true;
                }
            }
        } catch (Exception e) {
            // Any failure in the public attempt, such as a missing permission, is swallowed so the
            // fallback still runs.
            e.printStackTrace();
        }
        try {
            // The app-specific directory needs no storage permission, but it is null when external
            // storage is unavailable.
            File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (dir != null && (dir.exists() || dir.mkdirs())) {
                return writePng(bitmap, new FileOutputStream(new File(dir, fileName)));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Closes the stream in finally whether compress succeeds or throws; a null stream returns
     * false without writing.
     */
    private static boolean writePng(Bitmap bitmap, OutputStream out) throws IOException {
        if (out == null) {
            return false;
        }
        try {
            // PNG is lossless, so the quality value 100 has no effect.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }
}
