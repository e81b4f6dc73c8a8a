// Stand-in for the white-box crypto engine (SKB) that the selriFen JCA provider runs on; the
// native engine is not here. Plain JCE operations on keys held in memory; exported keys are
// AES-GCM blobs under a key derived from the device id the engine is bound to.
package com.selrifen.skb;

import com.selrifen.skb.Cipher.CipherAlgorithm;
import com.selrifen.skb.parameters.AesWrapParameters;
import com.selrifen.skb.parameters.SliceDerivationParameters;
import com.selrifen.skb.parameters.WrappingParameters;

import java.security.PrivateKey;
import java.security.interfaces.ECPrivateKey;
import java.util.Arrays;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Key material held by the engine: raw bytes, or a private key. */
public class SecureData {

    public enum DataType {
        SKB_DATA_TYPE_BYTES, SKB_DATA_TYPE_ECC_PRIVATE_KEY, SKB_DATA_TYPE_RSA_PRIVATE_KEY
    }

    public enum DataFormat {
        SKB_DATA_FORMAT_RAW, SKB_DATA_FORMAT_ECC_BINARY, SKB_DATA_FORMAT_PKCS8
    }

    public enum DerivationAlgorithm {
        SKB_DERIVATION_ALGORITHM_SLICE
    }

    public static class Info {
        public int size;
        public DataType type;
    }

    public final DataType type;
    final byte[] bytes;
    final PrivateKey privateKey;

    SecureData(DataType type, byte[] bytes, PrivateKey privateKey) {
        this.type = type;
        this.bytes = bytes;
        this.privateKey = privateKey;
    }

    public Info getInfo() {
        Info info = new Info();
        info.type = type;
        if (privateKey instanceof ECPrivateKey) {
            info.size = (((ECPrivateKey) privateKey).getParams().getCurve().getField().getFieldSize() + 7) / 8;
        } else {
            info.size = bytes != null ? bytes.length : 0;
        }
        return info;
    }

    public SecureData derive(DerivationAlgorithm algorithm, SliceDerivationParameters parameters) {
        int from = (int) parameters.offset;
        return new SecureData(DataType.SKB_DATA_TYPE_BYTES, Arrays.copyOfRange(bytes, from, from + parameters.size), null);
    }

    /**
     * Wraps these bytes under an AES key: IV block, then AES-CBC of the bytes with XML-encryption
     * padding (random bytes, then the pad length).
     */
    public byte[] wrap(CipherAlgorithm algorithm, WrappingParameters parameters, SecureData wrappingKey) throws Exception {
        byte[] iv = parameters instanceof AesWrapParameters ? ((AesWrapParameters) parameters).iv : new byte[16];
        int pad = 16 - bytes.length % 16;
        byte[] padded = Arrays.copyOf(bytes, bytes.length + pad);
        byte[] random = Engine.getRandomBytes(pad - 1);
        System.arraycopy(random, 0, padded, bytes.length, pad - 1);
        padded[padded.length - 1] = (byte) pad;
        javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES/CBC/NoPadding");
        c.init(javax.crypto.Cipher.ENCRYPT_MODE, new SecretKeySpec(wrappingKey.bytes, "AES"), new IvParameterSpec(iv));
        byte[] body = c.doFinal(padded);
        byte[] out = Arrays.copyOf(iv, 16 + body.length);
        System.arraycopy(body, 0, out, 16, body.length);
        return out;
    }
}
