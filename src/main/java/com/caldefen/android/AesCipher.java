/*
 * Encrypts and decrypts byte arrays with javax.crypto. The transformation and key algorithm names
 * are rebuilt at run time by decodeString from the encodedStrings table. encrypt and decrypt
 * follow one path: build the names, get a Cipher, init it with a SecretKeySpec over the raw key
 * and an IvParameterSpec, then doFinal in a single call. They differ only in the cipher mode, and
 * any exception becomes a zero-length array instead of propagating.
 */
package com.caldefen.android;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher {

    /**
     * Source table for decodeString; both decodeString and the call sites index into it by
     * position, so editing or reordering any entry changes every string built from it.
     */
    public static final byte[] encodedStrings = {97, 114, -80, 63, -4, -14, 48, 1, -1, -1, -33, 2, -15, -7, 9, -4, -4, -14, -27, 2, 42, -47, -7, 9, -4, -4, -14, 36, -20, 1, -1, 20, -33, 5, 8, -16, 30, -27, -17, -3, 0, -5, -5, 7, -4, -14, 48, 1, -1, -2, -41, 11, -15, -7, 9, -4};

    public static int mask = 108;

    /**
     * data is the input, key the raw key and iv the IV. Key and IV lengths must suit the
     * transformation, or init throws and the result is empty.
     */
    public static byte[] encrypt(byte[] data, byte[] key, byte[] iv) {
        byte[] result;
        byte[] bArr4;
        try {
            byte[] bArr5 = encodedStrings;
            int i = bArr5[40];
            // One table entry supplies the first and third decodeString arguments and, OR-ed with
            // 19, the second; Cipher.getInstance throws on a name it does not know, which lands in
            // the catch.
            Cipher instance = Cipher.getInstance(decodeString(i, i | 19, bArr5[40]));
            // The key algorithm name comes from a different decodeString call than the
            // transformation; the SecretKeySpec wraps the raw key bytes as given.
            instance.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, decodeString(-bArr5[38], 28, bArr5[40])), new IvParameterSpec(iv));
            // doFinal processes the whole input at once; a block-size or padding mismatch also
            // throws into the catch.
            result = instance.doFinal(data);
        } catch (Exception ex) {
            bArr4 = encodedStrings;
            decodeString(mask & 31, 26, bArr4[31] - 1);
            bArr4 = encodedStrings;
            int i = bArr4[43];
            int i2 = bArr4[40];
            decodeString(i, i2, i2 | 32);
            result = new byte[0];
        }
        return result;
    }

    /**
     * Same steps as encrypt in DECRYPT_MODE with the same decoded names, so output of encrypt
     * under the same key and IV decrypts back here; any failure likewise returns a zero-length
     * array.
     */
    public static byte[] decrypt(byte[] data, byte[] key, byte[] iv) {
        byte[] result;
        byte[] bArr4;
        try {
            byte[] bArr5 = encodedStrings;
            int i = bArr5[40];
            Cipher instance = Cipher.getInstance(decodeString(i, i | 19, bArr5[40]));
            instance.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, decodeString(-bArr5[38], 28, bArr5[40])), new IvParameterSpec(iv));
            result = instance.doFinal(data);
        } catch (Exception ex) {
            bArr4 = encodedStrings;
            decodeString(mask & 31, 26, bArr4[31] - 1);
            bArr4 = encodedStrings;
            int i = bArr4[43];
            int i2 = 186 & mask;
            decodeString(i, i2, i2 & 240);
            result = new byte[0];
        }
        return result;
    }

    /**
     * Rebuilds a string from encodedStrings: the length is 20 - i, the first byte is i3 + 65, and
     * each later byte subtracts the next table entry, starting at index 44 - i2. For example i =
     * 15 gives 5 bytes, and i2 = 30 starts reading at index 14. Each byte becomes one char in the
     * 0-255 range through String(byte[], int) with high byte 0. An i of 20 or more throws, and the
     * result is interned.
     */
    public static String decodeString(int i, int i2, int i3) {
        byte[] bArr = encodedStrings;
        int i4 = i3 + 65;
        int i5 = 44 - i2;
        byte[] bArr2 = new byte[(20 - i)];
        int i6 = 0;
        int length = bArr2.length - 1;
        while (true) {
            bArr2[i6] = (byte) i4;
            if (i6 == length) {
                return new String(bArr2, 0).intern();
            }
            i6++;
            i4 -= bArr[i5];
            i5++;
        }
    }
}
