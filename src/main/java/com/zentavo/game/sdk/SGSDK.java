package com.zentavo.game.sdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * Application hooks for channel SDKs; no channel SDK is linked in this project, so they do nothing.
 */
public class SGSDK {

    private static SGSDK instance;

    public static SGSDK getInstance() {
        if (instance == null) {
            instance = new SGSDK();
        }
        return instance;
    }

    public void onAppCreate(Application app) {
    }

    public void onAppAttachBaseContext(Application app, Context base) {
    }

    public void onAppConfigurationChanged(Application app, Configuration newConfig) {
    }
}
