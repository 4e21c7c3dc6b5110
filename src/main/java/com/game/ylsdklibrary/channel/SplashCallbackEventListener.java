/*
 * Single-method callback that is notified when a splash step finishes.
 */
package com.game.ylsdklibrary.channel;

public interface SplashCallbackEventListener {
    /**
     * The boxed Boolean allows null as well as true or false.
     */
    void onSplashFinished(Boolean isShow);
}
