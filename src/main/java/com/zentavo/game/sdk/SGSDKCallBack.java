package com.zentavo.game.sdk;

import com.zentavo.game.sdk.verify.SGToken;

/**
 * The game's callback for every SDK result. Each method does nothing by default, so a game
 * overrides only the results it needs.
 */
public abstract class SGSDKCallBack {

    public void onInitResult(int code) {
    }

    public void onInitUserPluginResult(int code) {
    }

    public void onExit() {
    }

    public void onLoginResult(SGToken sgToken) {
    }

    public void onLoginCancel() {
    }

    public void onLogoutResult(int code) {
    }

    public void onPayResult(int code) {
    }

    public void onPermissionsResult(int code) {
    }

    public void onRealNameResult() {
    }
}
