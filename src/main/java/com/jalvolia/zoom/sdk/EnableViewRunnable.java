/*
 * Turns the captured view back on with setEnabled(true) when run, so the call can be posted for
 * later.
 */
package com.jalvolia.zoom.sdk;

import android.view.View;

final class EnableViewRunnable implements Runnable {
    private View view;

    EnableViewRunnable(View view) {
        this.view = view;
    }

    @Override
    public final void run() {
        this.view.setEnabled(true);
    }
}
