package com.quamera.nofsdk.util;

import android.content.Context;
import android.util.Base64;

import com.zalnovex.nets.hcesdk.exception.DBNotInitialisedException;
import com.zalnovex.nets.hcesdk.exception.SecureServiceProviderNotInitializedException;
import com.zalnovex.nets.hcesdk.model.PublicKeySet;
import com.zalnovex.nets.hcesdk.orm.SystemParam;
import com.zalnovex.nets.hcesdk.orm.database.NOFCardData;
import com.zalnovex.nets.hcesdk.orm.database.TokenData;

import java.security.MessageDigest;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.SecretKey;

/**
 * Data-key manager. The KEK is kept wrapped by the white-box key (WBK); the data keys DEK1 (card
 * TLVs) and DEK2 (token rows) are kept encrypted by the KEK in SystemParam, all as Base64, and
 * are cached in KeyCache as engine keys of the secure service provider. Session keys and DEK3/DEK4 are kept as WBK-encrypted hex and
 * decoded back to hex (AES-CBC under the WBK, zero IV, padded ISO 9797-1 method 2 to 16 bytes).
 * Data under a DEK is triple-DES CBC with a zero IV, padded ISO 9797-1 method 2 ("80 00 ..");
 * every operation runs in the provider.
 */
public class CryptoUtil {
    public static final String LOGTAG = "com.quamera.nofsdk.o.u";

    /**
     * The white-box key store (the SDK's secure service provider).
     */
    public static CryptoHelper wbkStore = null;
    public static PublicKeySet publicKeySet = null;
    public static String issuerId, issuerModulus, issuerExponent;
    public static Context context = null;
    public static final Map<String, Object> locks = new HashMap<>();

    public static void initialize(Context ctx) {
        context = ctx;
    }

    public static void setSecureServiceProvider(CryptoHelper cryptoHelper) {
        wbkStore = cryptoHelper;
    }

    public static void setPublicKeySet(PublicKeySet keySet) {
        publicKeySet = keySet;
    }

    public static void setIssuerKeys(String id, String modulus, String exponent) {
        issuerId = id;
        issuerModulus = modulus;
        issuerExponent = exponent;
    }

    /**
     * Forgets every cached key and lock; the stored keys themselves go with the database.
     */
    public static void clear() {
        KeyCache.keyCache.invalidateAll();
        clearLocks();
    }

    public static void clearLocks() {
        synchronized (locks) {
            locks.clear();
        }
    }

    public static void putLock(String keyName, Object lock) {
        synchronized (locks) {
            locks.put(keyName, lock);
        }
    }

    /**
     * Drops expired keys from the cache.
     */
    public static void performHousekeeping() throws SecureServiceProviderNotInitializedException {
        if (wbkStore == null) {
            throw new SecureServiceProviderNotInitializedException();
        }
        KeyCache.keyCache.cleanUp();
    }

    // ---- data keys -------------------------------------------------------------------------

    /**
     * Makes sure the data key exists, creating and storing it on first use, and caches it.
     */
    public static void store(String keyName, Object lock) {
        try {
            storeKey(keyName, lock);
        } catch (Exception e) {
            Logger.logException(LOGTAG, e);
        }
    }

    public static void storeKey(String keyName, Object lock) throws SecureServiceProviderNotInitializedException, SQLException, DBNotInitialisedException {
        putLock(keyName, lock);
        synchronized (lock) {
            getKey(keyName);
        }
    }

    // One KEK for all data keys: two keys used first at once, each under its own lock, share it.
    static synchronized SecretKey getKek() throws SecureServiceProviderNotInitializedException, SQLException, DBNotInitialisedException {
        if (wbkStore == null) {
            throw new SecureServiceProviderNotInitializedException();
        }
        CachedKey cached = KeyCache.getKey("KEK");
        if (cached != null && cached.key != null) {
            return cached.key;
        }
        SecretKey kek;
        try {
            String wrapped = SystemParam.getKEK();
            if (wrapped == null) {
                kek = wbkStore.getSKBProtectedDESede(wbkStore.getDek());
                SystemParam.setKEK(hexToBase64(wbkStore.wrap(kek)));
            } else {
                kek = wbkStore.unwrap(base64ToHex(wrapped), "DESede");
            }
        } catch (SQLException | DBNotInitialisedException e) {
            throw e;
        } catch (Exception e) {
            Logger.logException(LOGTAG, e);
            throw new SecureServiceProviderNotInitializedException();
        }
        cacheKey("KEK", kek);
        return kek;
    }

    static SecretKey getKey(String keyName) throws SecureServiceProviderNotInitializedException, SQLException, DBNotInitialisedException {
        CachedKey cached = KeyCache.getKey(keyName);
        if (cached != null && cached.key != null) {
            return cached.key;
        }
        SecretKey kek = getKek();
        String parameter = keyName + "_ENCRYPT_BY_KEK";
        String stored = SystemParam.getStringParameter(parameter);
        byte[] dek;
        try {
            if (stored == null) {
                dek = wbkStore.getDek();
                SystemParam.setStringParameter(parameter, hexToBase64(wbkStore.encrypt(SharedPrefs.toHexString(dek), "DESede/CBC/NoPadding", kek, new byte[8])));
            } else {
                dek = SharedPrefs.hexToBytes(wbkStore.decrypt(base64ToHex(stored), "DESede/CBC/NoPadding", kek, new byte[8]));
            }
        } catch (SQLException | DBNotInitialisedException e) {
            throw e;
        } catch (Exception e) {
            Logger.logException(LOGTAG, e);
            throw new SecureServiceProviderNotInitializedException();
        }
        SecretKey key;
        try {
            key = wbkStore.getSKBProtectedDESede(dek);
        } catch (Exception e) {
            Logger.logException(LOGTAG, e);
            throw new SecureServiceProviderNotInitializedException();
        }
        cacheKey(keyName, key);
        return key;
    }

    static void cacheKey(String keyName, SecretKey key) {
        CachedKey cachedKey = new CachedKey();
        cachedKey.initialize(key, wbkStore);
        KeyCache.keyCache.put(keyName, cachedKey);
    }

    // ---- data under a data key -------------------------------------------------------------

    /**
     * Encrypts hex data under the named data key; pad adds the ISO 9797-1 method 2 padding to
     * data that is not padded yet.
     */
    public static String encrypt(String keyName, String hexData, boolean pad) {
        try {
            String data = pad ? addPadding(hexData) : hexData;
            return wbkStore.encrypt(data, "DESede/CBC/NoPadding", getKey(keyName), new byte[8]);
        } catch (Exception e) {
            Logger.logException(LOGTAG, e);
            return null;
        }
    }

    public static String encryptWithKey(String keyName, String hexData, boolean pad) {
        return encrypt(keyName, hexData, pad);
    }

    /**
     * Decrypts hex data under the named data key; unpad removes the padding.
     */
    public static String decrypt(String keyName, String hexData, boolean unpad) throws SecureServiceProviderNotInitializedException {
        try {
            String data = wbkStore.decrypt(hexData, "DESede/CBC/NoPadding", getKey(keyName), new byte[8]);
            return unpad ? removePadding(data) : data;
        } catch (SecureServiceProviderNotInitializedException e) {
            throw e;
        } catch (Exception e) {
            Logger.logException(LOGTAG, e);
            return null;
        }
    }

    /**
     * The clear TLVs of data stored under DEK1.
     */
    public static String decryptTlv(String encryptedTlv) throws SecureServiceProviderNotInitializedException {
        return decryptTlv(encryptedTlv, "DEK1");
    }

    public static String decryptTlv(String encryptedTlv, String keyName) throws SecureServiceProviderNotInitializedException {
        String clear = decrypt(keyName, encryptedTlv, true);
        return clear == null ? null : normalizeHex(clear);
    }

    public static String decryptCardData(NOFCardData card) throws SecureServiceProviderNotInitializedException {
        return decryptTlv(card.getEncryptedTLVs(), "DEK1");
    }

    public static String getCardTlv(NOFCardData card) throws SecureServiceProviderNotInitializedException {
        return decryptCardData(card);
    }

    public static String decryptTokenData(TokenData tokenData) throws SecureServiceProviderNotInitializedException {
        return decryptTlv(tokenData.getEncryptedTLVs(), "DEK2");
    }

    /**
     * Salts and hashes the token's clear TLVs (SHA-256 over salt and TLVs). A token whose TLVs
     * do not decrypt under DEK2 loses them, so it is not stored.
     */
    public static void prepareTokenData(TokenData tokenData) throws SecureServiceProviderNotInitializedException {
        String clear = decryptTokenData(tokenData);
        if (clear == null) {
            tokenData.setEncryptedTLVs(null);
            return;
        }
        try {
            byte[] salt = new byte[TokenData.SALT_BYTE_LENGTH];
            new java.security.SecureRandom().nextBytes(salt);
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(salt);
            String hash = SharedPrefs.toHexString(md.digest(SharedPrefs.hexToBytes(clear)));
            tokenData.setSaltHex(SharedPrefs.toHexString(salt));
            tokenData.setHashHex(hash);
        } catch (Exception e) {
            Logger.logException(LOGTAG, e);
        }
    }

    /**
     * Decrypts data sent by the host under a transport key and encrypts it under the named data
     * key, keeping its padding.
     */
    public static String reencrypt(CachedKey transportKey, String keyName, String hexData) {
        try {
            String clear = wbkStore.decrypt(hexData, "DESede/CBC/NoPadding", transportKey.key, new byte[8]);
            return encrypt(keyName, clear, false);
        } catch (Exception e) {
            Logger.logException(LOGTAG, e);
            return null;
        }
    }

    // ---- keys kept under the WBK -------------------------------------------------------------

    /**
     * Encrypts a hex key under the WBK (AES/CBC, zero IV, padded to whole AES blocks).
     */
    public static String encryptWithWbk(String hexKey) {
        try {
            StringBuilder padded = new StringBuilder(hexKey).append("80");
            while (padded.length() % 32 != 0) {
                padded.append("00");
            }
            return wbkStore.encryptWithWBK(padded.toString(), new byte[16], CryptoHelper.MODE_CBC, CryptoHelper.PADDING_NO);
        } catch (Exception e) {
            Logger.logException(LOGTAG, e);
            return null;
        }
    }

    public static String encodeKey(String hexKey) {
        return encryptWithWbk(hexKey);
    }

    public static String toHexBytes(String hexKey) {
        return encryptWithWbk(hexKey);
    }

    /**
     * The hex key that encryptWithWbk stored.
     */
    public static String decode(String encoded) {
        if (encoded == null) {
            return null;
        }
        try {
            return removePadding(wbkStore.decryptWithWBKWithPadding(encoded, new byte[16], CryptoHelper.MODE_CBC, CryptoHelper.PADDING_NO));
        } catch (Exception e) {
            Logger.logException(LOGTAG, e);
            return null;
        }
    }

    public static String decodeKey(String encoded) {
        return decode(encoded);
    }

    public static byte[] hexToBytes(String encoded) {
        return SharedPrefs.hexToBytes(decode(encoded));
    }

    // ---- DES helpers -------------------------------------------------------------------------

    /**
     * Single DES (ECB) of one hex block under a 16-hex-char key.
     */
    public static String encryptBlock(String key, String hexBlock) {
        return DesUtil.desEncrypt(key, hexBlock);
    }

    /**
     * Triple DES (ECB) of one hex block under a 32-hex-char key: the last step of the retail MAC.
     */
    public static String generateMac(String key, String hexBlock) {
        return DesUtil.tripleDesEncrypt(key, hexBlock);
    }

    /**
     * Removes ISO 9797-1 method 2 padding: the last "80" and the zero bytes after it.
     */
    public static String removePadding(String hexData) {
        if (hexData == null) {
            return null;
        }
        String data = hexData.toUpperCase(Locale.US);
        int end = data.length();
        while (end >= 2 && data.startsWith("00", end - 2)) {
            end -= 2;
        }
        if (end >= 2 && data.startsWith("80", end - 2)) {
            return hexData.substring(0, end - 2);
        }
        return hexData;
    }

    public static String addPadding(String hexData) {
        StringBuilder sb = new StringBuilder(hexData).append("80");
        while (sb.length() % 16 != 0) {
            sb.append("00");
        }
        return sb.toString();
    }

    public static String normalizeHex(String hexData) {
        return hexData == null ? null : hexData.replace(" ", "").toUpperCase(Locale.US);
    }

    static String hexToBase64(String hex) {
        return Base64.encodeToString(SharedPrefs.hexToBytes(hex), Base64.NO_WRAP);
    }

    static String base64ToHex(String base64) {
        return SharedPrefs.toHexString(Base64.decode(base64, Base64.NO_WRAP));
    }
}
