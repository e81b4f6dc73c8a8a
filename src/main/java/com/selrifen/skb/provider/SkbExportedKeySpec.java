package com.selrifen.skb.provider;

import java.security.spec.KeySpec;

/** A key in the engine's exported (device-bound, encrypted) form. */
public class SkbExportedKeySpec implements KeySpec {
    public final String algorithm;
    public final byte[] encoded;

    public SkbExportedKeySpec(String algorithm, byte[] encoded) {
        this.algorithm = algorithm;
        this.encoded = encoded;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    /**
     * Returns the array that was passed in, not a copy, so changing it changes this spec.
     */
    public byte[] getEncoded() {
        return encoded;
    }
}
