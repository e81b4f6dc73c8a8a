/*
 * Wraps a private SharedPreferences file and stores each value encrypted through CryptoBuilder
 * with AppConfig.encryptionKey, then Base64-encoded. Every put, remove and clear rewrites an
 * encrypted hash of the remaining entries under hashKey. The constructor reads that hash, removes
 * it and compares it, so a file changed outside this class makes construction throw
 * SecurePreferencesException. getInstance keeps one shared instance built from the first Context
 * it receives.
 */
package com.caldefen.android.internal.vguard.secure.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.caldefen.android.AppConfig;
import com.caldefen.android.CryptoBuilder;

public class SecurePreferences {

    final public static String prefsSeed = new String(new char[]{
            115, 'e', 'c', 'r', 'e', 't'
    });
    final public static String hashKey = new String(new char[]{'a', 's', 'k', 0x33, 0x6b, 0x32, 0x63, 0x6e, 0x6d, 0x61, 0x31, 0x6b, 'k', 'd', 'f', 'k', 'e', 0x6f, 't', 'p', 'h', 'l', 'q', 'n', 0x36, 0x33});

    public static final byte[] encodedBytes = {
            (byte) 0x7d, -36, -20, 27, -4, 21, -8, 0, 17, -80, 80, -1, 0x0d, -3,
            -9, 22, -14, 8, 21, 1,
            0x15, 0x00, -10, -18, 37, -10, 4, 2, 16, -10, 12, -8, 5, 17
    };

    // Rebuilds an obfuscated string from encodedBytes
    public static String decode(int count, int start, int offset) {
        offset = offset + 4;
        int value = start * 21 + 83;
        count = count * 2 + 15;

        int last = count - 1;

        byte chars[] = new byte[count];

        int i = -1;

        while (true) {
            chars[++i] = (byte) value;

            if (i == last)
                break;

            ++offset;
            value = value + encodedBytes[offset] - 3;
        }

        return new String(chars, 0);
    }

    public SharedPreferences prefs;
    public static SecurePreferences instance;

    public static final class SecurePreferencesException extends RuntimeException {
        public static final long serialVersionUID = 1L;

    }

    public SecurePreferences(Context ctx) throws SecurePreferencesException {

        // The file name depends only on the fixed seed string, so every instance opens the same
        // file.
        this.prefs = ctx.getSharedPreferences(Integer.toHexString(prefsSeed.hashCode()),
                Context.MODE_PRIVATE);

        // The stored hash is decrypted by get exactly like any other value.
        final String hash = get(hashKey);

        if (hash != null) {
            // Remove the stored hash
            prefs.edit().remove(hashKey).commit();

            // A mismatch means the preferences were changed outside this class, and construction
            // fails. Without the encryption key the stored hash reads as "" and is not compared.
            if (AppConfig.encryptionKey != null && hash.equals(Integer.toHexString(prefs.getAll().hashCode())) == false) {
                decode(encodedBytes[19], encodedBytes[7], encodedBytes[12]).intern();
                decode(encodedBytes[7], encodedBytes[19], encodedBytes[11]).intern();
                throw new SecurePreferencesException();
            }
        }
    }

    /**
     * Removing the old hash first keeps it out of getAll(), so the hash covers only the data
     * entries, the same set the constructor checks. Every edit uses commit, which writes
     * synchronously.
     */
    private void saveHash() {
        // Stores an encrypted hash of all other preferences under hashKey
        prefs.edit().remove(hashKey).commit();

        final String newHex = Integer.toHexString(prefs.getAll().hashCode());
        byte[] TEST_VECTOR = new byte[0];
        // With no key, an empty Base64 string is stored, which get later turns into an empty
        // string.
        byte[] encrypted = (AppConfig.encryptionKey != null) ? CryptoBuilder.encrypt(newHex.getBytes(), AppConfig.encryptionKey) : TEST_VECTOR;
        final String hash = Base64.encodeToString(encrypted, Base64.NO_WRAP);
        prefs.edit().putString(hashKey, hash).commit();
    }

    public static SecurePreferences getInstance(Context ctx) {
        // Later calls return the first instance and ignore their ctx.
        if (instance == null) {
            instance = new SecurePreferences(ctx);
        }
        return instance;
    }

    public synchronized void clear() {
        // The order is important
        prefs.edit().clear().commit();
        // saveHash runs after the clear, so the new hash covers the emptied file and hashKey is
        // left as the only entry.
        saveHash();
    }

    public synchronized boolean containsKey(String key) {
        return prefs.contains(key);
    }

    public synchronized String get(String key) throws SecurePreferencesException {
        // Returns null only for an absent key; with no encryption key, a present key reads as an
        // empty string. Bytes become a String with the platform default charset, matching the
        // getBytes call in put.
        if (prefs.contains(key)) {
            String securedEncodedValue = prefs.getString(key, "");
            byte[] decoded = Base64.decode(securedEncodedValue, Base64.NO_WRAP);
            byte[] decryptionResult = (AppConfig.encryptionKey != null) ? CryptoBuilder.decrypt(decoded, AppConfig.encryptionKey) : new byte[0];
            return new String(decryptionResult);
        }
        return null;
    }

    public synchronized void put(String key, String value) {
        // A null value deletes the key instead of storing it, and the hash is still refreshed
        // below.
        if (value == null) {
            prefs.edit().remove(key).commit();
        } else {
            byte[] encryptResult = (AppConfig.encryptionKey != null) ? CryptoBuilder.encrypt(value.getBytes(), AppConfig.encryptionKey) : new byte[0];
            String securedEncodedValue = Base64.encodeToString(encryptResult, Base64.NO_WRAP);

            prefs.edit().putString(key, securedEncodedValue).commit();
        }
        saveHash();
    }

    public synchronized void remove(String key) {
        prefs.edit().remove(key).commit();
        saveHash();
    }
}
