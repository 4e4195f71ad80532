/*
 * Wraps one private SharedPreferences file with typed save and get helpers. Saves use apply(), so
 * they return before the write reaches disk, while reads in the same process already see the new
 * value. Each getter returns the caller's default when the key is absent.
 */
package com.app.amacode.utilities;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's saved values in one preferences file.
 */
public class SharedPrefers {

    /**
     * Renaming this file would leave every value saved under the old name unreachable.
     */
    private static final String PREFS_NAME = "amacode_prefs";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void saveString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    public static void saveInteger(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static int getInteger(Context context, String key, int defaultValue) {
        // Reading a key stored with another type throws ClassCastException; for example,
        // getInteger on a key written by saveBoolean.
        return getPreferences(context).getInt(key, defaultValue);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }
}
