package com.evdenor.manager;

import android.util.Log;

/**
 * The SDK's log, switched on and filtered by EvdeNorManager.setLoggingEnabled/setLogLevel.
 */
public final class PIOLogger {
    private static final String TAG = "EvdeNor";
    static boolean enabled = false;
    static int level = Log.INFO;

    private PIOLogger() {
    }

    public static void v(String message) {
        if (enabled && level <= Log.VERBOSE) Log.v(TAG, message);
    }

    public static void d(String message) {
        if (enabled && level <= Log.DEBUG) Log.d(TAG, message);
    }
}
