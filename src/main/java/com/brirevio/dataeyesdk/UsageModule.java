package com.brirevio.dataeyesdk;

import android.content.Context;

/**
 * The usage module: its tracker counts the traffic of every installed app.
 */
class UsageModule {

    final UsageTracker tracker;

    UsageModule(Context context) {
        // Building the tracker takes a first sample at once, setting the baselines.
        tracker = new UsageTracker(context);
    }
}
