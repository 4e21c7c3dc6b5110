/*
 * Both public methods go through makeToast. On the main thread it shows the toast at once; on any
 * other thread it posts the same toast to the main looper through one shared Handler.
 */
package app.base.sdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toast提示，可在任意线程调用，在主线程显示
 */
public class ToastUtil {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void show(Context context, String message) {
        makeToast(context, message, Toast.LENGTH_SHORT);
    }

    public static void longToast(Context context, String message) {
        makeToast(context, message, Toast.LENGTH_LONG);
    }

    private static void makeToast(final Context context, final String message, final int duration) {
        // Toast.makeText needs a looper thread, so toasts from background threads are posted
        // instead. A posted toast appears after the caller has returned, not immediately.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, message, duration).show();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, duration).show();
                }
            });
        }
    }
}
