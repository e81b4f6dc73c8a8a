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

    /**
     * Each call builds a new KeyAgreement over the same secure data. keySize is in bits, while
     * getSize is in bytes.
     */
    public KeyAgreement getKeyAgreement() {
        return new KeyAgreement(secureData);
    }

    /** Size in bits. */
    public int getKeySize() {
        return keySize;
    }
}
