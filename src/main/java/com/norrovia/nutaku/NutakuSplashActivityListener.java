/*
 * Receives splash events from NutakuEventSplash. Completion, cancellation and errors each report
 * to NutakuSDKExtension.onSplashFinished, so Unity's splash callback fires on any of these
 * outcomes; create and destroy events are ignored.
 */
package com.norrovia.nutaku;

import android.util.Log;
import android.widget.Toast;

import com.norrovia.plugin.NorroviaDefine;
import com.nutaku.game.sdk.event.NutakuEventSplash;

import java.util.Map;

public class NutakuSplashActivityListener implements NutakuEventSplash.SplashEventListener {
    @Override
    public void onCreateSplash() {

    }

    @Override
    public void onCompleteSplash(Map<String, Object> map) {
        NutakuSDKExtension.getInstance().onSplashFinished();
    }

    @Override
    public void onCancelSplash(Map<String, Object> map) {
        NutakuSDKExtension.getInstance().onSplashFinished();
    }

    @Override
    public void onDestroySplash() {

    }

    @Override
    public void onErrorSplash(Exception e) {
        // The error message is shown as a long toast and logged before the splash callback, so
        // Unity still moves on past the splash.
        Toast.makeText(NorroviaDefine.UnityMainActivity, e.getMessage(), Toast.LENGTH_LONG).show();
        Log.e("StudioPlugin_Unity", "onErrorSplash", e);
        NutakuSDKExtension.getInstance().onSplashFinished();
    }
}
