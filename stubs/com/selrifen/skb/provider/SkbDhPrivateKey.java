// Stand-in for the selriFen JCA provider classes of the white-box crypto SDK (SKB) that are not
// in the tree; they run on the engine stand-in (com.selrifen.skb) with plain JCE operations.
package com.selrifen.skb.provider;

import com.selrifen.skb.KeyAgreement;
import com.selrifen.skb.SecureData;

/** DH private key of a key pair made by the engine. */
public class SkbDhPrivateKey extends SkbPrivateKey {
    public final int keySize;

    public SkbDhPrivateKey(SecureData secureData, int keySize) {
        super("DH", secureData);
        this.keySize = keySize;
    }

    public KeyAgreement getKeyAgreement() {
        return new KeyAgreement(secureData);
    }

    /** Size in bits. */
    public int getKeySize() {
        return keySize;
    }
}
