package com.zentavo.mobile.service;

import android.content.Context;

import com.zentavo.mobile.log.SGLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens the SDK's HTTP connections.
 */
public class SGBaseNet {

    /** A connection to url, or null when it can't be opened. */
    public static HttpURLConnection createConnection(Context context, URL url) {
        try {
            return (HttpURLConnection) url.openConnection();
        } catch (IOException | ClassCastException e) {
            SGLog.e("createConnection " + url + ": " + e);
            return null;
        }
    }
}
