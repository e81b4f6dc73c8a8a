// Stand-in for the selriFen JCA provider classes of the white-box crypto SDK (SKB) that are not
// in the tree; they run on the engine stand-in (com.selrifen.skb) with plain JCE operations.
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

    public byte[] getEncoded() {
        return encoded;
    }
}
