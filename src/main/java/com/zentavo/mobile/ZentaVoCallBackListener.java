package com.zentavo.mobile;

/**
 * The listeners a game hands to SGAPI.
 */
public class ZentaVoCallBackListener {

    /** Told the result code of a logout or a sign-up. */
    public interface OnCallbackListener {
        void callback(int code);
    }

    /** Told when the player leaves the game through the SDK's exit. */
    public interface OnExitPlatformListener {
        void onExitPlatform();
    }
}
