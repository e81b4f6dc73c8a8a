package com.quamera.nofsdk.util;

import com.zalnovex.netspay.api.NetspayService;

import java.io.FileInputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * CryptoHelper abstract class contains all useful methods for cryptographic purposes.
 * Subclass of this may call other functionalities implemented here.
 *
 */

@SuppressWarnings("deprecation")
public abstract class CryptoHelper {

    public static final String LOGTAG = "com.quamera.nofsdk.o.t";

    public static final String CONFIG_SKB_SERVICE = "CONFIG_SKB_SERVICE";
    public static final String WBK_ALGO = "WBK_ALGO";
    public static final String KEY_WBK_INITIALIZED = "KEY_WBK_INITIALIZED";
    public static final String KEY_KS_FILE = "KEY_KS_FILE";
    public static final String KEY_KS_PWD = "KEY_KS_PWD";
    public static final String KEY_DEVICE_BINDED = "KEY_DEVICE_BINDED";
    public static final String WBK_EXPORTED = "WBK_EXPORTED";

    public static final String ALIAS_WBK = "ALIAS_WBK";
    public static final String ALGO_DESEDE = "DESede";
    public static final String MODE_ECB = "ECB";
    public static final String MODE_CBC = "CBC";
    public static final String MODE_CTR = "CTR";
    public static final String PADDING_NO = "NoPadding";
    public static final String PADDING_PKCS5 = "PKCS5Padding";
    public static final String PADDING_ISO10126 = "ISO10126PADDING";
    public static String KEY_AGREEMENT = "ECDH";

    /**
     * Every Cipher, MessageDigest, Mac and SecretKeyFactory lookup below is pinned to this
     * provider name, except getPublicKeyFromBytes.
     */
    public String provider;
    public SecureRandom secureRandom;

    /**
     * Sets the provider and creates SecureRandom object
     * @param provider
     */
    public CryptoHelper(String provider){
        this.provider = provider;
        secureRandom = new SecureRandom();
    }


    /**
     * Decrypts the given cipher text using the given symmetric key and transformation
     * @param ciphertext hex string containing the cipher text
     * @param mode cipher transformation, i.e. "AES/CBC/NoPadding"
     * @param key symmetric key for decryption
     * @param iv byte array containing initialization vector
     * @return a hex string of the plain text
     * @throws Exception
     */
    public String decrypt(String ciphertext, String mode, Key key, byte[] iv) throws Exception{
        Logger.reset();

        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        // The IV is always required here; a null iv makes IvParameterSpec throw, unlike encrypt.
        Cipher cipher = Cipher.getInstance(mode, provider);
        cipher.init(Cipher.DECRYPT_MODE, key, ivSpec);
        // Input and output are hex strings; the ciphertext is converted with hexToBytesPadded
        // before decryption.
        return SharedPrefs.toHexString(cipher.doFinal(SharedPrefs.hexToBytesPadded(ciphertext)));
    }

    /**
     * Decrypts the given cipher text using the given pre-shared white-box AES key.
     * @param ciphertext hex string containing the cipher text
     * @param iv byte array containing initialization vector
     * @return the plain text as a string
     * @throws Exception
     */
    public String decryptStringWithWBKWithPadding(String ciphertext, byte[] iv, String algo, String padding) throws Exception{
        Key keys = retrieve(ALIAS_WBK);
        String resultOfString = decrypt(ciphertext, "AES/" + algo + "/" + padding, keys, iv);
        // The decrypted bytes are turned into a String using the platform default charset.
        return new String(SharedPrefs.hexToBytesPadded(resultOfString));
    }

    /**
     * Decrypts the given cipher text using the given pre-shared white-box AES key.
     * @param ciphertext hex string containing the cipher text
     * @param iv byte array containing initialization vector
     * @return hex string containing the plain text
     * @throws Exception
     */
    public String decryptWithWBKWithPadding(String ciphertext, byte[] iv, String algo, String padding) throws Exception{
        Logger.debug(LOGTAG, "going to retrieve WBK " + algo + "/" + padding);
        Key key = retrieve(ALIAS_WBK);
        Logger.debug(LOGTAG, "found wbk = " + (key ==
                null ? false : true));
        // If retrieve returns null, Cipher.init fails with an exception instead of returning a
        // result.
        return decrypt(ciphertext, "AES/" + algo + "/" + padding, key, iv);
    }

    /**
     * Uses AES/CBC/NoPadding, so the ciphertext has to be a whole number of 16-byte blocks.
     */
    public String decryptWithWKB(String ciphertext, byte[] iv) throws Exception{
        return decryptWithWBKWithPadding(ciphertext, iv, MODE_CBC, PADDING_NO);
    }

    /**
     * Encrypts the given plain text using the given symmetric key and transformation
     * @param plaintext hex string containing the plain text
     * @param mode cipher transformation, i.e. "AES/CBC/NoPadding"
     * @param key symmetric key for encryption
     * @param iv byte array containing initialization vector, or null for none
     * @return hex string containing the cipher text
     * @throws Exception
     */

    public String encrypt(String plaintext, String mode, Key key, byte[] iv) throws Exception{

        Logger.debug(LOGTAG, "provider is " + provider);
        Cipher cipher = Cipher.getInstance(mode, provider);

        // Without an IV the cipher is initialised with the key alone, which ECB transformations
        // such as the one in getKcvOfDek need.
        if(iv != null)
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        else
            cipher.init(Cipher.ENCRYPT_MODE, key);

        return SharedPrefs.toHexString(cipher.doFinal(SharedPrefs.hexToBytesPadded(plaintext)));
    }

    /**
     * Encrypts the given plain text string using the given pre-shared white-box AES key
     * @param plaintext plain string to be encrypted
     * @param iv byte array containing initialization vector
     * @param algomode
     * @param padding
     * @return hex string containing the cipher text
     * @throws Exception
     */
    public String encryptStringWithWBK(String plaintext, byte[] iv, String algomode, String padding) throws Exception{
        Key key = retrieve(ALIAS_WBK);
        // The string is encoded to bytes with the platform default charset and then to hex,
        // because encrypt expects hex input.
        return encrypt(SharedPrefs.toHexString(plaintext.getBytes()), "AES/" + algomode + "/" + padding, key, iv);
    }

    /**
     * Encrypts the given plain text using the given pre-shared white-box AES key
     * @param plaintext hex string containing the plain text
     * @param iv byte array containing initialization vector
     * @return hex string containing the cipher text
     * @throws Exception
     */
    public String encryptWithWBK(String plaintext, byte[] iv, String algomode, String padding) throws Exception{
        Key key = retrieve(ALIAS_WBK);
        return encrypt(plaintext, "AES/" + algomode + "/" + padding, key, iv);
    }

    /**
     * Initializes the white-box key from the given bytes and algorithm.
     *
     * @param ecc key bytes
     * @param algo algorithm
     * @throws Exception
     */
    public abstract void initializeWBK(byte[] ecc, String algo) throws Exception;

    /**
     *
     * Retrieves the key stored under the given alias.
     * @param alias Alias of the key to be retrieved.
     * @return Key object of the given alias
     * @throws Exception
     */
    public abstract Key retrieve(String alias) throws Exception;
    /**
     * Stores the given key with the given alias.
     * @param alias Name of the key.
     * @param key Key to be stored.
     */
    public abstract void store(String alias, SecretKey key) throws Exception;


    /**
     * Gets the digest of the given hex string.
     * @param algo algorithm to be used for computation, such as SHA-256
     * @param data data in hex string
     * @return digest in hex string
     * @throws Exception
     */
    public String messageDigest(String algo, String data) throws Exception{
        MessageDigest mdigest = MessageDigest.getInstance(algo, provider);
        mdigest.update(SharedPrefs.hexToBytesPadded(data));
        byte[] digest = mdigest.digest();
        return SharedPrefs.toHexString(digest);
    }

    /**
     * Gets the digest of a file, given the file's Input stream
     *
     * @param algo algorithm to be used for computation, such as SHA-256
     * @param fileStream
     * @return digest in hex string
     * @throws Exception
     */
    public String messageDigestFileInputStream(String algo, FileInputStream fileStream) throws Exception {
        MessageDigest mdigest = MessageDigest.getInstance(algo, provider);

        byte[] b = new byte[8192];
        int bytesRead = -1;

        // Stops on a read of 0 or -1. The stream is not closed here; the caller owns it.
        while ((bytesRead = fileStream.read(b)) > 0) {
            mdigest.update(b, 0, bytesRead);
        }

        byte[] digest = mdigest.digest();
        return SharedPrefs.toHexString(digest);
    }

    /**
     * Using the input message and salt, this method calculates the checksum of the concatenation of the two parameters
     * and returns the checksum along with the salt in hex.
     * @param algo algorithm to be used for computation, such as SHA-256
     * @param message message in hex string
     * @param salt salt bytes
     * @return the checksum and salt in hex
     * @throws Exception
     */
    public String saltDigest(String algo, String message, byte[] salt) throws Exception{
        String hexSalt = SharedPrefs.toHexString(salt);
        // The digest covers message followed by salt, and the hex salt is appended to the result.
        // For example, a 32-byte SHA-256 digest plus a 4-byte salt gives 64 + 8 hex characters.
        return messageDigest(algo, message + hexSalt) + hexSalt;
    }


    public PublicKey getPublicKeyFromBytes(String algorithm, byte[] keyBytes) throws Exception{
        // Uses the default provider rather than the configured one, and expects X.509
        // SubjectPublicKeyInfo encoding.
        KeyFactory keyFactory = KeyFactory.getInstance(algorithm);
        X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(keyBytes);
        return keyFactory.generatePublic(publicKeySpec);
    }

    /**
     * Gets random bytes stream of predefined length.
     * @param length length of the random number
     * @return array of the random numbers
     */
    public byte[] getRandom(int length){
        byte[] r = new byte[length];
        secureRandom.nextBytes(r); //Fills rand bytes array
        return r;
    }

    /**
     * Unwraps the given wrapped key based on the given algorithm.
     * @param wrappedkey Hex representation of the wrapped key.
     * @param algorithm Algorithm of the wrapped key. i.e. AES.
     * @return the unwrapped secret key
     * @throws Exception
     */
    public SecretKey unwrap(String wrappedkey, String algorithm) throws Exception{
        Key key = retrieve(ALIAS_WBK);
        byte[] iv = new byte[16]; //IV of zeros
        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        // Unwrap and wrap must use the same transformation and the same all-zero IV, or keys
        // wrapped by one cannot be unwrapped by the other.
        Cipher cipher = Cipher.getInstance("AES/CBC/ISO10126Padding", provider);
        cipher.init(Cipher.UNWRAP_MODE, key, ivSpec);
        return (SecretKey)cipher.unwrap(SharedPrefs.hexToBytesPadded(wrappedkey), algorithm, Cipher.SECRET_KEY);
    }

    /**
     * This method wraps the given key.
     * The padding method used is ISO10126.
     * The IV used is 16 bytes of 0.
     * The wrapping is done using WBK.
     *
     * @param key secret key
     * @return hex string containing the wrapped key
     * @throws Exception
     */
    public String wrap(Key key) throws Exception{
        Key wbkkey = retrieve(ALIAS_WBK);
        byte[] iv = new byte[16]; //IV of zeros
        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/ISO10126Padding", provider);
        cipher.init(Cipher.WRAP_MODE, wbkkey, ivSpec);
        return SharedPrefs.toHexString(cipher.wrap(key));
    }

    /**
     * Gets key material from the implementation.
     *
     * @return key material bytes
     * @throws Exception in case of error
     */
    public abstract byte[] getA() throws Exception;

    /**
     * Imports the given key bytes.
     *
     * @param algo algorithm to be used
     * @param keyBytes key value
     * @return imported key in java.security.SecretKey format
     * @throws Exception in case of error
     */
    public abstract SecretKey importKeyBytes(String algo, byte[] keyBytes) throws Exception;

    /**
     * Exports the given key
     *
     * @param algo algorithm to be used
     * @param keyImp key to be exported
     * @return exported key byte array
     * @throws Exception in case of error
     */
    public abstract byte[] export(String algo, SecretKey keyImp) throws Exception;



    /**
     * Builds a 24-byte triple-DES key: a 16-byte key K1K2 becomes K1K2K1, and a 24-byte key is
     * used as given. Other lengths are zero-filled or overflow the copy.
     */
    public SecretKey getSKBProtectedDESede(byte[] key) throws Exception{
        Logger.reset();
        byte[]dblKey = new byte[24];
        // a 16-byte double-length key gets its first 8 bytes repeated as the third key part
        if(16 == key.length){
            // This copy has to be made into the empty buffer before the full copy below; the two
            // copies write to separate ranges.
            System.arraycopy(key, 0, dblKey, 16, 8);
        }
        System.arraycopy(key, 0, dblKey, 0, key.length);
        DESedeKeySpec keySpec = new DESedeKeySpec(dblKey);
        SecretKeyFactory factKey = SecretKeyFactory.getInstance(ALGO_DESEDE, provider);
        SecretKey sk = factKey.generateSecret(keySpec);
        return sk;
    }

    public  SecretKey getSKBProtectedAES(byte[] key) throws Exception{
        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
        SecretKeyFactory factKey = SecretKeyFactory.getInstance("AES", provider);
        return factKey.generateSecret(keySpec);
    }

    /**
     * Generates SHA256 digest of the given data.
     * @param data Data to be hashed.
     * @return the hex string of the SHA256 digest value.
     * @throws Exception Generic exception for any error.
     */
    public String sha256(byte[] data) throws Exception{
        MessageDigest sha256 = MessageDigest.getInstance("SHA-256", provider);
        byte[] digest = sha256.digest(data);
        return SharedPrefs.toHexString(digest);
    }

    public String hmacSha256(Key key, byte[] data) throws Exception{
        Mac sha256 = Mac.getInstance("HmacSHA256", provider);
        sha256.init(key);
        byte[] digest = sha256.doFinal(data);
        return SharedPrefs.toHexString(digest);
    }

    public String getAppSecret() throws Exception{

        // The app secret is stored under two layers: a transport key wrapped by the white-box key,
        // and the secret encrypted under that transport key.
        String tk = NetspayService.getInstance().get("KEY_WRAPPED_TK");
        if(tk == null)
            throw new Exception("TK not found");

        String wrappedAppSecret = NetspayService.getInstance().get("KEY_APP_SECRET");

        if(wrappedAppSecret == null)
            throw new Exception("App Secret not found");

        Logger.debug(LOGTAG, "Going to unwrap tk from " + tk);
        // The transport key is decrypted with AES/CBC/NoPadding and a 16-byte zero IV, then used
        // as a triple-DES key with an 8-byte zero IV.
        tk = decryptWithWKB(tk, new byte[16]);
        Logger.debug(LOGTAG, "gotten tk");

        SecretKey tkk = getSKBProtectedDESede(SharedPrefs.parseHex(tk));
        Logger.debug(LOGTAG, "tk key ok");
        return decrypt(wrappedAppSecret, "DESEDE/CBC/NoPadding", tkk, new byte[8]);
    }


    /**
     * Any exception from retrieve is treated the same as a missing key.
     */
    public final boolean isWBKExists(){
        boolean ret = true;
        try{
            Key key = retrieve(ALIAS_WBK);
            if(key == null)
                ret = false;
        }catch(Exception e){
            ret = false;
        }
        return ret;
    }

    public byte[] getDek(){
        byte[] r = new byte[16]; //Means 16*8 = 128 bits
        secureRandom.nextBytes(r); //Fills rand bytes array
        // Produces 16 random bytes adjusted to odd parity, as DES key bytes conventionally use.
        return SharedPrefs.setOddParity(r);
    }

    public String getKcvOfDek(SecretKey key)throws Exception{
        byte[] kcv = new byte[8];
        // The key check value is the first 6 hex characters (3 bytes) of one zero block encrypted
        // in ECB mode.
        String enc = encrypt(SharedPrefs.toHexString(kcv), "DESede/ECB/NoPadding", key, null);
        try {
            // The CBC result is only logged; any failure from it is logged and does not affect the
            // returned check value.
            String enc2 = encrypt(SharedPrefs.toHexString(kcv), "DESede/CBC/NoPadding", key, null);
            Logger.debug(LOGTAG, "KCV2 : " + enc2);
        } catch(Exception e){
            Logger.logException(LOGTAG,e);
        }
        return enc.substring(0, 6);

    }
}
