/*
 * Checks a list of permission names against the app's context and answers true at the first one
 * not granted.
 */
package com.zentavo.mobile.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells whether any of the given permissions is not granted.
 */
public class PermissionsChecker {

    private final Context mContext;

    public PermissionsChecker(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * With no arguments the loop is skipped and the answer is false.
     */
    public boolean lacksPermissions(String... permissions) {
        for (String permission : permissions) {
            if (mContext.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }
}
