/*
 * Stand-in for LYSDK's application listener (LYSDK can't be had here): the host's application calls
 * these on the plug-in's proxy application.
 */
package com.ly.sdk;

import android.content.Context;
import android.content.res.Configuration;

public interface IApplicationListener {
    void onProxyCreate();

    void onProxyAttachBaseContext(Context context);

    void onProxyConfigurationChanged(Configuration newConfig);

    void onProxyTerminate();
}
