/*
 * Shows a toast whose text comes from a string resource. The resource is found by key through
 * ResUtil and read through the given activity.
 */
package app.ui;

import app.base.sdk.utils.ResUtil;
import app.base.sdk.utils.ToastUtil;

import android.app.Activity;
import android.content.Context;

/**
 * 显示信息的帮助操作类
 */
public class MessageHelper {

	public static void showMessage(String key, Activity activity, Context context) {
		String message = activity.getString(ResUtil.getStringId(key));
		ToastUtil.show(context, message);
	}
}
