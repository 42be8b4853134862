package com.zentavo.mobile.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Receives a download's messages on the UI thread (what = status, arg1 = task id, arg2 = percent
 * or code) and hands the percent ones to its callbacks.
 */
public class SGUpdateHandler extends Handler {

    public interface OnlyPercentCallback {
        void onPercent(int taskId, int percent);
    }

    public interface DetailPercentCallback {
        void onPercent(int taskId, long percent, long total);
    }

    public OnlyPercentCallback onlyPercentCallback;
    public DetailPercentCallback detailPercentCallback;

    public SGUpdateHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 2 && onlyPercentCallback != null) {
            onlyPercentCallback.onPercent(msg.arg1, msg.arg2);
        } else if (msg.what == 4 && detailPercentCallback != null) {
            Long[] percentAndTotal = (Long[]) msg.obj;
            detailPercentCallback.onPercent(msg.arg1, percentAndTotal[0], percentAndTotal[1]);
        }
    }
}
