/*
 * Shows the splash layout, whose id is looked up by name through ResourceUtil. After a fixed delay
 * on the main thread it calls onSplashStop, which by default just finishes the activity and which
 * subclasses override to move on.
 */
package com.dalvoza.game.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.dalvoza.game980xsdk.utils.ResourceUtil;

/**
 * 闪屏：显示闪屏布局一段时间后在主线程调用 onSplashStop。子类重写 onSplashStop 处理闪屏结束。
 */
public class SplashActivity extends Activity {

    // 闪屏显示时间(毫秒)
    private static final long SPLASH_TIME = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run before the layout lookup on the next line.
        ResourceUtil.init(this);
        setContentView(ResourceUtil.getLayoutId("game_sdk_activity_splash"));

        // The delayed call is posted once per onCreate, so a recreated activity, for example after
        // rotation, schedules another call.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                onSplashStop();
            }
        }, SPLASH_TIME);
    }

    /**
     * 闪屏结束，默认关闭闪屏
     */
    public void onSplashStop() {
        finish();
    }
}
