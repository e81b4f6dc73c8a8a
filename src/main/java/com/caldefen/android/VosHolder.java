package com.caldefen.android;

import android.content.Context;

import vkey.android.vos.VosWrapper;

/**
 * Reaches the secure OS of the device for the factory's checks.
 */
public final class VosHolder {
    public final VosWrapper vos;

    public VosHolder(Context context) {
        // Looked up once when the holder is built; the field never changes afterwards.
        this.vos = VosWrapper.getInstance(context);
    }
}
