/*
 * Stand-in for the Nutaku platform SDK's com.nutaku.game.sdk.event.NutakuEventSplash: the listeners
 * of the SDK's splash screen, and the calls the splash screen uses to tell them each event.
 */
package com.nutaku.game.sdk.event;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class NutakuEventSplash {
    public interface SplashEventListener {
        void onCreateSplash();

        void onCompleteSplash(Map<String, Object> map);

        void onCancelSplash(Map<String, Object> map);

        void onDestroySplash();

        void onErrorSplash(Exception e);
    }

    private static final List<SplashEventListener> listeners = new CopyOnWriteArrayList<SplashEventListener>();

    public static void addEventListener(SplashEventListener listener) {
        listeners.add(listener);
    }

    public static void removeEventListener(SplashEventListener listener) {
        listeners.remove(listener);
    }

    public static void dispatchCreate() {
        for (SplashEventListener listener : listeners) {
            listener.onCreateSplash();
        }
    }

    public static void dispatchComplete(Map<String, Object> map) {
        for (SplashEventListener listener : listeners) {
            listener.onCompleteSplash(map);
        }
    }

    public static void dispatchCancel(Map<String, Object> map) {
        for (SplashEventListener listener : listeners) {
            listener.onCancelSplash(map);
        }
    }

    public static void dispatchDestroy() {
        for (SplashEventListener listener : listeners) {
            listener.onDestroySplash();
        }
    }

    public static void dispatchError(Exception e) {
        for (SplashEventListener listener : listeners) {
            listener.onErrorSplash(e);
        }
    }
}
