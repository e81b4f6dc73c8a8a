package com.selrifen.skb.provider;

import com.selrifen.skb.KeyAgreement;
import com.selrifen.skb.SecureData;

/** ECDH private key of a key pair made by the engine. */
public class SkbEcdhPrivateKey extends SkbPrivateKey {
    public final int keySize;

    public SkbEcdhPrivateKey(SecureData secureData, int keySize) {
        super("ECDH", secureData);
        this.keySize = keySize;
    }

    /**
     * Each call makes a new KeyAgreement on the same secure data. getKeySize counts bits and
     * getSize counts bytes.
     */
    public KeyAgreement getKeyAgreement() {
        return new KeyAgreement(secureData);
    }

    /** Size in bits. */
    public int getKeySize() {
        return keySize;
    }
}
