/*
 * Stand-in for the Nutaku Unity plug-in's com.nutaku.unity.NutakuApplication: only the private static
 * application context that the Unity side fills in by reflection.
 */
package com.nutaku.unity;

import android.app.Application;
import android.content.Context;

public class NutakuApplication extends Application {
    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }
}
