package com.selrifen.skb.provider;

import com.selrifen.skb.SecureData;

import java.security.Key;

/** A key whose material stays in the engine: it has no plain encoding. */
public class SkbSecureKey implements Key {
    public final String algorithm;
    public final SecureData secureData;

    public SkbSecureKey(String algorithm, SecureData secureData) {
        this.algorithm = algorithm;
        this.secureData = secureData;
    }

    public SecureData getSecureData() {
        return secureData;
    }

    /** Size in bytes. */
    public int getSize() {
        // Counted in bytes, unlike the bit sizes in the DH and ECDH keys.
        return secureData.getInfo().size;
    }

    @Override
    public String getAlgorithm() {
        return algorithm;
    }

    @Override
    public String getFormat() {
        // Both format and encoding are null, so the key bytes are never available outside the
        // engine.
        return null;
    }

    @Override
    public byte[] getEncoded() {
        return null;
    }
}
