package com.selrifen.skb.provider;

import com.selrifen.skb.Engine;

/**
 * Self-integrity check run by every SPI: the provider must run on the engine it was shipped with,
 * that is, both must be loaded by the same class loader.
 */
public final class SkbIntegrity {

    public static void selfIntegrityChecking() {
        // A provider or engine loaded by a different class loader fails here, and the calling
        // constructor throws SecurityException.
        if (SkbIntegrity.class.getClassLoader() != Engine.class.getClassLoader()) {
            throw new SecurityException("SKB integrity check failed");
        }
    }
}
