package com.quamera.nofsdk.util;

import android.content.Context;

/**
 * Holds the token layer's context; one instance per process.
 */
public class TokenManager {
    public static TokenManager instance;
    public Context context;

    public TokenManager(Context context) {
        this.context = context;
    }

    /**
     * The first call's context is kept; later calls return the same instance whatever they pass.
     */
    public static synchronized TokenManager getInstance(Context context) {
        if (instance == null) {
            instance = new TokenManager(context);
        }
        return instance;
    }
}
