/*
 * Symmetric encryption with a fresh random IV per message: encrypt draws an IV, runs the cipher
 * and puts the IV in front of the cipher text, and decrypt splits the first ivLength bytes back
 * off as the IV before decrypting the rest. The key algorithm and transformation names come from
 * decodeLiteral, which needs xorKey2 set before it runs.
 */
package com.jalvolia.zoom.sdk;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class IvCipher extends CryptoUtils {
    static { initConstants(); }

    private SecretKeySpec keySpec;
    private static int keyBits=256;
    private static int blockBits=128;
    private static int ivLength=16;

    public IvCipher(byte[] keyBytes) throws Exception { this.keySpec = new SecretKeySpec(keyBytes, decodeLiteral("").intern()); }
    static byte[] getDecryptedKey() throws Exception {
        return generateRandomKey(keyBits);
    }

    // Output is the random IV followed by the cipher text
    public final byte[] encrypt(byte[] message) {
        try {
            byte[] iv = generateRandomKey(blockBits);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivParameterSpec);
            byte[] cipherText = doCipherFinal(cipher, message);
            byte[] output = new byte[iv.length + cipherText.length];
            System.arraycopy(iv, 0, output, 0, iv.length);
            System.arraycopy(cipherText, 0, output, iv.length, cipherText.length);
        return output; }
        catch (Exception e) { return null; }

    }

    public final byte[] decrypt(byte[] encryptedMsg) throws Exception {
        byte[] plainText;
        // Expects the layout encrypt writes, IV first; input shorter than ivLength makes the next
        // copyOfRange throw IllegalArgumentException because its start passes its end.
        byte[] iv = Arrays.copyOfRange(encryptedMsg, 0, ivLength);
        byte[] cipherText = Arrays.copyOfRange(encryptedMsg, ivLength, encryptedMsg.length);
        IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivParameterSpec);
        plainText = doCipherFinalChecked(cipher, cipherText);
        return plainText; }

    // The first char of an encoded literal is the key for the remaining chars
    private static String decodeLiteral(String obfuscatedStr) {
        char[] chars = obfuscatedStr.toCharArray();
        char key = chars[0];
        char[] result = new char[chars.length - 1];
        int i = 1;
        while (i < chars.length) {
            // Each char is XORed with (i*key) XOR xorKey2 and cut to 16 bits, so the mask changes
            // with position.
            result[i - 1] = (char) (chars[i] ^ (((i * key) ^ xorKey2)));
            i++;
        }
        return new String(result);
    }

    /**
     * Declared without an initializer, so the value set by the earlier static block is not reset.
     */
    private static long xorKey2;

    static void initConstants(){xorKey2 = -6584428199504228932L;}

    /**
     * Static initializers run in textual order, so the static block has already set xorKey2 before
     * this decode runs.
     */
    private static String transformation = decodeLiteral("").intern();
}
