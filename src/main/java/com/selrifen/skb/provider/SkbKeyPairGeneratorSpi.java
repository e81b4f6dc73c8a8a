package com.selrifen.skb.provider;

import com.selrifen.skb.Engine;
import com.selrifen.skb.SecureData.DataType;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECGenParameterSpec;

/** EC key pairs whose private half stays in the engine (for ECDH); the public half is a plain EC key. */
public final class SkbKeyPairGeneratorSpi extends KeyPairGeneratorSpi {
    /**
     * This default applies when initialize is never called: 256 bits, which is secp256r1.
     */
    public SkbEcParameterSpec spec = new SkbEcParameterSpec(256);

    public SkbKeyPairGeneratorSpi() {
        SkbIntegrity.selfIntegrityChecking();
    }

    @Override
    public void initialize(int keysize, SecureRandom random) {
        // The size is not checked here; a size with no curve name fails only in generateKeyPair.
        // The SecureRandom is ignored.
        spec = new SkbEcParameterSpec(keysize);
    }

    @Override
    public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
        // A standard ECGenParameterSpec is refused; only the size-based spec is accepted.
        if (!(params instanceof SkbEcParameterSpec)) {
            throw new InvalidAlgorithmParameterException("SkbEcParameterSpec expected");
        }
        spec = (SkbEcParameterSpec) params;
    }

    @Override
    public KeyPair generateKeyPair() {
        try {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("EC");
            kpg.initialize(new ECGenParameterSpec(spec.getCurveName()));
            // The pair is made in software, then the private half moves into the engine. The
            // returned public key is the plain one.
            KeyPair plain = kpg.generateKeyPair();
            return new KeyPair(plain.getPublic(), new SkbEcdhPrivateKey(
                    Engine.createDataFromPrivateKey(DataType.SKB_DATA_TYPE_ECC_PRIVATE_KEY, plain.getPrivate()), spec.keySize));
        } catch (Exception e) {
            // Checked failures are wrapped unchecked, because generateKeyPair declares no
            // exceptions.
            throw new RuntimeException(e);
        }
    }
}
