package com.selrifen.skb.provider;

import com.selrifen.skb.parameters.EccParameters;

import java.security.spec.AlgorithmParameterSpec;

/** A NIST prime curve by its size in bits (192, 224, 256, 384, 521). */
public class SkbEcParameterSpec implements AlgorithmParameterSpec {
    public final int keySize;

    public SkbEcParameterSpec(int keySize) {
        this.keySize = keySize;
    }

    public EccParameters getEccParameters() {
        return new EccParameters(keySize);
    }

    public String getCurveName() {
        // Every size gives secp<size>r1, the 256 branch included; for example, 384 gives
        // secp384r1.
        return keySize == 256 ? "secp256r1" : "secp" + keySize + "r1";
    }
}
