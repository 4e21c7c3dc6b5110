/*
 * Shows a logo read from the app assets, waits three seconds on a worker thread, then reports the
 * result through the splash listener stored in YlGame and closes itself. If the asset cannot be
 * read or decoded, the activity reports false at once and stays open without starting the delay
 * thread.
 */
package com.game.ylsdklibrary;

import app.base.sdk.utils.ResUtil;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class SplashActivity extends Activity {

    /**
     * Holds the activity only through a weak reference, so the waiting thread does not hold a
     * strong reference to it during the delay.
     */
    public static class SplashDelayRunnable implements Runnable {
        public WeakReference<Activity> activityRef;

        public SplashDelayRunnable(Activity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            Activity activity = this.activityRef.get();

            try {
                // Sleeps on the worker thread, not the UI thread. An interrupt skips finish() and
                // reports false instead of true.
                Thread.sleep(3000);
                YlGame.splashCallbackEventListener.onSplashFinished(true);
                activity.finish();
            } catch (InterruptedException e) {
                YlGame.splashCallbackEventListener.onSplashFinished(false);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ResUtil must be initialised before any of the layout, id or string lookups below.
        ResUtil.init(this);
        setContentView(ResUtil.getLayoutId("yl_splash"));

        ImageView logoImageView = findViewById(ResUtil.getId("img_ty_logo"));

        Bitmap logoBitmap;
        try (InputStream input = getResources().getAssets().open("yl_splash.png")) {
            logoBitmap = BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            e.printStackTrace();
            if (YlGame.splashCallbackEventListener != null) {
                YlGame.splashCallbackEventListener.onSplashFinished(false);
            }
            return;
        }

        // decodeStream returns null when the data cannot be decoded. This is a second failure
        // path, separate from an asset that cannot be opened.
        if (logoBitmap == null) {
            YlGame.splashCallbackEventListener.onSplashFinished(false);
            return;
        }
        logoImageView.setImageBitmap(logoBitmap);
        logoImageView.setVisibility(View.VISIBLE);

        new Thread(new SplashDelayRunnable(this)).start();
    }
}
