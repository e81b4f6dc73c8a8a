package com.brirevio.vpn.tracking;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts the SDK's usage events (25 VPN consent declined, 26 accepted, 58 boot, 60 consent
 * explained, ...) in the SDK preferences, with the time each was last seen.
 */
public class EventTracker {

    private static EventTracker instance;

    private final SharedPreferences prefs;

    private EventTracker(Context context) {
        // Gets the application context from getInstance, so the singleton never holds an activity.
        prefs = context.getSharedPreferences("dataeye_events", Context.MODE_PRIVATE);
    }

    public static synchronized EventTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EventTracker(context.getApplicationContext());
        }
        return instance;
    }

    public void track(int event) {
        // Count and time go into one edit and are applied together. For example, a third track(25)
        // leaves "count.25" at 3.
        prefs.edit()
                .putInt("count." + event, prefs.getInt("count." + event, 0) + 1)
                .putLong("last." + event, System.currentTimeMillis())
                .apply();
    }
}
