package com.zalnovex.nets.hcesdk.model;

import android.content.Context;

/**
 * Holds the application context for the SDK parts that have no context of their own.
 */
public class SessionContext {

    /**
     * Null until initialize runs.
     */
    public static Context context;

    /**
     * A null ctx throws NullPointerException.
     */
    public static void initialize(Context ctx) {
        // Keeps the application context when there is one, so this static field does not hold an
        // Activity alive.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }
}
