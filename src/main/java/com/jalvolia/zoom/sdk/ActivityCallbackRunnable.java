/*
 * Wraps the session activity's finishSessionCallback in a Runnable so the call can be posted and
 * run later.
 */
package com.jalvolia.zoom.sdk;

final class ActivityCallbackRunnable implements Runnable {
    private ZoomSessionActivityImpl activity;

    ActivityCallbackRunnable(ZoomSessionActivityImpl activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.finishSessionCallback();
    }
}
