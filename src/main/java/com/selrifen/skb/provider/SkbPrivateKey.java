package com.selrifen.skb.provider;

import com.selrifen.skb.SecureData;

import java.security.PrivateKey;

/**
 * An engine key that also passes as a java.security PrivateKey.
 */
public class SkbPrivateKey extends SkbSecureKey implements PrivateKey {
    public SkbPrivateKey(String algorithm, SecureData secureData) {
        super(algorithm, secureData);
    }
}
