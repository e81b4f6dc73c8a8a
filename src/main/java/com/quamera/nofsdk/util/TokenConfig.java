package com.quamera.nofsdk.util;

import android.content.Context;

/**
 * Configuration of the token layer: the application context its settings are kept under.
 */
public class TokenConfig {
    public Context context;

    /**
     * The context is kept exactly as the caller passes it.
     */
    public TokenConfig(Context context) {
        this.context = context;
    }
}
