/*
 * Shows a non-cancelable alert built from string resources found by name, with one confirm button
 * that calls the ConfirmEvent set through the chained setOnConfirmEvent; set that event before
 * calling show.
 */
package com.zentavo.mobile.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zentavo.mobile.base.SGR;

/**
 * Tells the player which permissions the game asks for and why; confirm runs the confirm event.
 */
public class SGPurviewWindowDialog {

    public interface ConfirmEvent {
        void onClick();
    }

    private final Activity activity;
    /**
     * Read when the button is pressed; if it was never set, that press throws
     * NullPointerException.
     */
    private ConfirmEvent confirmEvent;

    private SGPurviewWindowDialog(Activity activity) {
        this.activity = activity;
    }

    public static SGPurviewWindowDialog getInstance(Activity activity) {
        return new SGPurviewWindowDialog(activity);
    }

    public SGPurviewWindowDialog setOnConfirmEvent(ConfirmEvent confirmEvent) {
        this.confirmEvent = confirmEvent;
        return this;
    }

    public void show() {
        // With no negative button and cancel turned off, the dialog stays until confirm is
        // pressed.
        new AlertDialog.Builder(activity)
                .setTitle(SGR.getId(activity, "sg_purview_title", "string"))
                .setMessage(SGR.getId(activity, "sg_purview_text", "string"))
                .setPositiveButton(SGR.getId(activity, "sg_purview_confirm", "string"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        confirmEvent.onClick();
                    }
                })
                .setCancelable(false)
                .show();
    }
}
