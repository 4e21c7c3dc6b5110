/*
 * Keeps one overlay menu view and its WindowManager in static fields, and adds, hides, re-shows
 * and removes that view. createFloatWindow must run first: it drops any previous view, then builds
 * a non-focusable, wrap-content window at the top-left corner and adds it. hide and show detach
 * and re-attach the same view and params, tracked by the shown flag. removeFloatWindowManager
 * detaches the view and nulls both the view and the manager.
 */
package com.dalvoza.game980xsdk.controller;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dalvoza.game980xsdk.sdk.widget.FloatMenuView;
import com.dalvoza.game980xsdk.utils.Logger;

public class FloatWindowManager {

    /**
     * Cached by initWindowManager and nulled by removeFloatWindowManager, so the next
     * createFloatWindow looks it up again.
     */
    private static WindowManager windowManager;
    private static FloatMenuView floatView;
    private static WindowManager.LayoutParams layoutParams;
    /**
     * True from adding the view until hide; show adds only when it is false, and hide and
     * removeFloatWindowManager remove only when it is true.
     */
    private static boolean shown = false;

    private static void initWindowManager(Context context) {
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
    }

    /**
     * 创建floatView
     */
    public static void createFloatWindow(Context context) {
        // Clears any earlier view first, so repeated calls leave only the new overlay attached.
        removeFloatWindowManager();
        layoutParams = new WindowManager.LayoutParams();
        initWindowManager(context);
        floatView = new FloatMenuView(context);
        // Android 8.0 and later require TYPE_APPLICATION_OVERLAY for app overlays; both older
        // branches set TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        } else {

            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        layoutParams.format = PixelFormat.RGBA_8888;
        // FLAG_NOT_FOCUSABLE keeps key input going to the window beneath the overlay.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        // 调整悬浮窗口显示的停靠位置为左侧置顶
        layoutParams.gravity = Gravity.START | Gravity.TOP;// 调整悬浮窗口至左上角

        // 以屏幕左上角为原点，设置x、y初始值，相对于gravity
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        layoutParams.x = 0;
        layoutParams.y = 0;

        // 设置悬浮窗口长宽数据
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // The view holds the same params object that is passed to addView here and reused by show.
        floatView.setParams(layoutParams);

        windowManager.addView(floatView, layoutParams);
        shown = true;

    }

    /**
     * 隐藏
     */
    public static void hide() {

        boolean isAttachedToWindow = true;
        // isAttachedToWindow exists only from API 19; below that the view is treated as attached.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            isAttachedToWindow = floatView != null && floatView.isAttachedToWindow();
        }

        if (shown && isAttachedToWindow && windowManager != null) {
            windowManager.removeViewImmediate(floatView);
        } else {
            Logger.getInstance().verbose("mWindowManager null");
        }
        // Cleared even when nothing was removed, so a later show adds the view again if the
        // manager is still set.
        shown = false;
    }

    /**
     * 显示
     */
    public static void show() {
        if (!shown && windowManager != null) {
            windowManager.addView(floatView, layoutParams);
        }
        shown = true;
    }

    /**
     * 移除
     */
    public static void removeFloatWindowManager() {
        if (floatView != null && windowManager != null) {

            boolean isAttachedToWindow = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                isAttachedToWindow = floatView.isAttachedToWindow();
            }

            if (shown && isAttachedToWindow && windowManager != null) {
                windowManager.removeView(floatView);
            }
            floatView = null;
            windowManager = null;
        }

    }

    /**
     * 小怪物回到原位
     */
    public static void reset() {
        if (floatView != null) {
            floatView.resetPosition();
        }
    }

}
