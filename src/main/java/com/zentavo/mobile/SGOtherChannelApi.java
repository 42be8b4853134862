/*
 * Gives one lazily created instance of a channel API whose login, pay, exit, data-submission and
 * lifecycle methods all have empty bodies, next to a static getKey that always returns 1. Callers
 * can route every SDK and activity event here without checks, since nothing is done and nothing is
 * returned.
 */
package com.zentavo.mobile;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.zentavo.game.sdk.SGPayParams;
import com.zentavo.game.sdk.SGSDKCallBack;
import com.zentavo.game.sdk.SGUserExtraData;

/**
 * Other channels' SDKs. This project holds only the ZentaVo channel (getKey() is 1), so no call
 * reaches these members and they do nothing.
 */
public class SGOtherChannelApi {

    private static SGOtherChannelApi instance;

    /**
     * Built on the first call and reused after that; every instance method is empty, so the
     * instance carries no state.
     */
    public static SGOtherChannelApi getInstance() {
        if (instance == null) {
            instance = new SGOtherChannelApi();
        }
        return instance;
    }

    /** 1: the ZentaVo channel, served by SGChannelAPI. */
    public static int getKey() {
        return 1;
    }

    /**
     * The listener is never stored or called, so a caller waiting on it for an init result hears
     * nothing from this class.
     */
    public void initSDK(Activity activity, SGSDKCallBack listener) {
    }

    public void login(Activity activity) {
    }

    public void pay(Activity activity, SGPayParams payParams) {
    }

    public void logout(Activity activity) {
    }

    public void exit(Activity activity) {
    }

    public void submitExtendData(Activity activity, SGUserExtraData extraData) {
    }

    public void onAppCreate(Application app) {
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
