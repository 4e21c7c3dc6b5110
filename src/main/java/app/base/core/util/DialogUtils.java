/*
 * Shows a blocking progress dialog and later closes it. The Dialog returned by showLoading is the
 * handle the caller keeps and later passes to dismissLoading.
 */
package app.base.core.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;

/**
 * 加载中对话框
 */
public class DialogUtils {

    public static Dialog showLoading(Activity activity, String message) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(message);
        // Neither the back key nor a touch outside closes the dialog, so it stays up until
        // dismissLoading is called.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    public static void dismissLoading(Dialog dialog) {
        // A null or already hidden dialog is ignored, so repeated calls do nothing extra.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
