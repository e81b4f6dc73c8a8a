package com.caldefen.android.vguard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The engine's broadcasts on the SDK's LocalBroadcastManager. Registered by VGuardActivity, it
 * hands an engine error on to the activity.
 */
public class VGuardBroadcastReceiver extends BroadcastReceiver {
    /** Sent after each part of a threat scan, with every threat found so far. */
    public static final String ACTION_SCAN_COMPLETE = "com.caldefen.android.vguard.action.SCAN_COMPLETE";
    /** ArrayList of BasicThreatInfo; empty when no threat was found. */
    public static final String SCAN_COMPLETE_RESULT = "com.caldefen.android.vguard.extra.SCAN_COMPLETE_RESULT";
    /** The message of an engine error, for the host screen. */
    public static final String EXTRA_ERROR = "com.caldefen.android.vguard.extra.ERROR";

    /**
     * May be null; onReceive then does nothing.
     */
    public final VGuardActivity activity;

    public VGuardBroadcastReceiver(VGuardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (activity != null) {
            // Every broadcast received is treated as an error, whatever its action. A missing
            // extra gives the message "null".
            activity.onVGuardException(new VGException(String.valueOf(intent.getStringExtra(EXTRA_ERROR))));
        }
    }
}
