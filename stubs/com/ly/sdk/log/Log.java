/*
 * Stand-in for LYSDK's logger (LYSDK can't be had here): writes to android.util.Log.
 */
package com.ly.sdk.log;

public class Log {
    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
