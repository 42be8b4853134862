/*
 * Keeps typed key-value pairs in one private SharedPreferences file. Each getter reopens the file
 * and returns 0, false or an empty string when the key is absent. Each setter saves with apply,
 * which updates memory at once and writes to disk in the background.
 */
package com.zentavo.mobile.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's stored values (settings, flags, install time), in one SharedPreferences file.
 */
public class ImageUtils {

    private static final String PREFERENCES_NAME = "zentavo_sdk";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * If the key was stored as another type, getInt throws ClassCastException rather than
     * returning 0.
     */
    public static int getIntKeyForValue(Context context, String key) {
        return getPreferences(context).getInt(key, 0);
    }

    public static long getLongKeyForValue(Context context, String key) {
        return getPreferences(context).getLong(key, 0);
    }

    /** The stored text, or "" when absent. */
    public static String getStringKeyForValue(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }

    public static boolean getBooleanKeyForValue(Context context, String key) {
        return getPreferences(context).getBoolean(key, false);
    }

    /**
     * The overload is chosen by the argument's static type: passing 7L stores a long, which only
     * getLongKeyForValue can read back.
     */
    public static void setSharePreferences(Context context, String key, long value) {
        getPreferences(context).edit().putLong(key, value).apply();
    }

    public static void setSharePreferences(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static void setSharePreferences(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static void setSharePreferences(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }
}
