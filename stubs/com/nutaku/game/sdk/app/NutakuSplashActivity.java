/*
 * Stand-in for the Nutaku platform SDK's splash screen com.nutaku.game.sdk.app.NutakuSplashActivity.
 * Plain: it shows the word "Nutaku" and tells the NutakuEventSplash listeners create, then complete
 * after SPLASH_MILLIS (cancel instead when back is pressed), and destroy when it goes away. When the
 * SDK was not initialized with a config, or the screen cannot be shown, the listeners get an error
 * instead and the screen closes. Each screen ends once: complete, cancel or error.
 */
package com.nutaku.game.sdk.app;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.nutaku.game.sdk.NutakuSdk;
import com.nutaku.game.sdk.event.NutakuEventSplash;

import java.util.HashMap;

public class NutakuSplashActivity extends Activity {
    public static final long SPLASH_MILLIS = 2000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ended;

    private final Runnable completeTask = new Runnable() {
        @Override
        public void run() {
            if (end()) {
                NutakuEventSplash.dispatchComplete(new HashMap<String, Object>());
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NutakuEventSplash.dispatchCreate();
        try {
            if (!NutakuSdk.isInitialized()) {
                throw new IllegalStateException("Nutaku SDK is not initialized");
            }
            TextView text = new TextView(this);
            text.setText("Nutaku");
            text.setTextColor(Color.WHITE);
            text.setBackgroundColor(Color.BLACK);
            text.setGravity(Gravity.CENTER);
            setContentView(text);
            handler.postDelayed(completeTask, SPLASH_MILLIS);
        } catch (Exception e) {
            if (end()) {
                NutakuEventSplash.dispatchError(e);
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (end()) {
            NutakuEventSplash.dispatchCancel(new HashMap<String, Object>());
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(completeTask);
        NutakuEventSplash.dispatchDestroy();
        super.onDestroy();
    }

    /**
     * True only the first time: the screen ends once.
     */
    private boolean end() {
        if (ended) {
            return false;
        }
        ended = true;
        handler.removeCallbacks(completeTask);
        return true;
    }
}
