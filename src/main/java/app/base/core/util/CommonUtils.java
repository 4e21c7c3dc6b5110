/*
 * Small Android helpers, reached through an eagerly created singleton or through static methods.
 * They read an asset file as UTF-8 text, check for an optionally signed integer string, build a
 * spinning animation, draw the window into a bitmap, write a bitmap to a file, and hash a password
 * through Md5Util. captureScreen and saveBitmap fit together: captureScreen may return null, and
 * saveBitmap answers false for a null bitmap without touching the file.
 */
package app.base.core.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.dalvoza.game980xsdk.utils.Md5Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CommonUtils {

    /**
     * Created at class load, so getInstance never returns null and needs no locking.
     */
    private static final CommonUtils instance = new CommonUtils();

    public static CommonUtils getInstance() {
        return instance;
    }

    /**
     * 读取assets中的文本文件，读取失败返回空字符串
     */
    public String readAsset(Context context, String fileName) {
        try {
            InputStream input = context.getAssets().open(fileName);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // Copies in 4096-byte chunks until read returns -1, so the whole file is collected
            // before it is decoded as UTF-8.
            while ((len = input.read(buffer)) != -1) {
                output.write(buffer, 0, len);
            }
            input.close();
            return output.toString("UTF-8");
        } catch (IOException e) {
            // Any failure to open or read, including a missing asset, yields the empty string, so
            // callers can't tell a missing file from an empty one.
            return "";
        }
    }

    public boolean isInteger(String str) {
        // Accepts one optional leading sign and then one or more digits. For example, "-42" and
        // "+7" pass, while "" and "4.2" fail. Only the form is checked, so "99999999999" passes
        // even though it does not fit in an int.
        return str != null && str.matches("^[-+]?\\d+$");
    }

    /**
     * 绕自身中心旋转的动画
     */
    public static Animation createRotateAnimation(long duration, int repeatCount, long startOffset, int repeatMode) {
        // A pivot of 0.5 relative to self puts the rotation centre at the view's own centre. The
        // linear interpolator keeps the speed constant, so repeats join without easing.
        RotateAnimation animation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(duration);
        animation.setRepeatCount(repeatCount);
        animation.setStartOffset(startOffset);
        animation.setRepeatMode(repeatMode);
        animation.setInterpolator(new LinearInterpolator());
        return animation;
    }

    /**
     * 截取当前界面，withStatusBar 为 false 时去掉状态栏部分；界面尚未布局时返回 null
     */
    public Bitmap captureScreen(Activity activity, boolean withStatusBar) {
        View view = activity.getWindow().getDecorView();
        // A decor view that has not been laid out has zero width or height, and
        // Bitmap.createBitmap would throw on it.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        if (!withStatusBar) {
            Rect frame = new Rect();
            view.getWindowVisibleDisplayFrame(frame);
            // The top of the visible frame is cut off, but only when it lies strictly inside the
            // bitmap. For example, top 72 on a 1920-pixel-high capture gives a 1848-pixel-high
            // result, and top 0 keeps the full bitmap.
            if (frame.top > 0 && frame.top < bitmap.getHeight()) {
                bitmap = Bitmap.createBitmap(bitmap, 0, frame.top, bitmap.getWidth(), bitmap.getHeight() - frame.top);
            }
        }
        return bitmap;
    }

    /**
     * 保存图片到文件，recycle 为 true 时保存后回收图片
     */
    public boolean saveBitmap(Bitmap bitmap, File file, Bitmap.CompressFormat format, int quality, boolean recycle) {
        if (bitmap == null) {
            return false;
        }
        boolean saved = false;
        try {
            File dir = file.getParentFile();
            // Missing parent directories are created first. The result of mkdirs is not checked,
            // so a failure surfaces as an IOException from FileOutputStream.
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            OutputStream output = new FileOutputStream(file);
            saved = bitmap.compress(format, quality, output);
            output.flush();
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Recycling happens whether or not the write succeeded, so when recycle is true the caller
        // must not use the bitmap afterwards.
        if (recycle && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return saved;
    }

    /**
     * 密码加密（登录、注册、重置密码、修改密码共用）
     */
    public static String encodePassword(String password) {
        // Every password-sending flow goes through this one hashing routine, so they all send
        // values computed the same way.
        return Md5Util.md5Hex(password);
    }
}
