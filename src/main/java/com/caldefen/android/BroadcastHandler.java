package com.caldefen.android;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.caldefen.android.vguard.LocalBroadcastManager;

/**
 * Delivers the pending local broadcasts on the main thread (message 1).
 */
public final class BroadcastHandler extends Handler {
    public final LocalBroadcastManager manager;

    public BroadcastHandler(LocalBroadcastManager manager, Looper looper) {
        super(looper);
        this.manager = manager;
    }

    @Override
    public final void handleMessage(Message message) {
        if (message.what == 1) {
            // Any other message code goes to Handler's default handling.
            LocalBroadcastManager.dispatchPendingBroadcasts(manager);
        } else {
            super.handleMessage(message);
        }
    }
}
