package com.zentavo.mobile.utils;

import android.content.Context;

/**
 * Switches from the SDK's settings: a switch is open when its stored value is "1".
 */
public class SGUtils {

    private static SGUtils instance;

    public static SGUtils getInstance() {
        if (instance == null) {
            instance = new SGUtils();
        }
        return instance;
    }

    public boolean isOpen(Context context, String name) {
        return "1".equals(ImageUtils.getStringKeyForValue(context, name));
    }
}
