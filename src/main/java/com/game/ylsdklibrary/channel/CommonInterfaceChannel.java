/*
 * The contract every channel implements, with one method per SDK action, each given the Activity
 * it acts on or draws into. createRole, enterServer and roleLevelUp match BaseChannel's public
 * signatures, so a BaseChannel subclass already has them.
 */
package com.game.ylsdklibrary.channel;

import android.app.Activity;

public interface CommonInterfaceChannel {

    void init(Activity activity);

    void login(Activity activity);

    void pay(Activity activity);

    void logout(Activity activity);

    void splash(Activity activity);

    void exit(Activity activity);

    void createRole(Activity activity);

    void enterServer(Activity activity);

    void roleLevelUp(Activity activity);
}
