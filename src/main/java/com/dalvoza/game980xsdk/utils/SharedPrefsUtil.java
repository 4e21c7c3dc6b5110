/*
 * Static facade over EncryptedPreferences for the file named by prefsName. Every call opens a new
 * EncryptedPreferences and reads or writes one key. setContext must be called before any getter or
 * putter, since all but clear use the static appContext; while it is null, the
 * EncryptedPreferences constructor fails. Objects go in and out as Gson JSON strings, encrypted
 * like any other string.
 */
package com.dalvoza.game980xsdk.utils;

import android.content.Context;

import com.google.gson.Gson;

public class SharedPrefsUtil {

    /**
     * This is public and mutable, so changing it redirects every later call to a different
     * preferences file.
     */
    public static String prefsName = "game_980_sdk";

    private static Context appContext;

    /**
     * Uses the context passed in rather than appContext, so it works before setContext.
     */
    public static void clear(Context context) {
        EncryptedPreferences pref = new EncryptedPreferences(context, prefsName, Context.MODE_PRIVATE);
        EncryptedPreferences.EncryptedEditor edit = pref.createEditor();
        edit.clear();
        edit.commit();
    }

    public static float getFloat(String key, float defaultValue) {
        EncryptedPreferences pref = new EncryptedPreferences(appContext, prefsName, Context.MODE_PRIVATE);
        float currentValue = pref.getFloat(key, defaultValue);

        return currentValue;
    }

    public static int getInt(String key, int defaultValue) {
        EncryptedPreferences pref = new EncryptedPreferences(appContext, prefsName, Context.MODE_PRIVATE);
        int currentValue = pref.getInt(key, defaultValue);

        return currentValue;
    }

    public static int getInt(String key) {
        EncryptedPreferences pref = new EncryptedPreferences(appContext, prefsName, Context.MODE_PRIVATE);
        // A missing key gives 0, the same as getInt(key, 0).
        int currentValue = pref.getInt(key, 0);

        return currentValue;
    }

    public static String getString(String key, String defaultValue) {
        EncryptedPreferences pref = new EncryptedPreferences(appContext, prefsName, Context.MODE_PRIVATE);
        String currentValue = pref.getString(key, defaultValue);

        return currentValue;
    }

    public static String getStringOrNull(String key) {
        EncryptedPreferences pref = new EncryptedPreferences(appContext, prefsName, Context.MODE_PRIVATE);
        String currentValue = pref.getString(key, null);

        return currentValue;
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        EncryptedPreferences pref = new EncryptedPreferences(appContext, prefsName, Context.MODE_PRIVATE);
        boolean currentValue = pref.getBoolean(key, defaultValue);

        return currentValue;
    }

    public static boolean getBoolean(String key) {
        EncryptedPreferences pref = new EncryptedPreferences(appContext, prefsName, Context.MODE_PRIVATE);
        boolean currentValue = pref.getBoolean(key, false);
        return currentValue;
    }

    public static <T> T getObject(String key, Class<T> clazz) {
        // A missing key gives "", and Gson.fromJson on an empty string returns null.
        String jsonValue = getString(key, "");
        return parseJson(jsonValue, clazz);
    }

    public static <T> T parseJson(String jsonValue, Class<T> clazz) {
        Gson g = new Gson();
        return g.fromJson(jsonValue, clazz);
    }

    public static <T> String toJson(T t) {
        Gson g = new Gson();
        return g.toJson(t);
    }

    public static void remove(String key) {
        EncryptedPreferences pref = new EncryptedPreferences(appContext, prefsName, Context.MODE_PRIVATE);
        EncryptedPreferences.EncryptedEditor edit = pref.createEditor();
        edit.remove(key);
        edit.commit();
    }

    public static void setContext(Context context) {
        appContext = context;
    }

    public static void putDouble(String key, double value) {
        EncryptedPreferences pref = new EncryptedPreferences(appContext, prefsName, Context.MODE_PRIVATE);
        EncryptedPreferences.EncryptedEditor edit = pref.createEditor();
        // A double has no SharedPreferences type, so it is stored as text; for example, 2.5
        // becomes "2.5". Read it back with getString and parse it.
        edit.putString(key, "" + value);
        // apply writes asynchronously, whereas putObject uses commit, which blocks.
        edit.apply();
    }

    public static void putFloat(String key, float value) {
        EncryptedPreferences pref = new EncryptedPreferences(appContext, prefsName, Context.MODE_PRIVATE);
        EncryptedPreferences.EncryptedEditor edit = pref.createEditor();
        edit.putFloat(key, value);
        edit.apply();
    }

    public static void putInt(String key, int value) {
        EncryptedPreferences pref = new EncryptedPreferences(appContext, prefsName, Context.MODE_PRIVATE);
        EncryptedPreferences.EncryptedEditor edit = pref.createEditor();
        edit.putInt(key, value);
        edit.apply();
    }

    public static void putString(String key, String value) {
        EncryptedPreferences pref = new EncryptedPreferences(appContext, prefsName, Context.MODE_PRIVATE);
        EncryptedPreferences.EncryptedEditor edit = pref.createEditor();
        edit.putString(key, value);
        edit.apply();
    }

    public static void putBoolean(String key, boolean value) {
        EncryptedPreferences pref = new EncryptedPreferences(appContext, prefsName, Context.MODE_PRIVATE);
        EncryptedPreferences.EncryptedEditor edit = pref.createEditor();
        edit.putBoolean(key, value);
        edit.apply();
    }

    public static <T> void putObject(String key, T value) {
        EncryptedPreferences pref = new EncryptedPreferences(appContext, prefsName, Context.MODE_PRIVATE);
        EncryptedPreferences.EncryptedEditor edit = pref.createEditor();
        // Dispatches on runtime type so boxed primitives use the same encoding as the typed
        // putters; putObject(k, 7) stores like putInt(k, 7) and reads back with getInt. Anything
        // else, null included, falls through to toJson, which gives "null" for null.
        if (value instanceof Integer) {
            edit.putInt(key, (Integer) value);
        } else if (value instanceof String) {
            edit.putString(key, (String) value);
        } else if (value instanceof Float) {
            edit.putFloat(key, (Float) value);
        } else if (value instanceof Double) {
            edit.putString(key, "" + value);
        } else if (value instanceof Boolean) {
            edit.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            edit.putLong(key, (Long) value);
        } else {
            edit.putString(key, toJson(value));
        }
        // Writes synchronously, unlike the typed putters, which use apply.
        edit.commit();
    }

    public static <T> void putJson(String key, T t) {
        EncryptedPreferences pref = new EncryptedPreferences(appContext, prefsName, Context.MODE_PRIVATE);
        EncryptedPreferences.EncryptedEditor edit = pref.createEditor();
        // Always stores JSON, even for strings: putJson(k, "a") stores "\"a\"", while putObject(k,
        // "a") stores a.
        edit.putString(key, toJson(t));
        edit.apply();
    }
}
