/*
 * Looks up resource ids by name at runtime with Resources.getIdentifier, in the application's own
 * package, using a Context kept in a static field. init must be called before any getter;
 * otherwise context is null and every call throws NullPointerException. Each typed getter only
 * fixes the resource type, and a name that does not exist gives 0.
 */
package app.base.sdk.utils;

import android.content.Context;

/**
 * 按名称查找资源id（应用包名下的 getIdentifier），使用前先调用 init
 */
public class ResUtil {

    private static Context context;

    public static void init(Context ctx) {
        // Only the application context is kept, so no Activity is held in the static field. A
        // repeated init simply overwrites it.
        context = ctx.getApplicationContext();
    }

    private static int getIdentifier(String name, String type) {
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

    public static String getString(String name) {
        // An unknown name gives id 0, which getString rejects with Resources.NotFoundException.
        return context.getString(getStringId(name));
    }

    public static int getDrawableId(String name) {
        return getIdentifier(name, "drawable");
    }

    public static int getColorId(String name) {
        return getIdentifier(name, "color");
    }

    public static int getAnimId(String name) {
        return getIdentifier(name, "anim");
    }

    public static int getStyleId(String name) {
        return getIdentifier(name, "style");
    }

    public static int getIntegerId(String name) {
        return getIdentifier(name, "integer");
    }

    public static int getBoolId(String name) {
        return getIdentifier(name, "bool");
    }

    public static int getDimenId(String name) {
        return getIdentifier(name, "dimen");
    }
}
