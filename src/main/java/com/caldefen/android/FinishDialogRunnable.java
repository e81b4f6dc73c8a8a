package com.caldefen.android;

import com.caldefen.android.vguard.VGDialogActivity;

/**
 * Closes the alert screen once its dismissal has been announced.
 */
public final class FinishDialogRunnable implements Runnable {
    public final DialogDismissTask task;

    public FinishDialogRunnable(DialogDismissTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        // Every alert screen is closed, not only the one that announced it.
        VGDialogActivity.finishAll(task.activity);
    }
}
