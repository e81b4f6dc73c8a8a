package com.selrifen.skb.provider;

import java.security.MessageDigest;
import java.security.MessageDigestSpi;
import java.security.NoSuchAlgorithmException;

/** Message digests of the provider (plain data, no key). */
public final class SkbMessageDigestSpi extends MessageDigestSpi {
    public final MessageDigest digest;

    public SkbMessageDigestSpi(String algorithm) throws NoSuchAlgorithmException {
        // There is no integrity check or engine call here. An unknown name fails already at
        // construction.
        digest = MessageDigest.getInstance(algorithm);
    }

    @Override
    protected void engineUpdate(byte input) {
        digest.update(input);
    }

    @Override
    protected void engineUpdate(byte[] input, int offset, int len) {
        digest.update(input, offset, len);
    }

    @Override
    protected byte[] engineDigest() {
        return digest.digest();
    }

    @Override
    protected void engineReset() {
        digest.reset();
    }
}
