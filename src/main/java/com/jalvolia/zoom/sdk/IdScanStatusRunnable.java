/*
 * Completes the session when run, using the overall session status and the ID-scan status from the
 * activity's current results.
 */
package com.jalvolia.zoom.sdk;

final class IdScanStatusRunnable implements Runnable {
    private IdScanCompletionStep outer;

    IdScanStatusRunnable(IdScanCompletionStep completionStep) {
        this.outer = completionStep;
    }

    @Override
    public final void run() {
        this.outer.parent.activity.completeSession(this.outer.parent.activity.sessionResult.getStatus(), this.outer.parent.activity.idScanResult.getZoomIDScanStatus());
    }
}
