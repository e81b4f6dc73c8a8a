/*
 * Collects session settings through chainable setters and passes the builder to EngineConfig, and
 * also offers static Base64 and AES helpers. encrypt puts a fresh 16-byte IV in front of the
 * AesCipher output and decrypt splits that prefix off again, so the two work as a pair. Every
 * static helper is synchronized on the class, so calls from different threads run one at a time.
 */
package com.caldefen.android;

import android.content.Context;
import android.util.Base64;

import java.security.SecureRandom;

public class CryptoBuilder {

    public final Context context;
    public String tag = "";
    public int mode = 0, keySize = 0;
    public String alias = "";
    public boolean secure;

    public CryptoBuilder(Context context) {
        this.context = context;
    }

    public CryptoBuilder setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public CryptoBuilder setSecure(boolean secure) {
        this.secure = secure;
        return this;
    }

    public CryptoBuilder setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public CryptoBuilder setKeySize(int keySize) {
        this.keySize = keySize;
        return this;
    }

    public CryptoBuilder setAlias(String alias) {
        this.alias = alias;
        return this;
    }

    public EngineConfig newSession() {
        // The builder passes itself rather than a copy, so set every value before this call.
        return new EngineConfig(this, (byte) 0);
    }

    public synchronized static String encodeBase64(byte[] text) {
        text = Base64.encode(text, Base64.DEFAULT);
        // Base64.DEFAULT breaks lines every 76 characters and ends with a newline. trim removes
        // only the leading and trailing whitespace, so long inputs keep their inner line breaks.
        return new String(text).trim().intern();
    }

    public synchronized static byte[] decodeBase64(byte[] text) {
        return Base64.decode(text, Base64.DEFAULT);
    }

    public synchronized static byte[] randomIv() {
        // Runs before the SecureRandom is created, on every IV request.
        SecurityCheck.installSecureRandomProvider();

        SecureRandom random = new SecureRandom();
        byte[] iv = new byte[16];
        random.nextBytes(iv);
        return iv;
    }

    public synchronized static byte[] encrypt(byte[] plain, byte[] key) {
        if (plain == null || key == null) return new byte[0];

        byte[] ivRand = randomIv();
        byte[] output = AesCipher.encrypt(plain, key, ivRand);
        // The result is the IV followed by the ciphertext. For example, a 32-byte AesCipher output
        // gives a 48-byte array, and decrypt reads its first 16 bytes back as the IV.
        byte[] res = new byte[ivRand.length + output.length];

        System.arraycopy(ivRand, 0, res, 0, ivRand.length);

        System.arraycopy(output, 0, res, ivRand.length, output.length);

        return res;
    }

    public synchronized static byte[] encryptWithZeroIv(byte[] plain, byte[] key) {
        if (plain == null || key == null) return new byte[0];

        // The IV is all zeros and is not stored in the result. Because decrypt would take the
        // first 16 bytes as the IV, this output cannot be passed to it.
        byte[] ivRand = new byte[16];

        return AesCipher.encrypt(plain, key, ivRand);
    }


    public synchronized static byte[] decrypt(byte[] cipher, byte[] key) {
        if (cipher == null) return new byte[0];
        if (cipher.length <= 0) return new byte[0];
        if (key == null) return new byte[0];

        byte[] ivRand = new byte[16];
        // The input must hold at least the 16 IV bytes. A 48-byte input leaves 32 bytes of
        // ciphertext.
        byte[] output = new byte[cipher.length - ivRand.length];

        System.arraycopy(cipher, 0, ivRand, 0, ivRand.length);

        System.arraycopy(cipher, ivRand.length, output, 0, output.length);

        return AesCipher.decrypt(output, key, ivRand);
    }
}
