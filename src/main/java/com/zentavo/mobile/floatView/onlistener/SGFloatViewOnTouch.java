package com.zentavo.mobile.floatView.onlistener;

/**
 * Touch handling of the SDK's float view. None is shown in this project, so there is no hint to set.
 */
public class SGFloatViewOnTouch {

    private static SGFloatViewOnTouch instance;

    public static SGFloatViewOnTouch getInstance() {
        if (instance == null) {
            instance = new SGFloatViewOnTouch();
        }
        return instance;
    }

    public void isFloatHint(boolean isHint, int code) {
    }
}
