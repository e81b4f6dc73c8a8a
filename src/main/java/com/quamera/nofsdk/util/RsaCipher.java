package com.quamera.nofsdk.util;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

/**
 * Last step of the PIN encryption: the PIN block encrypted (RSA, PKCS#1 v1.5) under the public
 * key set on SdkApplet (hex modulus and exponent).
 */
public final class RsaCipher {
    public byte[] output;

    public RsaCipher(PinBlockBuilder pinBlockBuilder) throws CardDataException, CryptoException {
        PublicKey key;
        try {
            // Both values are parsed as hex. A null, empty or non-hex value ends in error 30.
            RSAPublicKeySpec spec = new RSAPublicKeySpec(new BigInteger(SdkApplet.publicKeyModulus, 16),
                    new BigInteger(SdkApplet.publicKeyExponent, 16));
            key = KeyFactory.getInstance("RSA").generatePublic(spec);
        } catch (Exception e) {
            throw new CardDataException("Error no : 30 - Invalid public key");
        }
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // PKCS#1 v1.5 takes at most the modulus length minus 11 bytes. The 64-byte block
            // therefore needs a modulus of at least 75 bytes, that is 600 bits.
            output = cipher.doFinal(pinBlockBuilder.block);
        } catch (Exception e) {
            throw new CryptoException("Error no : 31 - PIN block encryption failed");
        }
    }
}
