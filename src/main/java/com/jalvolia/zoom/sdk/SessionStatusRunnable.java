/*
 * Completes the session with the status held by its completion step when run, so the final
 * callback can be posted for later.
 */
package com.jalvolia.zoom.sdk;

final class SessionStatusRunnable implements Runnable {
    private SessionCompletionStep outer;

    SessionStatusRunnable(SessionCompletionStep completionStep) {
        this.outer = completionStep;
    }

    @Override
    public final void run() {
        this.outer.parent.activity.completeSession(this.outer.status);
    }
}
