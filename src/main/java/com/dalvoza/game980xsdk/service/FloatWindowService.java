/*
 * Singleton that links FloatWindowManager and FloatActionController. start creates the float
 * window from an activity and then registers this object as the controller's FloatCallBack. stop
 * removes the window and clears that registration by passing null. The show, hide and reset
 * callbacks forward straight to FloatWindowManager's static methods, so they act on whatever
 * window start created.
 */
package com.dalvoza.game980xsdk.service;

import android.app.Activity;

import com.dalvoza.game980xsdk.controller.FloatActionController;
import com.dalvoza.game980xsdk.controller.FloatCallBack;
import com.dalvoza.game980xsdk.controller.FloatWindowManager;

/**
 * 悬浮窗服务：开启时创建悬浮窗并注册为 FloatActionController 的回调，停止时移除并注销。
 */
public class FloatWindowService implements FloatCallBack {

    private static FloatWindowService instance;

    private FloatWindowService() {

    }

    public static synchronized FloatWindowService getInstance() {
        if (instance == null) {
            instance = new FloatWindowService();
        }
        return instance;
    }

    /**
     * FloatMenuView 需要 Activity 作为 context
     */
    public void start(Activity activity) {
        FloatWindowManager.createFloatWindow(activity);
        // Registration comes after creation, so a callback arriving through the controller already
        // has a window to show, hide or reset.
        FloatActionController.getInstance().registerCallLittleMonk(this);
    }

    public void stop() {
        FloatWindowManager.removeFloatWindowManager();
        // Passing null drops this service as the controller's callback, so later controller
        // actions no longer reach the removed window.
        FloatActionController.getInstance().registerCallLittleMonk(null);
    }

    @Override
    public void show() {
        FloatWindowManager.show();
    }

    @Override
    public void hide() {
        FloatWindowManager.hide();
    }

    @Override
    public void reset() {
        FloatWindowManager.reset();
    }
}
