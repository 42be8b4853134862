/*
 * Exposes stopURLConnection of SGUpdateManageAllNet through one shared instance, created under a
 * lock, so a caller can stop a download by its task id and handler.
 */
package com.zentavo.mobile.service;

/**
 * Stops the downloads that SGUpdateManageAllNet runs.
 */
public class SGCheckEnvironment extends SGUpdateManageAllNet {

    private static SGCheckEnvironment instance;

    public static synchronized SGCheckEnvironment getInstance() {
        if (instance == null) {
            instance = new SGCheckEnvironment();
        }
        return instance;
    }

    public void clearUrlConnection(int taskId, SGUpdateHandler handler) {
        stopURLConnection(taskId, handler);
    }
}
