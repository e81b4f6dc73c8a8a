package com.quamera.nofsdk.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES and triple DES (ECB, no padding) on hex strings, the block steps of the retail MAC.
 */
public class DesUtil {

    /**
     * Single DES of hex data under a 16-hex-char key.
     */
    public static String desEncrypt(String key, String hexData) {
        // The key must be 8 bytes (16 hex chars). The data must be whole 8-byte blocks, because
        // there is no padding.
        return encrypt("DES/ECB/NoPadding", new SecretKeySpec(SharedPrefs.hexToBytes(key), "DES"), hexData);
    }

    /**
     * Triple DES of hex data under a 32-hex-char (K1K2, used as K1K2K1) or 48-hex-char key.
     */
    public static String tripleDesEncrypt(String key, String hexData) {
        byte[] k = SharedPrefs.hexToBytes(key);
        byte[] key24 = new byte[24];
        // A 16-byte key fills the first 16 bytes here. A 24-byte key fills all 24 and is used as
        // given.
        System.arraycopy(k, 0, key24, 0, Math.min(k.length, 24));
        if (k.length == 16) {
            // In the two-key form, K1 is repeated as the third key, so 32 hex chars K1K2 become
            // the 24-byte key K1K2K1.
            System.arraycopy(k, 0, key24, 16, 8);
        }
        return encrypt("DESede/ECB/NoPadding", new SecretKeySpec(key24, "DESede"), hexData);
    }

    static String encrypt(String transformation, SecretKeySpec key, String hexData) {
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return SharedPrefs.toHexString(cipher.doFinal(SharedPrefs.hexToBytes(hexData)));
        } catch (Exception e) {
            // Every failure is logged and returned as null instead of thrown, including data that
            // is not whole blocks.
            Logger.logException("com.quamera.nofsdk.o.d", e);
            return null;
        }
    }
}
