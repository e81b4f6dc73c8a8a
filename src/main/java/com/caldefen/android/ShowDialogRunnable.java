package com.caldefen.android;

import android.content.Context;

/**
 * Opens the alert screen for the current queue item on the main thread.
 */
public final class ShowDialogRunnable implements Runnable {
    public final EventLogger logger;
    public final String message;
    public final Context context;
    public final String title;

    /**
     * All four values are captured now, so run() needs nothing from the poster's thread.
     */
    public ShowDialogRunnable(EventLogger logger, String message, Context context, String title) {
        this.logger = logger;
        this.message = message;
        this.context = context;
        this.title = title;
    }

    @Override
    public final void run() {
        // Goes through the logger's static helper on whichever thread this runnable is posted to.
        EventLogger.showDialog(logger, context, title, message);
    }
}
