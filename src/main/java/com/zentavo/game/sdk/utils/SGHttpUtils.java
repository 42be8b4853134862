/*
 * Reads typed values from the application's manifest meta-data, falling back to a default when the
 * package or the entry can't be found.
 */
package com.zentavo.game.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the application's meta-data from the manifest.
 */
public class SGHttpUtils {

    /** The value, or 0 when it is absent. */
    public static int getIntFromMetaData(Context context, String name) {
        Bundle metaData = getMetaData(context);
        // Bundle.getInt also gives 0 for a key that holds another type; SGChannelAPI.login turns
        // that into channel id "0".
        return metaData == null ? 0 : metaData.getInt(name, 0);
    }

    public static boolean getBooleanFromMetaData(Context context, String name, boolean defaultValue) {
        Bundle metaData = getMetaData(context);
        return metaData == null ? defaultValue : metaData.getBoolean(name, defaultValue);
    }

    /** The value, or null when it is absent. */
    public static String getStringFromMetaData(Context context, String name) {
        Bundle metaData = getMetaData(context);
        return metaData == null ? null : metaData.getString(name);
    }

    private static Bundle getMetaData(Context context) {
        try {
            // metaData itself is null when the manifest declares none, and the getters treat that
            // like a missing package.
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
