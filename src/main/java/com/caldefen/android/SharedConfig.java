package com.caldefen.android;

import android.content.Context;

import com.caldefen.android.internal.vguard.secure.preference.SecurePreferences;

/**
 * The engine's encrypted settings store, opened once the shared preferences are ready.
 */
public final class SharedConfig {
    /**
     * Final, so a SharedConfig keeps the store it was given at construction for its whole life.
     */
    public final SecurePreferences preferences;

    public SharedConfig(Context context) {
        // The context is passed as given; SharedConfig itself keeps no other state.
        this.preferences = SecurePreferences.getInstance(context);
    }
}
