/*
 * Builds a modal alert from string resources looked up by name and wires its two buttons to
 * ClickEvent objects the caller supplies. Callers chain getInstance, setNextClickEvent and
 * setExitEvent, then call show; each show makes a new AlertDialog.
 */
package com.zentavo.mobile.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zentavo.mobile.base.SGR;

/**
 * Asks the player to agree to the privacy policy: agree runs the next event, exit the exit event.
 */
public class SGPrivacyDialog {

    public interface ClickEvent {
        void onNext();
    }

    private final Activity activity;
    /**
     * Both events are read only when a button is pressed, not when show runs, so both must be set
     * before the player can press one; an unset one throws NullPointerException on that press.
     */
    private ClickEvent nextClickEvent;
    private ClickEvent exitEvent;

    private SGPrivacyDialog(Activity activity) {
        this.activity = activity;
    }

    public static SGPrivacyDialog getInstance(Activity activity) {
        return new SGPrivacyDialog(activity);
    }

    public SGPrivacyDialog setNextClickEvent(ClickEvent nextClickEvent) {
        this.nextClickEvent = nextClickEvent;
        return this;
    }

    public SGPrivacyDialog setExitEvent(ClickEvent exitEvent) {
        this.exitEvent = exitEvent;
        return this;
    }

    public void show() {
        // setCancelable(false) keeps back presses and outside taps from closing the dialog, so the
        // two buttons are the only way out.
        new AlertDialog.Builder(activity)
                .setTitle(SGR.getId(activity, "sg_privacy_title", "string"))
                .setMessage(SGR.getId(activity, "sg_privacy_text", "string"))
                .setPositiveButton(SGR.getId(activity, "sg_privacy_agree", "string"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        nextClickEvent.onNext();
                    }
                })
                .setNegativeButton(SGR.getId(activity, "sg_privacy_exit", "string"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        exitEvent.onNext();
                    }
                })
                .setCancelable(false)
                .show();
    }
}
