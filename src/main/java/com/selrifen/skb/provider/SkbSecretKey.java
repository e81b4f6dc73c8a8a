package com.selrifen.skb.provider;

import com.selrifen.skb.SecureData;

import javax.crypto.SecretKey;

/**
 * An engine key that also passes as a javax.crypto SecretKey.
 */
public class SkbSecretKey extends SkbSecureKey implements SecretKey {
    public SkbSecretKey(String algorithm, SecureData secureData) {
        super(algorithm, secureData);
    }
}
