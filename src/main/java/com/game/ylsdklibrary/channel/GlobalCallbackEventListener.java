/*
 * Reports the outcome of init, login, logout, exit and payment back to the game. Login and pay
 * also hand over result data in a Bundle.
 */
package com.game.ylsdklibrary.channel;

import android.os.Bundle;

public interface GlobalCallbackEventListener {
    void onInitFinished(boolean success);
    void onLoginFinished(boolean success, Bundle bundle);
    void onLogoutFinished(boolean success);
    void onExitFinished(boolean success);
    void onPayFinished(boolean success, Bundle bundle);
}
