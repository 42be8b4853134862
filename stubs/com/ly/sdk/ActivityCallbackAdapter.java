/*
 * Stand-in for LYSDK's activity callback adapter (LYSDK can't be had here): the host hands its
 * activity's events to the one the plug-in registers; each does nothing by default.
 */
package com.ly.sdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public abstract class ActivityCallbackAdapter {
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onBackPressed() {
    }

    public void onCreate() {
    }

    public void onDestroy() {
    }

    public void onPause() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onResume() {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onRestart() {
    }

    public void onConfigurationChanged(Configuration configuration) {
    }

    public void onRestoreInstanceState(Bundle bundle) {
    }

    public void onSaveInstanceState(Bundle bundle) {
    }
}
