// Stand-in for the white-box crypto engine (SKB) that the selriFen JCA provider runs on; the
// native engine is not here. Plain JCE operations on keys held in memory; exported keys are
// AES-GCM blobs under a key derived from the device id the engine is bound to.
package com.selrifen.skb.parameters;

import com.selrifen.skb.Cipher.CbcPadding;

/** Padding of an AES-CBC key unwrap; the IV is the first block of the wrapped data. */
public class AesUnwrapParameters implements WrappingParameters {
    public final CbcPadding padding;

    public AesUnwrapParameters(CbcPadding padding) {
        this.padding = padding;
    }
}
