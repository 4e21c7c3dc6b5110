/*
 * Lazily created singleton that starts the float window without any permission check, by handing
 * the activity straight to FloatWindowService.start.
 */
package com.dalvoza.game980xsdk.sdk.compat;

import android.app.Activity;

import com.dalvoza.game980xsdk.service.FloatWindowService;

/**
 * 6.0以下的悬浮窗开启方式：不需要运行时权限，直接开启悬浮窗服务
 */
public class LegacyFloatStarter {

    private static LegacyFloatStarter instance;

    private LegacyFloatStarter() {

    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized LegacyFloatStarter getInstance() {
        if (instance == null) {
            instance = new LegacyFloatStarter();
        }
        return instance;
    }

    public void start(Activity activity) {
        FloatWindowService.getInstance().start(activity);
    }
}
