// Stand-in for the selriFen JCA provider classes of the white-box crypto SDK (SKB) that are not
// in the tree; they run on the engine stand-in (com.selrifen.skb) with plain JCE operations.
package com.selrifen.skb.provider;

import com.selrifen.skb.Engine;

import java.security.CodeSource;

/**
 * Self-integrity check run by every SPI: the provider must run on the engine it was shipped with,
 * that is, both must be loaded from the same code source.
 */
public final class SkbIntegrity {

    public static void selfIntegrityChecking() {
        CodeSource provider = SkbIntegrity.class.getProtectionDomain().getCodeSource();
        CodeSource engine = Engine.class.getProtectionDomain().getCodeSource();
        if (provider != null && engine != null && !provider.getLocation().equals(engine.getLocation())) {
            throw new SecurityException("SKB integrity check failed");
        }
    }
}
