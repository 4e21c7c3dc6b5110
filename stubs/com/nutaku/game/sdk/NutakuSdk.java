/*
 * Stand-in for the Nutaku platform SDK's com.nutaku.game.sdk.NutakuSdk. Plain: initialize keeps the
 * application context and the id of the SDK's xml config resource; the splash screen needs both.
 */
package com.nutaku.game.sdk;

import android.content.Context;
import android.util.Log;

public class NutakuSdk {
    private static Context context;
    private static int configResId;

    /**
     * @param configResId id of the R.xml resource holding the SDK's settings
     */
    public static void initialize(Context context, int configResId) {
        Log.d("NutakuSdk", "initialize config id = " + configResId);
        NutakuSdk.context = context.getApplicationContext();
        NutakuSdk.configResId = configResId;
    }

    public static boolean isInitialized() {
        return context != null && configResId != 0;
    }

    public static int getConfigResId() {
        return configResId;
    }
}
