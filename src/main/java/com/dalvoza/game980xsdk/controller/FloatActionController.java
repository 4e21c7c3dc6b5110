/*
 * Routes floating-window requests either to a registered FloatCallBack or to FloatWindowService,
 * through one lazily created instance. Once a callback is registered, show, hide and reset forward
 * to it. Before that, show falls back to restartMonkServer, and hide and reset do nothing.
 * startMonkServer starts the service when overlay permission is held; otherwise it opens the
 * system permission screen on Android 6.0 and later, or calls LegacyFloatStarter on older
 * versions.
 */
package com.dalvoza.game980xsdk.controller;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.dalvoza.game980xsdk.common.GamePrefs;
import com.dalvoza.game980xsdk.service.FloatWindowService;
import com.dalvoza.game980xsdk.sdk.compat.LegacyFloatStarter;
import com.dalvoza.game980xsdk.utils.Logger;
import com.dalvoza.game980xsdk.utils.PermissionChecker;
import com.dalvoza.game980xsdk.utils.ResourceUtil;
import com.dalvoza.game980xsdk.utils.ToastUtil;

public class FloatActionController {


    /**
     * Set by registerCallLittleMonk and never cleared here; while it is null, show, hide and reset
     * take their fallback paths.
     */
    private FloatCallBack callback;

    /**
     * The JVM initializes this holder only when getInstance first touches it, and class
     * initialization runs once, so the instance is created once even across threads.
     */
    private static class LittleMonkProviderHolder {
        private static final FloatActionController instance = new FloatActionController();
    }

    private FloatActionController() {

    }

    public static FloatActionController getInstance() {
        return LittleMonkProviderHolder.instance;
    }

    public void  show(Activity activity){
        if(callback==null){
            restartMonkServer(activity);
            return;
        }
        callback.show();
    }

    public void  hide(){
        if(callback==null){
            return;
        }
        callback.hide();
    }

    public void  reset(){
        if(callback==null){
            return;
        }
        callback.reset();

    }

    public void  registerCallLittleMonk(FloatCallBack callback){
        this.callback=callback;
    }

    /*
    *开启悬浮窗口
    * */
    public void startMonkServer(Activity activity) {

        // 进行适配
        if (PermissionChecker.hasFloatPermission(activity)) {
            Logger.getInstance().verbose("window manager \u6709\u6743\u9650");
            FloatWindowService.getInstance().start(activity);
        } else {
            Logger.getInstance().verbose("window manager \u65e0\u6743\u9650");
            ToastUtil.show(activity, ResourceUtil.getStringId("game_sdk_float_permission"));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//6.0及以上采用该方式
                // 请求悬浮窗口权限
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                // 20000 must stay equal to GameSDKController's overlayRequestCode, or
                // onActivityResult never rechecks the permission after the settings screen
                // returns.
                activity.startActivityForResult(intent, 20000);
            } else {
                // 6.0以下采用旧的方式
                LegacyFloatStarter.getInstance().start(activity);
            }
        }

    }

    /*
    *重新开启悬浮窗口
    * */
    public void restartMonkServer(Activity activity) {
        //判断权限后再进行显示
        if (PermissionChecker.hasFloatPermission(activity)&& GamePrefs.isLoggedIn()) {
            // Starts the service only below Android 6.0, with permission held and a logged-in
            // user; on 6.0 and later this method does nothing.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                Logger.getInstance().verbose("window manager \u6709\u6743\u9650");
                FloatWindowService.getInstance().start(activity);
            }
        }
    }

    /*
    * 停止服务
    * */
    public void stopMonkServer() {
        FloatWindowService.getInstance().stop();
    }


}
