package com.zentavo.mobile.floatView;

/**
 * The SDK's float view. None is shown in this project, so dismiss has nothing to hide.
 */
public class SGNewFloatView {

    private static SGNewFloatView instance;

    public static SGNewFloatView getInstance() {
        if (instance == null) {
            instance = new SGNewFloatView();
        }
        return instance;
    }

    public void dismiss() {
    }
}
