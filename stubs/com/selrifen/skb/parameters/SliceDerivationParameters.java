// Stand-in for the white-box crypto engine (SKB) that the selriFen JCA provider runs on; the
// native engine is not here. Plain JCE operations on keys held in memory; exported keys are
// AES-GCM blobs under a key derived from the device id the engine is bound to.
package com.selrifen.skb.parameters;

/** A slice of secure data: offset and size in bytes. */
public class SliceDerivationParameters {
    public final long offset;
    public final int size;

    public SliceDerivationParameters(long offset, int size) {
        this.offset = offset;
        this.size = size;
    }
}
