package com.selrifen.skb.provider;

import com.selrifen.skb.Engine;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.SecretKeySpec;

/** Brings plain key bytes into the engine, and exports and imports engine keys in device-bound form. */
public final class SkbSecretKeyFactorySpi extends SecretKeyFactorySpi {
    public final String algorithm;

    public SkbSecretKeyFactorySpi(String algorithm) {
        SkbIntegrity.selfIntegrityChecking();
        this.algorithm = algorithm;
    }

    @Override
    protected SecretKey engineGenerateSecret(KeySpec keySpec) throws InvalidKeySpecException {
        try {
            // This is checked first, so an exported blob is imported back rather than taken as raw
            // key bytes.
            if (keySpec instanceof SkbExportedKeySpec) {
                return new SkbSecretKey(algorithm, Engine.importData(((SkbExportedKeySpec) keySpec).getEncoded()));
            }
            if (keySpec instanceof DESedeKeySpec) {
                // The engine receives the 24 key bytes of the DESede spec.
                return new SkbSecretKey(algorithm, Engine.createDataFromBytes(((DESedeKeySpec) keySpec).getKey()));
            }
            if (keySpec instanceof SecretKeySpec) {
                return new SkbSecretKey(algorithm, Engine.createDataFromBytes(((SecretKeySpec) keySpec).getEncoded()));
            }
        } catch (Exception e) {
            // Engine failures surface as InvalidKeySpecException. Any other spec type falls
            // through to the throw below.
            throw new InvalidKeySpecException(e);
        }
        throw new InvalidKeySpecException("Unsupported key spec: " + keySpec);
    }

    @Override
    protected KeySpec engineGetKeySpec(SecretKey key, Class<?> keySpec) throws InvalidKeySpecException {
        // Export works only for engine keys and only into SkbExportedKeySpec. The factory's
        // algorithm name is written into the spec, not the key's.
        if (!(key instanceof SkbSecureKey) || keySpec != SkbExportedKeySpec.class) {
            throw new InvalidKeySpecException("Only engine keys export, as SkbExportedKeySpec");
        }
        try {
            return new SkbExportedKeySpec(algorithm, Engine.exportData(((SkbSecureKey) key).getSecureData()));
        } catch (Exception e) {
            throw new InvalidKeySpecException(e);
        }
    }

    @Override
    protected SecretKey engineTranslateKey(SecretKey key) throws InvalidKeyException {
        if (key instanceof SkbSecretKey) {
            // Returned unchanged, even when its algorithm differs from this factory's.
            return key;
        }
        try {
            // Other keys are rebuilt from their encoding. A key with no encoding makes
            // SecretKeySpec throw IllegalArgumentException here.
            return engineGenerateSecret(new SecretKeySpec(key.getEncoded(), algorithm));
        } catch (InvalidKeySpecException e) {
            throw new InvalidKeyException(e);
        }
    }
}
