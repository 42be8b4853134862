/*
 * Holds the state shared across the SDK: the game's callback that every result goes to, the entry
 * screen, and the logout listener. initSDK must run first, since getListener returns null until it
 * stores the callback. The settings request that initSDK starts reports back through onInitResult
 * on the UI thread.
 */
package com.zentavo.game.sdk.connect;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.zentavo.game.sdk.SGSDKCallBack;
import com.zentavo.mobile.SGControlCenter;
import com.zentavo.mobile.ZentaVoCallBackListener;
import com.zentavo.mobile.log.SGLog;
import com.zentavo.sdk.net.service.SystemService;

/**
 * Keeps the callback every SDK result goes to, and the entry screen. Its lifecycle members and
 * setGameInfo have nothing to act on in this project (no channel SDK is linked).
 */
public class SGConnectSDK {

    /**
     * Created on the first getInstance call and shared after that, so every part of the SDK reads
     * the same listener and activity through it.
     */
    private static SGConnectSDK instance;
    private SGSDKCallBack listener;
    private Activity activity;
    /**
     * May stay null; sdkLogout passes it on, and SGControlCenter.logout skips telling a null
     * listener.
     */
    private ZentaVoCallBackListener.OnCallbackListener logOutListener;

    public static SGConnectSDK getInstance() {
        if (instance == null) {
            instance = new SGConnectSDK();
        }
        return instance;
    }

    /**
     * Keeps the listener and fetches the settings: onInitResult(0) once they are stored, -1 when
     * they can't be had.
     */
    public void initSDK(final Activity activity, final SGSDKCallBack listener) {
        // Stored before the request starts, so getListener already returns it while the settings
        // are being fetched.
        this.listener = listener;
        SGControlCenter.getInstance().getSetting(activity, new Runnable() {
            @Override
            public void run() {
                listener.onInitResult(0);
            }
        }, new SystemService.ErrorRunnable() {
            @Override
            public void run(String msg) {
                SGLog.e("init: " + msg);
                // The error handler runs on the request's thread, so the -1 result is moved to the
                // UI thread, where the success result also arrives.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onInitResult(-1);
                    }
                });
            }
        });
    }

    public SGSDKCallBack getListener() {
        return listener;
    }

    public void sdkLogout(Activity activity) {
        SGControlCenter.getInstance().logout(activity, logOutListener);
    }

    public void setLogOutListener(ZentaVoCallBackListener.OnCallbackListener logOutListener) {
        this.logOutListener = logOutListener;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setGameInfo(Activity activity, boolean isLandscape) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onRestart() {
    }

    public void onConfigurationChanged(Configuration config) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
