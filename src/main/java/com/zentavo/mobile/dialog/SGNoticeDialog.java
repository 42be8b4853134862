package com.zentavo.mobile.dialog;

import android.app.Activity;
import android.app.AlertDialog;

import com.zentavo.mobile.base.SGR;

/**
 * Shows a message, such as a request's error, until the player closes it.
 */
public class SGNoticeDialog {

    private final Activity activity;
    private final String message;

    private SGNoticeDialog(Activity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    /** code is the caller's code for the notice; this project only gives -1, and nothing reads it. */
    public static SGNoticeDialog getInstance(Activity activity, String message, int code) {
        return new SGNoticeDialog(activity, message);
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setTitle(SGR.getId(activity, "sg_notice_title", "string"))
                .setMessage(message)
                .setPositiveButton(SGR.getId(activity, "sg_notice_ok", "string"), null)
                .setCancelable(false)
                .show();
    }
}
