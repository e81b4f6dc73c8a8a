/*
 * Runs javax.crypto operations for subclasses: finishing a Cipher, where any failure is reported
 * to ErrorReporter and becomes a null result, and making random key bytes with an algorithm name
 * decoded from a constant by decode. Every static method also rewrites counter or state, so each
 * call changes shared static fields.
 */
package com.jalvolia.zoom.sdk;

import com.jalvolia.zoom.sdk.libs.cn;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

abstract class CryptoUtils implements ZoomEncryptStrings {
    /**
     * Each method sets counter or state to the other field plus a constant, modulo 128, so after
     * an update the value lies in 0..127.
     */
    private static int counter = 0;
    private static int state = 1;
    private static long xorKey = -2560548540349648970L;

    protected CryptoUtils() {
    }

    /**
     * Returns cipher.doFinal(bArr); if doFinal throws, the exception goes to ErrorReporter.report
     * and null is returned, so callers must check for null.
     */
    protected static byte[] doCipherFinal(Cipher cipher, byte[] bArr) throws Exception {
        int i = counter + 101;
        state = i % 128;
        int i2 = i % 2;
        byte[] doFinal;
        try {
            doFinal = cipher.doFinal(bArr);
        } catch (Exception e) {
            ErrorReporter.report(e);
            return null;
        }
        int i3 = counter + 95;
        state = i3 % 128;
        if (i3 % 2 != 0) {
            return doFinal;
        }
        try {
            int i4 = 11 / 0;
            return doFinal;
        } catch (Throwable th) {
            throw th;
        }
    }

    /**
     * Same result as doCipherFinal: the doFinal output, or null after the exception is reported.
     */
    protected static byte[] doCipherFinalChecked(Cipher cipher, byte[] bArr) throws Exception {
        int i = counter + 27;
        state = i % 128;
        int i2 = i % 2;
        byte[] doFinal;
        try {
            doFinal = cipher.doFinal(bArr);
        } catch (Exception e) {
            ErrorReporter.report(e);
            return null;
        }
        int i3 = state + 25;
        counter = i3 % 128;
        if (!(i3 % 2 != 0)) {
            return doFinal;
        }
        Object obj = null;
        obj.equals(null);
        return doFinal;
    }

    /**
     * Returns the encoded bytes of a new key sized i, the bits KeyGenerator.init expects, using a
     * fresh SecureRandom. An unknown algorithm is rethrown as a plain Exception carrying e's
     * message after DimensionUtils.formatMessage.
     */
    protected static byte[] generateRandomKey(int i) throws Exception {
        SecureRandom secureRandom = new SecureRandom();
        byte[] encoded;
        try {
            KeyGenerator instance = KeyGenerator.getInstance(decode("\ud7b9\ud7f8\ua484\ucb77\uc13d\u4358\u1e02").intern());
            instance.init(i, secureRandom);
            encoded = instance.generateKey().getEncoded();
        } catch (NoSuchAlgorithmException e) {
            throw new Exception(DimensionUtils.formatMessage(e.getMessage()));
        }
        int i4 = state + 47;
        counter = i4 % 128;
        int i5 = i4 % 2;
        return encoded;
    }

    // Decodes an encoded string constant.
    private static String decode(String str) {
        Object obj = str;
        int i = counter + 109;
        state = i % 128;
        if (i % 2 == 0) {
            int i2;
            try {
                ((CryptoUtils) null).superHashCode();
                i2 = str != null ? 67 : 58;
            } catch (Throwable th) {
                throw th;
            }
            if (i2 != 58) {
                obj = str.toCharArray();
            }
        } else if (str != null) {
            obj = str.toCharArray();
        }
        // The first four chars that cn.ı returns act as a repeating key for the rest.
        char[] chars = cn.ı(xorKey, (char[]) obj);
        int i3 = 4;
        while (i3 < chars.length) {
            int i4 = counter + 63;
            state = i4 % 128;
            if (i4 % 2 != 0) {
                // Index 4 is XORed with chars[0] and an offset of (4 - 4) * xorKey = 0; index 5
                // uses chars[1] and xorKey.
                chars[i3] = (char) (int) (chars[i3] ^ chars[i3 % 4] ^ (i3 - 4) * xorKey);
                i3++;
            } else {
                chars[i3] = (char) (int) ((chars[i3] | chars[i3 + 3]) & (i3 << 4) - xorKey);
                i3 += 43;
            }
        }
        // Skips the four key chars, so an array of length n gives a string of n - 4 chars.
        return new String(chars, 4, chars.length - 4);
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
