/*
 * Empty default hooks for role creation, server entry and level-up, which channel classes override
 * and reach through super.
 */
package com.game.ylsdklibrary.channel;

import android.app.Activity;

public class BaseChannel {
    public BaseChannel() {
        super();
    }

    public void createRole(final Activity activity) {

    }

    public void enterServer(final Activity activity) {

    }

    public void roleLevelUp(final Activity activity) {

    }
}
