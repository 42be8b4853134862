/*
 * Helpers shared by the SDK tests. startServer gives the device a fixed Android ID and starts
 * SDKServerStandIn on the port of the server URL in the manifest meta-data, so the SDK reaches it
 * with no further setup. await polls a condition while it drives the main looper.
 */
package com.zentavo.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import com.zentavo.game.sdk.utils.SGHttpUtils;
import com.zentavo.standin.SDKServerStandIn;

import java.net.URL;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/** Starts the server stand-in where the manifest's setting points, and waits for async results. */
public class SDKTestSupport {

    public static SDKServerStandIn startServer(Context context, String privacy, String purview, int realName, int age)
            throws Exception {
        // Set before any SDK call reads it, so every test sees the same device ID.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        Map<String, Object> settings = new HashMap<String, Object>();
        settings.put("privacy_window", privacy);
        settings.put("purview_window", purview);
        settings.put("realname_switch", realName);
        settings.put("recordOnPause", "1");
        // Only the port is taken from the meta-data URL. getPort gives -1 when the URL names no
        // port.
        int port = new URL(SGHttpUtils.getStringFromMetaData(context, "ZENTAVO_SERVER_URL")).getPort();
        return SDKServerStandIn.start(port, settings, age);
    }

    /** Runs the main looper, its clock too, until done says true, for at most ten seconds. */
    public static void await(Callable<Boolean> done) throws Exception {
        // The deadline is wall-clock time, not Robolectric's clock, so a condition that is never
        // met fails after about ten real seconds.
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // idleFor moves the paused looper's clock forward and runs posts that become due. The
            // real sleep then gives background threads time to finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }
}
