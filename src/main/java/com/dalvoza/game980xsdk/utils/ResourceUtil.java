/*
 * Looks up resource ids by name and type in the app's own package through Resources.getIdentifier.
 * This lets code run without a generated R class. init must be called first to store the
 * application context; until then every lookup hits a null context.
 */
package com.dalvoza.game980xsdk.utils;

import android.content.Context;

/**
 * 按名字查找资源id (getIdentifier，应用包名)，init 之后才能使用
 */
public class ResourceUtil {

    private static Context context;

    public static void init(Context context) {
        // The application context is kept so an Activity passed in is not retained.
        ResourceUtil.context = context.getApplicationContext();
    }

    private static int getIdentifier(String name, String type) {
        // getIdentifier returns 0 when no resource matches, and a later use of that 0 fails with a
        // resource-not-found error.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(String name) {
        return getIdentifier(name, "layout");
    }

    public static int getId(String name) {
        return getIdentifier(name, "id");
    }

    public static int getStringId(String name) {
        return getIdentifier(name, "string");
    }

    public static int getStyleId(String name) {
        return getIdentifier(name, "style");
    }

    public static int getDrawableId(String name) {
        return getIdentifier(name, "drawable");
    }

    public static int getMipmapId(String name) {
        return getIdentifier(name, "mipmap");
    }

    public static int getColorId(String name) {
        return getIdentifier(name, "color");
    }

    public static int getAnimId(String name) {
        return getIdentifier(name, "anim");
    }
}
