// Stand-in for the white-box crypto engine (SKB) that the selriFen JCA provider runs on; the
// native engine is not here. Plain JCE operations on keys held in memory; exported keys are
// AES-GCM blobs under a key derived from the device id the engine is bound to.
package com.selrifen.skb;

import com.selrifen.skb.Cipher.CbcPadding;
import com.selrifen.skb.Cipher.CipherAlgorithm;
import com.selrifen.skb.Cipher.CipherDirection;
import com.selrifen.skb.SecureData.DataFormat;
import com.selrifen.skb.SecureData.DataType;
import com.selrifen.skb.parameters.AesUnwrapParameters;
import com.selrifen.skb.parameters.CipherParameters;
import com.selrifen.skb.parameters.SignTransformParametersEx;
import com.selrifen.skb.parameters.WrappingParameters;

import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Entry point of the engine: random bytes, ciphers, transforms, and the import of wrapped or exported keys. */
public class Engine {

    static final SecureRandom RANDOM = new SecureRandom();
    static byte[] exportKey;

    /** Binds exported keys to this device: they import only where the same id was set. */
    public static synchronized void setDeviceId(byte[] deviceId) throws Exception {
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        sha.update("SKB-EXPORT".getBytes("UTF-8"));
        exportKey = Arrays.copyOf(sha.digest(deviceId), 16);
    }

    public static byte[] getRandomBytes(int size) {
        byte[] out = new byte[size];
        RANDOM.nextBytes(out);
        return out;
    }

    public static Cipher createCipher(CipherAlgorithm algorithm, CipherDirection direction, int flags,
                                      CipherParameters parameters, SecureData key) {
        return new Cipher(algorithm, direction, key);
    }

    public static Transform createTransform(Transform.TransformType type, SignTransformParametersEx parameters) {
        return new Transform(parameters);
    }

    public static SecureData createDataFromBytes(byte[] bytes) {
        return new SecureData(DataType.SKB_DATA_TYPE_BYTES, bytes.clone(), null);
    }

    public static SecureData createDataFromPrivateKey(DataType type, PrivateKey key) {
        return new SecureData(type, key.getEncoded(), key);
    }

    public static SecureData createDataFromWrapped(byte[] wrapped, DataType type, DataFormat format, CipherAlgorithm algorithm,
                                                   WrappingParameters parameters, SecureData unwrappingKey) throws Exception {
        byte[] plain;
        String t = Cipher.transformation(algorithm);
        if (t != null && t.startsWith("AES/CBC")) {
            javax.crypto.Cipher c = javax.crypto.Cipher.getInstance(t);
            c.init(javax.crypto.Cipher.DECRYPT_MODE, new SecretKeySpec(unwrappingKey.bytes, "AES"),
                    new IvParameterSpec(Arrays.copyOf(wrapped, 16)));
            plain = c.doFinal(wrapped, 16, wrapped.length - 16);
            if (parameters instanceof AesUnwrapParameters
                    && ((AesUnwrapParameters) parameters).padding == CbcPadding.SKB_CBC_PADDING_TYPE_XMLENC) {
                plain = Arrays.copyOf(plain, plain.length - (plain[plain.length - 1] & 0xff));
            }
        } else if (t != null) {
            javax.crypto.Cipher c = javax.crypto.Cipher.getInstance(t);
            c.init(javax.crypto.Cipher.DECRYPT_MODE, Cipher.jceKey(t, unwrappingKey));
            plain = c.doFinal(wrapped);
        } else {
            throw new UnsupportedOperationException("Not supported by the engine stand-in: " + algorithm);
        }
        if (type == DataType.SKB_DATA_TYPE_RSA_PRIVATE_KEY) {
            return new SecureData(type, plain, KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(plain)));
        }
        if (type != DataType.SKB_DATA_TYPE_BYTES) {
            throw new UnsupportedOperationException("Not supported by the engine stand-in: " + type);
        }
        return new SecureData(type, plain, null);
    }

    /** Exported form of key bytes: 12-byte nonce, then AES-GCM under the device-bound key. */
    public static synchronized byte[] exportData(SecureData data) throws Exception {
        if (exportKey == null) {
            throw new IllegalStateException("Engine not bound to a device");
        }
        byte[] nonce = getRandomBytes(12);
        javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES/GCM/NoPadding");
        c.init(javax.crypto.Cipher.ENCRYPT_MODE, new SecretKeySpec(exportKey, "AES"), new GCMParameterSpec(128, nonce));
        byte[] body = c.doFinal(data.bytes);
        byte[] out = Arrays.copyOf(nonce, 12 + body.length);
        System.arraycopy(body, 0, out, 12, body.length);
        return out;
    }

    public static synchronized SecureData importData(byte[] exported) throws Exception {
        if (exportKey == null) {
            throw new IllegalStateException("Engine not bound to a device");
        }
        javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES/GCM/NoPadding");
        c.init(javax.crypto.Cipher.DECRYPT_MODE, new SecretKeySpec(exportKey, "AES"),
                new GCMParameterSpec(128, Arrays.copyOf(exported, 12)));
        return new SecureData(DataType.SKB_DATA_TYPE_BYTES, c.doFinal(exported, 12, exported.length - 12), null);
    }

    /** The key bytes as a plain JCE key, for the operations the stand-in runs in the JCE. */
    public static SecretKeySpec plainKey(SecureData data, String algorithm) {
        return new SecretKeySpec(data.bytes, algorithm);
    }
}
