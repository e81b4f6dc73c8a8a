package com.selrifen.skb.provider;

import com.selrifen.skb.Engine;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Mac;
import javax.crypto.MacSpi;

/** HMAC under an engine key. */
public final class SkbMacSpi extends MacSpi {
    public final String algorithm;
    /**
     * This is null until engineInit. Calling any other method first throws NullPointerException.
     */
    public Mac mac;

    public SkbMacSpi(String algorithm) {
        SkbIntegrity.selfIntegrityChecking();
        this.algorithm = algorithm;
    }

    @Override
    protected int engineGetMacLength() {
        return mac.getMacLength();
    }

    @Override
    protected void engineInit(Key key, AlgorithmParameterSpec params) throws InvalidKeyException {
        // Only engine keys are accepted. Plain key bytes must first pass through
        // SkbSecretKeyFactorySpi.
        if (!(key instanceof SkbSecureKey)) {
            throw new InvalidKeyException("Unsupported key class: " + key.getClass());
        }
        try {
            mac = Mac.getInstance(algorithm);
            // The MAC runs on a Mac found by name, keyed with the plain key that the engine gives
            // for the secure data.
            mac.init(Engine.plainKey(((SkbSecureKey) key).getSecureData(), algorithm));
        } catch (Exception e) {
            // Any failure to obtain or key the Mac surfaces as InvalidKeyException.
            throw new InvalidKeyException(e);
        }
    }

    @Override
    protected void engineUpdate(byte input) {
        mac.update(input);
    }

    @Override
    protected void engineUpdate(byte[] input, int offset, int len) {
        mac.update(input, offset, len);
    }

    @Override
    protected byte[] engineDoFinal() {
        return mac.doFinal();
    }

    @Override
    protected void engineReset() {
        mac.reset();
    }
}
