package com.zentavo.mobile.utils;

import android.content.Context;

/**
 * Hooks for channel SDKs, opened by settings switches. No channel SDK is linked in this project, so
 * they do nothing.
 */
public class SGChannels {

    private static SGChannels instance;

    public static SGChannels getInstance(Context context) {
        if (instance == null) {
            instance = new SGChannels();
        }
        return instance;
    }

    public void getChannel() {
    }

    public void recordOnPause() {
    }

    public void onResultInit() {
    }
}
