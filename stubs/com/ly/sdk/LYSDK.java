/*
 * Stand-in for LYSDK, the game's aggregation SDK that loads this plug-in; the real one can't be had
 * here. It keeps what the host sets (its activity and application), the activity callback the
 * plug-in registers, and each result the plug-in reports, which it also prints for the game to see.
 */
package com.ly.sdk;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

public class LYSDK {
    private static LYSDK instance;
    private final SDKParams sdkParams = new SDKParams();
    private final List<String> results = new ArrayList<String>();
    private Activity context;
    private Application application;
    private ActivityCallbackAdapter activityCallback;

    public static synchronized LYSDK getInstance() {
        if (instance == null) {
            instance = new LYSDK();
        }
        return instance;
    }

    public Activity getContext() {
        return context;
    }

    public void setContext(Activity context) {
        this.context = context;
    }

    public Application getApplication() {
        return application;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public SDKParams getSDKParams() {
        return sdkParams;
    }

    public ActivityCallbackAdapter getActivityCallback() {
        return activityCallback;
    }

    public void setActivityCallback(ActivityCallbackAdapter activityCallback) {
        this.activityCallback = activityCallback;
    }

    /** Each result the plug-in reported, oldest first, as printed. */
    public List<String> getResults() {
        return results;
    }

    public void onResult(int code, String msg) {
        report("onResult " + code + " " + msg);
    }

    public void onLoginResult(String json) {
        report("onLoginResult " + json);
    }

    public void onLogout() {
        report("onLogout");
    }

    public void onExit(int code) {
        report("onExit " + code);
    }

    private void report(String result) {
        results.add(result);
        System.out.println("LYSDK " + result);
    }
}
