/*
 * Stand-in for LYSDK's user plug-in adapter (LYSDK can't be had here): every method a plug-in may
 * override, doing nothing by default.
 */
package com.ly.sdk;

public abstract class LYUserAdapter {
    public boolean isSupportMethod(String method) {
        return false;
    }

    public void login() {
    }

    public int supportGameLimmitType() {
        return 0;
    }

    public void switchLogin() {
    }

    public void submitExtraData(UserExtraData extraData) {
    }

    public void logout() {
    }

    public void exit() {
    }
}
