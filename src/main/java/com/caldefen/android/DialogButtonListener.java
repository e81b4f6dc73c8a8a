package com.caldefen.android;

import android.content.DialogInterface;

/**
 * The button of an in-app alert: closes it and stops its re-showing.
 */
public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final DialogTask task;

    public DialogButtonListener(DialogTask task) {
        this.task = task;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Both are cleared before dismissing so that the alert is not shown again once the user
        // has answered.
        LocationEvent.clearHandler(task.owner, null);
        LocationEvent.clearDismissTask(task.owner, null);
        dialog.dismiss();
    }
}
