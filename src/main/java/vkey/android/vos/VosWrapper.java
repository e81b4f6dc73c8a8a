/*
 * Exposes a native security engine to Java and adds a few pure-Java helpers around it. Most
 * members are native declarations covering engine start and stop, PIN handling, keys held in a
 * native store under integer ids, symmetric and asymmetric crypto, hashing, random data and threat
 * reporting through a registered Callback. getInstance creates the single shared object and stores
 * the given Context in the static ctx field, which clearVOS, copyAssets and copyAssetsFile read
 * later, so getInstance must run before them. The static padding and hex helpers use no native
 * state and work without an instance.
 */
package vkey.android.vos;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

// Wrapper for VOS native functions.
public class VosWrapper extends VosWrapperBase {

    /**
     * Response-mode codes; Callback.onNotified receives a value of this kind as its responseMode
     * argument.
     */
    public final static int RESPONSE_MODE_SILENT = 0;
    public final static int RESPONSE_MODE_REMOTE = 1;
    public final static int RESPONSE_MODE_LOCAL = 2;

    /**
     * Key visibility classes, numbered 0 to 2.
     */
    public final static int PRIVATE = 0;
    public final static int SECRET = 1;
    public final static int PUBLIC = 2;

    /**
     * Direction selector: 0 for encryption, 1 for decryption.
     */
    public final static int ENCRYPTION = 0;
    public final static int DECRYPTION = 1;

    /**
     * Block-cipher chaining modes, numbered 0 and 1.
     */
    public static final int CBC_MODE = 0;
    public static final int ECB_MODE = 1;

    /**
     * Padding codes; paddingWithType and unpaddingWithType change data only for PKCS7 and return
     * it unchanged for any other value.
     */
    public static final int NO_PADDING = 0;
    public static final int PKCS7 = 1;

    /**
     * Algorithm identifiers, spaced 100 apart, for the int algo parameters such as the one taken
     * by generateSymmetricKeyInStore.
     */
    public static final int DES3 = 400;
    public static final int AES = 500;
    public static final int RSA = 600;
    public static final int HMAC = 700;
    public static final int ECC = 800;

    /**
     * The shared object, created on the first getInstance call and returned by every later one;
     * being public and non-final, other code can also replace it.
     */
    public static VosWrapper instance;

    /**
     * Listener that native code reports detected threats to; the constants below are the threat
     * ids it may pass.
     */
    public interface Callback {
        // Threat Id
        int TIME_HOOKED_ID = 0x05000000;
        int ROOT_THREAT_ID = 0x09000000;
        int DEBUGGER_CHECK_ID = 0x01000000;
        int APP_SIGNER_CHECK_ID = 0x02000000;
        int RUNTIME_TAMPERING_ID = 0x06000000;
        int JAIL_BROKEN_ID = 0x03000000;
        int CODE_INJECTION_CHECK_ID = 0x10000000;
        int DFP_HOOKED_ID = 0x04000000;
        int SILENT_MODE_THREAT_ID = 0x20000000;

        /**
         * Receives one threat id from this interface together with a response-mode value.
         */
        boolean onNotified(int threatId, int responseMode);
    }

    /**
     * Registers the listener that receives threat notifications.
     */
    public synchronized native void registerCallback(Callback callback);

    /**
     * Two startVOS overloads; the second also takes a PIN and a size for the secure file store,
     * and both pass arrays, including a 2-D metadata array, into native code.
     */
    public native int startVOS(byte[] appKey, byte[] moduleConfig, int[] response_mode,
                               int[] masking_delay, byte[][] metadata);

    public native int startVOS(int pin,
                               int sfs_size,
                               byte[] appKey,
                               byte[] moduleConfig,
                               int[] vos_status,
                               int[] vos_error_code,
                               byte[][] metadata);

    /**
     * stopVOS, the handle getters and releaseVmHandle are not synchronized, so they can run at the
     * same time as the synchronized calls on this object.
     */
    public native int stopVOS();

    public native long getVmHandle();
    public native long getNativeHandle();

    public native void releaseVmHandle();

    /**
     * synchronized native methods lock this object, so only one of them runs at a time per
     * instance.
     */
    public synchronized native int setPin(int pin);

    public synchronized native int checkPin(int pin);

    public synchronized native int selfTestVOS();

    public synchronized native int setupSecureFileIO();

    /**
     * Hands a Runnable to native code and returns an int status.
     */
    public synchronized native int execute(Runnable command);

    public native String getProcessorVersion();

    public native String getFirmwareVersion();

    public synchronized native byte[] getTroubleshootingId();

    public synchronized native int getTrustedTime();

    public synchronized native int setTrustedTimeServerUrl(String timeServerUrl);

    /**
     * Default-path setter and getter keyed by client id; a VosError object is passed in with the
     * call.
     */
    public native void setVADefaultPath(int client_id, String path, VosError error);

    public native String getVADefaultPath(int client_id, VosError error);

    public native void ConfigLocalLockPeriod(int min);

    /**
     * Creates a symmetric key inside the native store under the given id, using an algorithm code
     * and a key size in bits.
     */
    public synchronized native int generateSymmetricKeyInStore(int client_id,
                                                               int algo,
                                                               int key_size_bits);

    public synchronized native int setKeyWithAlias(byte[] key, int client_id, int algo, int key_size_bits);

    /**
     * Plaintext size is passed separately from the array, so the caller states how many bytes of
     * the array to process.
     */
    public synchronized native byte[] aesEncrypt(byte[] key, byte[] iv, byte[] plaintext,
                                                 int plaintext_in_size, int pad_mode, VosError error);

    public synchronized native byte[] aesDecrypt(byte[] key, byte[] iv, byte[] ciphertext,
                                                 int padding, int pad_mode, VosError error);

    /**
     * aesInit and aesInitWithAlias take the key and IV but no data, while the two Update methods
     * take data but no key, so key setup for the Update calls goes through one of the init calls.
     */
    public synchronized native int aesInit(byte[] key, byte[] iv, boolean isDecrypt);

    public synchronized native int aesInitWithAlias(int client_id, byte[] iv, boolean isDecrypt);

    public synchronized native byte[] aesEncryptUpdate(byte[] plaintext, int plaintext_in_size, VosError error);

    public synchronized native byte[] aesDecryptUpdate(byte[] ciphertext, int plaintext_in_size, VosError error);

    /**
     * Two PBKDF2 entry points, each taking input, salt, an iteration count and an output length.
     */
    public synchronized native byte[] pbkdf2(byte[] input, byte[] salt, int iter, int length,
                                             VosError error);

    public synchronized native byte[] pbkdf2_sha256(byte[] input, byte[] salt, int iteration,
                                                    int length, VosError error);

    public synchronized native byte[] kdfHmacWithAlias(int client_id_key, byte[] label,
                                                       int in_context_len,
                                                       int length, VosError error);

    public synchronized native byte[] kdfHmac(byte[] key, byte[] label, int in_context_len,
                                            int length, VosError error);

    public synchronized native byte[] aesEncryptWithAlias(byte[] plaintext, int client_id_key,
                                                          byte[] iv, int paddingMode,
                                                          int plaintext_size, VosError error);

    public synchronized native byte[] aesDecryptWithAlias(byte[] ciphertext, int client_id_key,
                                                          byte[] iv, int paddingMode,
                                                          int ciphertext_size, VosError error);

    public synchronized native byte[] des3CBCDecrypt(byte[] key, byte[] ciphertext, byte[] iv,
                                                     int padding, VosError error);

    public synchronized native byte[] des3CBCEncrypt(byte[] key, byte[] plaintext, byte[] iv,
                                                     int padding, VosError error);

    public synchronized native byte[] des3CBCDecryptWithAlias(byte[] ciphertext, int client_id_key,
                                                              byte[] iv, int paddingMode,
                                                              VosError error);

    public synchronized native byte[] des3CBCEncryptWithAlias(byte[] plaintext, int client_id_key,
                                                              byte[] iv, int paddingMode,
                                                              VosError error);

    /**
     * One-shot hashes take one buffer plus a message size; the WithChunkedInputs forms take the
     * message as an array of byte arrays.
     */
    public synchronized native byte[] sha1(byte[] input_buffer, int message_size, VosError error);

    public synchronized native byte[] sha1WithChunkedInputs(byte[][] input, VosError error);

    public synchronized native byte[] sha256(byte[] input_buffer, int message_size,
                                             VosError error);

    public synchronized native byte[] sha256WithChunkedInputs(byte[][] input, VosError error);

    public synchronized native byte[] hmacSha1(byte[] key, byte[] input, int message_length,
                                             VosError error);

    public synchronized native byte[] hmacSha1WithAlias(byte[] input, int client_id_key,
                                                      int message_length, VosError error);

    public synchronized native byte[] hmacSha256(byte[] key, byte[] input, int message_length,
                                               VosError error);

    public synchronized native byte[] hmacSha256WithAlias(byte[] input, int client_id_key,
                                                        int message_length, VosError error);

    public synchronized native byte[] getfileEncryptionKey(byte[] file_id, VosError error);

    public synchronized native byte[] getfileEncryptionKey2(byte[] file_id, VosError error);

    public synchronized native byte[] generateCsrInCertstore(byte[] subject_info,
                                                             byte[] subject_alt_name, int key_bits,
                                                             int is_algo_ecc, VosError error);

    /**
     * Native padding; the static paddingWithType and unpaddingWithType below perform PKCS7 in Java
     * instead.
     */
    public native byte[] paddingData(byte[] data_in, int paddingMode);

    public native byte[] unpaddingData(byte[] data_in, int paddingMode);

    /**
     * Exports the key store as bytes protected by a password; loadKeyStore takes such bytes and a
     * password and returns an int status.
     */
    public synchronized native byte[] saveKeyStore(String keystore_password, VosError error);

    public synchronized native int loadKeyStore(byte[] keystore_data, String keystore_password);

    /**
     * Returns an untyped Object array, so callers must cast each element themselves.
     */
    public synchronized native Object[] getRSAPrimeNumWithAlias(int id, VosError error);

    public synchronized native int setRSAPrivKey(byte[] n, byte[] e, byte[] p, byte[] q, byte[]dp,
                                                 byte[] dq, byte[] qinv, byte[] d,
                                                 int keywapping_key_id);

    public synchronized native int setRSAPubKey(byte[] key_in_bytes, byte[] key_exponent,
                                              int keywapping_key_id);

    public synchronized native byte[] rsaPrivKeyDecryptWithAlias(byte[] ciphertext, int client_id,
                                                                 VosError error);

    public synchronized native byte[] rsaPubKeyEncryptWithAlias(byte[] plaintext, int client_id,
                                                                VosError error);

    public synchronized native byte[] rsaOAEPDecryptWithAlias(byte[] ciphertext, int client_id,
                                                              byte[] label, int hashMode,
                                                              VosError error);

    public synchronized native byte[] rsaOAEPEncryptWithAlias(byte[] plaintext, int client_id,
                                                              byte[] label, int hashMode,
                                                              VosError error);

    public synchronized native byte[] rsaSha1SignWithAlias(byte[] message, int key_id,
                                                         VosError error);

    public synchronized native int rsaSha1VerifyWithAlias(byte[] signature, byte[] message,
                                                          int key_id);

    public synchronized native byte[] rsaSha256SignWithAlias(byte[] message, int key_id,
                                                           VosError error);

    public synchronized native int rsaSha256VerifyWithAlias(byte[] signature, byte[] message,
                                                            int key_id);

    public synchronized native int generateEccKeyWithAlias(int keyId, int curveDef);

    public synchronized native byte[] eccSha1SignWithAlias(byte[] message, int key_id,
                                                         VosError error);

    public synchronized native int eccSha1VerifyWithAlias(byte[] signature, byte[] message,
                                                          int key_id);

    public synchronized native byte[] eccSha256SignWithAlias(byte[] message, int key_id,
                                                           VosError error);

    public synchronized native int eccSha256VerifyWithAlias(byte[] signature, byte[] message,
                                                            int key_id);

    /**
     * Random generation that takes caller-given entropy and seed, next to generateRandomBlock,
     * which takes only a size.
     */
    public synchronized native byte[] generateRandomBlockForFIPSTesting(byte[] aes_key_entropy,
                                                                        byte[] iv_entropy,
                                                                        byte[] seed,
                                                                        VosError error);

    public synchronized native Object[] generateRandomBlockForFIPSMCTTesting(byte[] aes_key_entropy,
                                                                             byte[] iv_entropy,
                                                                             byte[] seed,
                                                                             VosError error);

    public synchronized native byte[] generateRandomBlock(int data_size, VosError error);

    public synchronized native int testModuleIntegrity();

    public synchronized native int clearKeyStore();

    public synchronized native int keyStoreCount();

    public synchronized native int delKey(int key_id);

    public synchronized native int isKeyInKeyStore(int key_id);

    public synchronized native int loadSecureStore(byte[] secureStoreBuf);

    public synchronized native byte[] saveSecureStore();

    public synchronized native int lockVOS();

    public synchronized native int powerupTestStatus();

    public synchronized native int oathTotp(int key_id);

    public synchronized native int oathTotpGet();

    public synchronized native int oathOcra(byte[] input);

    /**
     * Returns threat information as a single int.
     */
    public synchronized native int GetThreats();

    /**
     * Forwards the string to celJwsVerifyNative and returns its int status unchanged.
     */
    public int celJwsVerify(String input) {
        return celJwsVerifyNative(input);
    }

    /**
     * A null result from the native call becomes "", so callers of this method and of
     * getCelJwsHash never receive null.
     */
    public String getCelPayload() {
        String payload = getCelPayloadNative();
        if (payload == null) {
            return "";
        }
        return payload;
    }

    public String getCelJwsHash() {
        String hash = getCelJwsHashNative();
        if (hash == null) {
            return "";
        }
        return hash;
    }

    public int cfoJwsVerify(String input) {
        return cfoJwsVerifyNative(input);
    }

    /**
     * Both mTLS getters return the native result directly, null included.
     */
    public byte[] getMtlsCertificate() {
        return getMtlsCertificateNative();
    }

    public String getMtlsPassword() {
        return getMtlsPasswordNative();
    }

    public synchronized native byte[] getDeviceFingerprint();

    public synchronized native byte[] getDeviceFingerprintHash();

    public synchronized native byte[] getDeviceFingerprintHashV2();

    public synchronized native byte[] getDeviceFingerprintHashWithError();

    public synchronized native Object[] getRSAPrivKeyWithAlias(int client_id_key, VosError error);

    public synchronized native int getCryptoMode();

    /**
     * One-time native setup, called from getInstance only when the shared object is first created.
     */
    private native void initVOSJNI(Object context);

    /**
     * Creates the shared object and runs initVOSJNI on it only on the first call; initVOSJNI
     * receives null rather than the given context.
     */
    public static VosWrapper getInstance(final Context context){
        if(instance == null){
            instance = new VosWrapper();
            instance.initVOSJNI(null);
        }
        // ctx is overwritten on every call, so the latest caller's Context is the one used by
        // clearVOS and the asset helpers.
        ctx = context;
        return instance;
    }

    /**
     * Deletes engine files from the app's files directory and returns true only if each matched
     * file that existed was deleted; it stops at the first failed delete, leaving the remaining
     * files in place.
     */
    public boolean clearVOS() {
        Context context = ctx;
        String internalDataPath;
        String dataPath;
        // A null ctx or failing getFilesDir lands in this catch and returns false before any file
        // is touched.
        try {
            internalDataPath = context.getFilesDir().getAbsolutePath();
            dataPath = internalDataPath + File.separator;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // Fixed file names removed first; names that do not exist are skipped without affecting
        // the result.
        final String[] vosFiles = new String[]{"trust.vos",
                "trust.key",
                "talk.vos",
                "vos_39fc",
                "IRK.enc"};
        for (String filePath : vosFiles) {
            File filetoed = new File(dataPath + filePath);
            try {
                if (filetoed.exists()) {
                    boolean resulttodeleterm = filetoed.delete();
                    // A false from delete ends the method at once, whereas an exception here is
                    // only printed and the loop moves on to the next name.
                    if (!resulttodeleterm) {
                        return false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        File fileObj = new File(internalDataPath);
        // Lists the directory again so that per-session files, whose names are not fixed, can be
        // matched by pattern.
        File[] files = fileObj.listFiles();
        for (int iloop = 0; iloop < files.length; iloop++) {
            String filetodelete = files[iloop].getName();
            // Matches names such as talk_1.vos; the bare talk.vos was already handled in the fixed
            // list above.
            if (filetodelete.startsWith("talk_") && filetodelete.endsWith(".vos")) {
                File filetoed = new File(dataPath + filetodelete);
                try {
                    if (filetoed.exists()) {
                        boolean resulttodeleterm = filetoed.delete();
                        if (!resulttodeleterm) {
                            return false;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * PKCS7 with a 16-byte block always adds 1 to 16 bytes: a 20-byte input gets 12 bytes of value
     * 12 (32 total), and a 32-byte input gets a full block of sixteen 16s (48 total).
     */
    public static byte[] paddingWithType(byte[] data, int type){
        if(type != PKCS7)
            return data;
        else{
            // Padded length is the next multiple of 16 strictly above the input length, so empty
            // input becomes 16 bytes.
            int deslen = data.length + (16 - data.length % 16);
            byte[] pad = new byte[deslen];
            byte padval =(byte)(16 - data.length % 16);
            System.arraycopy(data, 0, pad, 0, data.length);
            for(int i = data.length; i < pad.length;i++){
                pad[i] = padval;
            }

            return pad;
        }
    }

    /**
     * Removes PKCS7 padding only if it is well formed and otherwise returns the same array
     * unchanged, so a caller cannot tell bad padding from data that had none; the input must be
     * non-empty, since its last byte is read before any check.
     */
    public static byte[] unpaddingWithType(byte[] data, int type){
        if(type == PKCS7){
            int pad_length = data.length;
            int pad_value = data[pad_length - 1] & 0xFF;
            boolean passPadding = true;

            // Rejects lengths that are not multiples of 16 and pad values outside 1 to 16 or
            // longer than the data.
            if(pad_length % 16 != 0 || pad_value > 16 || pad_value == 0 || pad_length < pad_value)
                return data;

            // Each of the last pad_value bytes must equal the final byte; for example, 32 bytes
            // ending in twelve 0x0C bytes pass and yield 20 bytes.
            for(int i = data.length - pad_value; i < data.length; i++){
                if(data[i] != data[data.length - 1]){
                    passPadding = false;
                    break;
                }
            }

            if(passPadding){
                byte[] unPad = new byte[pad_length - pad_value];
                System.arraycopy(data, 0, unPad, 0, pad_length - pad_value);
                return unPad;
            }

            return data;
        }else{
            return data;
        }
    }

    public static void copyAssets() {
        copyAssetsFile("vkeylicensepack");
        copyAssetsFile("manifest.json");
    }

    /**
     * Builds lowercase hex, two characters per byte, with a leading zero below 16: {0x0A, 0xFF}
     * gives "0aff"; null gives null and an empty array gives "".
     */
    public static String BytesToHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        String str = "";
        for (int i = 0; i < bytes.length; i++) {
            if ((bytes[i] & 0xFF) < 16)
                str = str + "0"
                        + java.lang.Integer.toHexString(bytes[i] & 0xFF);
            else
                str = str + java.lang.Integer.toHexString(bytes[i] & 0xFF);
        }
        return str;
    }

    /**
     * Reads the string two characters at a time, high nibble first, so "0aff" gives {0x0A, (byte)
     * 0xFF}; an odd-length string throws when the last pair's second character is read.
     */
    public static byte[] HexToByte(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character
                    .digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * Copies one named asset from the app's assets into its files directory using the Context
     * stored in ctx; an IOException during open, read or write is caught and not reported to the
     * caller.
     */
    public static void copyAssetsFile(String filename) {
        Context context = ctx;
        AssetManager assetManager = context.getResources().getAssets();
        String path = "";
        InputStream in = null;
        OutputStream out = null;
        File myPath = new File(context.getApplicationInfo().dataDir
                + "/files/");

        // Any existing copy is deleted first, so a copy that fails partway can leave no file or a
        // partial one rather than the old one.
        File fileToBeDeleted = new File(myPath + "/" + filename);
        if (fileToBeDeleted.exists()) {
            boolean resultToDelete = fileToBeDeleted.delete();
        }
        try {
            in = assetManager.open(path+filename);
            out = new FileOutputStream(new File(context.getFilesDir(),
                    filename));

            // Streams the asset through a 1024-byte buffer, writing exactly the count each read
            // returns until read signals end of stream with -1.
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
        } finally {
            // Each stream is closed in its own try, so a failure closing the input does not
            // prevent closing the output.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
