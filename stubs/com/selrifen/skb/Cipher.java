// Stand-in for the white-box crypto engine (SKB) that the selriFen JCA provider runs on; the
// native engine is not here. Plain JCE operations on keys held in memory; exported keys are
// AES-GCM blobs under a key derived from the device id the engine is bound to.
package com.selrifen.skb;

import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** A one-shot cipher of the engine over a key it holds. */
public class Cipher {

    public enum CipherAlgorithm {
        SKB_CIPHER_ALGORITHM_AES_128_ECB, SKB_CIPHER_ALGORITHM_AES_192_ECB, SKB_CIPHER_ALGORITHM_AES_256_ECB,
        SKB_CIPHER_ALGORITHM_AES_128_CBC, SKB_CIPHER_ALGORITHM_AES_192_CBC, SKB_CIPHER_ALGORITHM_AES_256_CBC,
        SKB_CIPHER_ALGORITHM_AES_128_CTR, SKB_CIPHER_ALGORITHM_AES_192_CTR, SKB_CIPHER_ALGORITHM_AES_256_CTR,
        SKB_CIPHER_ALGORITHM_AES_CMLA, SKB_CIPHER_ALGORITHM_DES_ECB, SKB_CIPHER_ALGORITHM_DES_CBC,
        SKB_CIPHER_ALGORITHM_TRIPLE_DES_ECB, SKB_CIPHER_ALGORITHM_TRIPLE_DES_CBC, SKB_CIPHER_ALGORITHM_ECC_ELGAMAL,
        SKB_CIPHER_ALGORITHM_RSA, SKB_CIPHER_ALGORITHM_RSA_1_5, SKB_CIPHER_ALGORITHM_RSA_OAEP,
        SKB_CIPHER_ALGORITHM_RSA_OAEP_MD5, SKB_CIPHER_ALGORITHM_RSA_OAEP_SHA224, SKB_CIPHER_ALGORITHM_RSA_OAEP_SHA256,
        SKB_CIPHER_ALGORITHM_RSA_OAEP_SHA384, SKB_CIPHER_ALGORITHM_RSA_OAEP_SHA512, SKB_CIPHER_ALGORITHM_RSA_CMLA,
        SKB_CIPHER_ALGORITHM_NIST_AES
    }

    public enum CipherDirection {
        SKB_CIPHER_DIRECTION_ENCRYPT, SKB_CIPHER_DIRECTION_DECRYPT
    }

    public enum CbcPadding {
        SKB_CBC_PADDING_TYPE_NONE, SKB_CBC_PADDING_TYPE_XMLENC
    }

    public final CipherAlgorithm algorithm;
    public final CipherDirection direction;
    public final SecureData key;

    Cipher(CipherAlgorithm algorithm, CipherDirection direction, SecureData key) {
        this.algorithm = algorithm;
        this.direction = direction;
        this.key = key;
    }

    /** The JCE transformation of an engine algorithm; null when the stand-in has none. */
    static String transformation(CipherAlgorithm algorithm) {
        String name = algorithm.name();
        if (name.startsWith("SKB_CIPHER_ALGORITHM_AES_1") || name.startsWith("SKB_CIPHER_ALGORITHM_AES_2")) {
            return "AES/" + name.substring(name.length() - 3) + "/NoPadding";
        }
        switch (algorithm) {
            case SKB_CIPHER_ALGORITHM_DES_ECB: return "DES/ECB/NoPadding";
            case SKB_CIPHER_ALGORITHM_DES_CBC: return "DES/CBC/NoPadding";
            case SKB_CIPHER_ALGORITHM_TRIPLE_DES_ECB: return "DESede/ECB/NoPadding";
            case SKB_CIPHER_ALGORITHM_TRIPLE_DES_CBC: return "DESede/CBC/NoPadding";
            case SKB_CIPHER_ALGORITHM_RSA: return "RSA/ECB/NoPadding";
            case SKB_CIPHER_ALGORITHM_RSA_1_5: return "RSA/ECB/PKCS1Padding";
            case SKB_CIPHER_ALGORITHM_RSA_OAEP: return "RSA/ECB/OAEPWithSHA-1AndMGF1Padding";
            case SKB_CIPHER_ALGORITHM_RSA_OAEP_SHA224: return "RSA/ECB/OAEPWithSHA-224AndMGF1Padding";
            case SKB_CIPHER_ALGORITHM_RSA_OAEP_SHA256: return "RSA/ECB/OAEPWithSHA-256AndMGF1Padding";
            case SKB_CIPHER_ALGORITHM_RSA_OAEP_SHA384: return "RSA/ECB/OAEPWithSHA-384AndMGF1Padding";
            case SKB_CIPHER_ALGORITHM_RSA_OAEP_SHA512: return "RSA/ECB/OAEPWithSHA-512AndMGF1Padding";
            case SKB_CIPHER_ALGORITHM_NIST_AES: return "AESWrap";
            default: return null;
        }
    }

    static java.security.Key jceKey(String transformation, SecureData key) throws Exception {
        String alg = transformation.split("/")[0];
        if (alg.equals("RSA")) {
            return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(key.bytes));
        }
        if (alg.equals("DESede") && key.bytes.length == 16) {
            byte[] k = new byte[24];
            System.arraycopy(key.bytes, 0, k, 0, 16);
            System.arraycopy(key.bytes, 0, k, 16, 8);
            return new SecretKeySpec(k, alg);
        }
        return new SecretKeySpec(key.bytes, alg.equals("AESWrap") ? "AES" : alg);
    }

    /** Runs the whole input through the cipher; returns the number of bytes written to output. */
    public int processBuffer(byte[] input, int offset, int length, byte[] iv, byte[] output, int outputOffset)
            throws Exception {
        String t = transformation(algorithm);
        if (t == null) {
            throw new UnsupportedOperationException("Not supported by the engine stand-in: " + algorithm);
        }
        javax.crypto.Cipher c = javax.crypto.Cipher.getInstance(t);
        int mode = direction == CipherDirection.SKB_CIPHER_DIRECTION_ENCRYPT
                ? javax.crypto.Cipher.ENCRYPT_MODE : javax.crypto.Cipher.DECRYPT_MODE;
        if (t.contains("/CBC/") || t.contains("/CTR/")) {
            c.init(mode, jceKey(t, key), new IvParameterSpec(iv));
        } else {
            c.init(mode, jceKey(t, key));
        }
        byte[] result = c.doFinal(input, offset, length);
        System.arraycopy(result, 0, output, outputOffset, result.length);
        return result.length;
    }
}
