/*
 * Implements cw with both ı methods empty, so every call through it does nothing.
 */
package com.jalvolia.zoom.sdk;

import com.jalvolia.zoom.sdk.libs.cw;
import com.jalvolia.zoom.sdk.libs.dq;

import java.io.IOException;

final class NoOpCallbacks implements cw {
    @Override
    public final void ı(dq dqVar) throws IOException {
    }

    @Override
    public final void ı() {
    }
}
