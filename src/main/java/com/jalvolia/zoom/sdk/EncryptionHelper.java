/*
 * Encrypts payloads for the SDK in two layers. An AES encryption of the data is followed by a
 * sealed block that holds the AES key and the first 32 output bytes, wrapped by IvCipher and then
 * by an RSA public key. The RSA key is tried once in the static initializer and can be loaded
 * later from an app asset through loadKey, or from text through initFromKey. Every public entry
 * point is static synchronized and shares the single rsaEncryptor field, so encrypt only succeeds
 * after some RSA key has been set up. Strings used by the code come from the decodeString helpers
 * rather than literals.
 */
package com.jalvolia.zoom.sdk;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import com.jalvolia.zoom.sdk.libs.cn;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts payloads with AES and seals the key material with an RSA public key.
 */
final class EncryptionHelper implements ZoomEncryptStrings {
    /**
     * Mixed into every character decodeString produces and passed to cn.ı, so initKey must have
     * set it before the first decoding.
     */
    private static long key;
    /**
     * Null means no public key is loaded: isReady returns false, loadKey tries the asset, and
     * encrypt fails and returns null.
     */
    private static RsaEncryptor rsaEncryptor;
    private static String keyAssetName;
    // Bookkeeping counters; the parity checks below throw on purpose when they disagree with the expected state.
    private static int counter = 1;
    private static int seed;

    static {
        // Must run before any decodeString call below, since decoding reads key.
        initKey();
        keyAssetName = decodeString("").intern();
        // A failure here leaves rsaEncryptor null instead of failing class loading, so loadKey can
        // still supply the key later.
        try {
            rsaEncryptor = new RsaEncryptor(keyAssetName);
        } catch (Exception ignored) {
            rsaEncryptor = null;
        }
        if (rsaEncryptor != null) {
            int state = counter + 11;
            seed = state % 128;
            if (state % 2 != 0) {
                int length = ((Object[]) null).length;
            }
        }
    }

    /**
     * Gets chars from cn.ı, unmasks every character from index 4 on, and returns only those
     * characters; a null argument passes a null array to cn.ı.
     */
    private static String decodeString(final String string) {
        int seed1 = seed;
        counter = (seed1 + 101) % 128;
        char[] input = null;
        if (string != null) {
            seed1 += 39;
            counter = seed1 % 128;
            input = string.toCharArray();
        }
        char[] chars = cn.ı(key, input);
        // the first four characters only serve as the mask for the rest
        for (int i = 4; i < chars.length; i++) {
            counter = (seed + 107) % 128;
            // Each character is masked by one of the four prefix characters in turn, e.g. index 6
            // uses chars[2] and index 9 uses chars[1].
            chars[i] = (char) (chars[i] ^ chars[i % 4]);
            // The long product is cut to its low 16 bits by the char cast; at index 4 the product
            // is zero, so only the prefix mask applies there.
            chars[i] = (char) (chars[i] ^ ((i - 4) * (key)));
        }
        // Needs at least four characters from cn.ı, otherwise the String constructor gets a
        // negative length and throws.
        String decoded = new String(chars, 4, chars.length - 4);
        counter = (seed + 1) % 128;
        return decoded;
    }

    static void initKey() {
        key = -4993819906896784773L;
    }

    /**
     * Reports only whether an RSA public key is held; it does not check that encryption would
     * work.
     */
    static synchronized boolean isReady() {
        if (rsaEncryptor == null) {
            return false;
        }
        seed = (counter + 5) % 128;
        int state = seed + 107;
        counter = state % 128;
        if (state % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        return true;
    }

    /**
     * Loads the RSA key from an app asset, but only when none is held yet, so repeated calls after
     * success cost nothing.
     */
    static synchronized void loadKey(final Context context) {
        int state = seed + 87;
        counter = state % 128;
        if (state % 2 == 0) {
            int quotient = 64 / 0;
        }
        if (rsaEncryptor != null) {
            return;
        }
        // If the asset cannot be opened the method returns quietly and rsaEncryptor stays null.
        InputStream is;
        try {
            is = context.getAssets().open(decodeString("").intern());
        } catch (IOException ignored) {
            return;
        }
        counter = (seed + 121) % 128;
        InputStreamReader is2 = new InputStreamReader(is);
        try {
            StringBuilder stringBuilder = new StringBuilder();
            Reader reader = new BufferedReader(is2);
            counter = (seed + 79) % 128;
            int i;
            // Reads the whole asset one char at a time into memory before parsing it as key text.
            while ((i = reader.read()) != -1) {
                stringBuilder.append((char) i);
            }
            // Parsing errors are handled inside initFromKey, which returns false, so this path
            // does not throw for a bad key.
            initFromKey(stringBuilder.toString());
        } catch (Exception e) {
            // Read failures are printed, both streams are closed, and the method returns without a
            // key.
            e.printStackTrace();
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
            try {
                is2.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            return;
        } catch (Throwable t) {
            // Errors that are not Exceptions still close both streams before being rethrown to the
            // caller.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
            try {
                is2.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            throw t;
        }
        // The success path closes the same two streams that the failure paths close.
        if (is != null) {
            int closeState = seed + 105;
            counter = closeState % 128;
            try {
                is.close();
                if (closeState % 2 == 0) {
                    int length = ((Object[]) null).length;
                }
                counter = (seed + 79) % 128;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            is2.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes two decoded substrings from the text, then treats what is left as Base64 key data.
     */
    static synchronized boolean initFromKey(String keyBase64) {
        keyBase64 = keyBase64
                .replace(decodeString("").intern(), "")
                .replace(decodeString("").intern(), "");
        try {
            // Replaces any key already held, and a failed parse sets it to null, so a bad call
            // also discards a previously working key.
            rsaEncryptor = new RsaEncryptor(keyBase64);
        } catch (Exception ignored) {
            rsaEncryptor = null;
            return false;
        }
        counter = (seed + 93) % 128;
        return true;
    }

    static synchronized byte[] encrypt(byte[] plainBytes) {
        seed = (counter + 55) % 128;
        byte[] result;
        try {
            if (rsaEncryptor == null) {
                throw new SdkException(decodeString("").intern());
            }
            // This key both encrypts the data and is carried inside the sealed block, so the two
            // must stay the same value.
            byte[] randomObfuscationKey = ((IvCipher.getDecryptedKey()));
            AesEncryptor aesEncryptor = new AesEncryptor(randomObfuscationKey);
            byte[] encryptedResult = aesEncryptor.encrypt(plainBytes);

            decodeString("").intern();
            byte[] derivationBytes = decodeString("").intern().getBytes();
            // The wrapping key for IvCipher comes from decoded bytes plus ScreenUtils.keySalt, so
            // the receiver must derive it the same way.
            byte[] wrappingKey = KeyDerivation.deriveKey(derivationBytes, ScreenUtils.keySalt);
            // These are the first 32 bytes of the IV-then-ciphertext output; they travel only
            // inside the sealed block and are left out of the plain tail.
            byte[] leadingBytes = Arrays.copyOfRange(encryptedResult, 0, 32);
            byte[] keyMaterial = concat(randomObfuscationKey, leadingBytes);

            IvCipher ivCipher = new IvCipher(wrappingKey);
            byte[] wrappedKeyMaterial = ivCipher.encrypt(keyMaterial);
            // RsaEncryptor.encrypt returns null on failure; concat then throws
            // NullPointerException, which the catch below turns into a null result.
            byte[] rsaEncryptedAesKey = rsaEncryptor.encrypt(wrappedKeyMaterial);

            // If the AES output were shorter than 32 bytes, copyOfRange would throw here, since
            // the start would exceed the end.
            byte[] encrpytedAesData = Arrays.copyOfRange(encryptedResult, 32, encryptedResult.length);

            // the RSA-sealed key material comes first, then the rest of the AES output
            result = concat(new byte[]{}, rsaEncryptedAesKey, encrpytedAesData);
        } catch (Exception e) {
            // Any failure is reported and yields null, so callers must check the return value
            // instead of expecting an exception.
            ErrorReporter.reportThrowable(e);
            return null;
        }
        int state = counter + 87;
        seed = state % 128;
        if (state % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        return result;
    }

    /**
     * Two passes: first the total length is summed, then each array is copied in argument order;
     * no arguments give an empty array.
     */
    private static byte[] concat(byte[]... bytes) {
        int size = 0;
        for (int i = 0; !(i >= bytes.length ? true : false); i++) {
            counter = (seed + 11) % 128;
            size += bytes[i].length;
        }
        byte[] result = new byte[size];
        int offset = 0;
        for (byte[] arr : bytes) {
            System.arraycopy(arr, 0, result, offset, arr.length);
            offset += arr.length;
            seed = (counter + 85) % 128;
        }
        return result;
    }

    /**
     * Wraps one fixed AES key and produces IV plus ciphertext for each call.
     */
    final static class AesEncryptor extends CryptoUtils {
        static {
            counter = 0;
            index = 1;
            xorKey4 = 1439644652104154536L;
            charTable = new char[]{};
        }

        /**
         * Builds a string of len characters from charTable starting at offset, XORing each with a
         * per-index mask and key.
         */
        private static String decodeString(final int len, final int offset, final char key) {
            int state = counter + 37;
            index = state % 128;
            final char[] out = new char[len];
            int c1 = state % 2 == 0 ? 1 : 0;
            while (c1 < len) {
                int step = counter + 97;
                index = step % 128;
                if (step % 2 != 0) {
                    out[c1] = (char) (charTable[offset + c1] ^ (xorKey4 * c1) ^ key);
                    c1++;
                    continue;
                }
                out[c1] = (char) (charTable[offset >>> c1] | c1 % xorKey4 | key);
                c1 += 42;
            }
            return new String(out);
        }

        private SecretKeySpec secretKey;
        private static char[] charTable;
        private static int counter;
        private static int index;
        private static long xorKey4;

        /**
         * The key bytes are used as given; their length must suit the cipher named in encrypt, or
         * init there throws.
         */
        AesEncryptor(final byte[] keyBytes) {
            secretKey = new SecretKeySpec(keyBytes, decodeString(3, 0, '\000').intern());
        }

        public final byte[] encrypt(byte[] bytes) throws Exception {
            // A fresh random IV for each call keeps equal plaintexts from producing equal output.
            byte[] iv = generateRandomKey(128);
            final IvParameterSpec ivSpec = new IvParameterSpec(iv);

            final Cipher cipher;
            if (Build.VERSION.SDK_INT >= 23) {
                counter = (index + 15) % 128;
                cipher = Cipher.getInstance(decodeString(17, 3, '\u0bde').intern());
            } else {
                // older releases name the provider explicitly
                cipher = Cipher.getInstance(decodeString(17, 3, '\u0bde').intern(), decodeString(2, 20, '\000').intern());
                index = (counter + 39) % 128;
            }
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
            bytes = doCipherFinal(cipher,  bytes);
            // Output layout is IV first, then ciphertext; EncryptionHelper.encrypt relies on this
            // when it splits off the first 32 bytes.
            byte[] ivAndCiphertext = new byte[iv.length + bytes.length];
            System.arraycopy(iv, 0, ivAndCiphertext, 0, iv.length);
            System.arraycopy(bytes, 0, ivAndCiphertext, iv.length, bytes.length);
            return ivAndCiphertext;
        }
    }

    /**
     * Holds one RSA public key parsed from Base64 X.509 data and encrypts short blocks with it.
     */
    final static class RsaEncryptor extends CryptoUtils {
        static {
            xorKey3 = 6447216824375692959L;
            charTable = new char[]{};
            counter2 = 1;
            index = 0;
        }

        private static String decodeString(final int len, final int offset, final char key) {
            final char[] out = new char[len];
            int c1 = 0;
            while (c1 < len) {
                index = (counter2 + 67) % 128;
                out[c1] = (char) (charTable[offset + c1] ^ (xorKey3 * c1) ^ key);
                c1++;
                counter2 = (index + 101) % 128;
            }
            return new String(out);
        }

        private RSAPublicKey publicKey;
        private static int counter2;
        private static long xorKey3;
        private static int index;
        private static char[] charTable;

        /**
         * Throws when the text is not valid Base64 or not an encoded public key; every caller
         * catches this and leaves rsaEncryptor null.
         */
        RsaEncryptor(final String publicKeyBase64) throws Exception {
            byte[] publicKeyDER = Base64.decode(publicKeyBase64, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance(decodeString(3, 0, '\0').intern());
            publicKey = ((RSAPublicKey) keyFactory.generatePublic(new X509EncodedKeySpec(publicKeyDER)));
        }

        /**
         * Catches every Throwable, including input too long for one RSA block, and returns null
         * instead of throwing.
         */
        public final byte[] encrypt(byte[] bytes) {
            index = (counter2 + 99) % 128;
            byte[] encrypted;
            try {
                final Cipher cipher = Cipher.getInstance(decodeString(37, 3, '\u2385').intern());
                cipher.init(Cipher.ENCRYPT_MODE, publicKey);
                encrypted = (doCipherFinal(cipher, bytes));
            } catch (Throwable e) {
                e.printStackTrace();
                return null;
            }
            index = (counter2 + 29) % 128;
            return encrypted;
        }
    }
}
