package com.evdenor.manager;

import android.util.Log;

/**
 * The SDK's log, switched on and filtered by EvdeNorManager.setLoggingEnabled/setLogLevel, whose
 * levels are android.util.Log's; a level below VERBOSE turns it off.
 */
public final class PIOLogger {
    private static final String TAG = "EvdeNor";
    static boolean enabled = false;
    static int level = Log.INFO;

    private PIOLogger() {
    }

    private static boolean logs(int priority) {
        // level is the lowest priority that still prints: at DEBUG, d prints and v does not;
        // VERBOSE prints both.
        return enabled && level >= Log.VERBOSE && level <= priority;
    }

    public static void v(String message) {
        if (logs(Log.VERBOSE)) Log.v(TAG, message);
    }

    public static void d(String message) {
        if (logs(Log.DEBUG)) Log.d(TAG, message);
    }
}
