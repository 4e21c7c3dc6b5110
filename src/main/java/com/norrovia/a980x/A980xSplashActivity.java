/*
 * Splash screen that notifies A980xSDK when it stops, so Unity's splash callback fires, and then
 * closes itself.
 */
package com.norrovia.a980x;

import com.dalvoza.game.ui.SplashActivity;

public class A980xSplashActivity extends SplashActivity {
    @Override
    public void onSplashStop() {
        A980xSDK.getInstance().onSplashFinished();

        finish();
    }
}
