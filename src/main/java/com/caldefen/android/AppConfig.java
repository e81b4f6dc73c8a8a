/*
 * Keeps process-wide SDK state in public static fields that any class can read or overwrite, with
 * no locking around them. Loading the class runs the static block once, reading the OS release and
 * filling several strings through decodeString, which rebuilds text as running sums over
 * encodedTable. The Context is held only through a WeakReference, and reset nulls many session,
 * device and crypto fields, except that sessionKey is decoded again and lastResponse becomes
 * empty.
 */
package com.caldefen.android;

import android.content.Context;
import android.os.Build;

import com.caldefen.android.internal.vguard.cache.DatabaseHandler;

import java.lang.ref.WeakReference;
import java.util.Hashtable;

import org.json.JSONObject;

/**
 * Holds global application state for VGuard.
 */
public final class AppConfig {

    public static boolean debugEnabled;
    public static boolean logEnabled;

    public static int retryCount;

    public static JSONObject configJson;
    public static JSONObject responseJson;

    public static boolean connected;

    public static String serverUrl;

    public static int errorCode;

    public static String lastError;

    public static Hashtable cacheTable;

    public static String appId;

    public static String userSecret;
    public static String authToken;

    public static String apiKey;

    public static String userAgent;
    public static String sdkVersion;

    public static boolean initialized;

    public static DatabaseHandler databaseHandler;

    public static int sequenceNumber;
    public static String challenge, cipherText, checksum, signature, signedPayload;
    public static String nonce;
    public static byte[] ivBytes, keyBytes;
    public static String publicKey;

    public static String remark;

    public static String deviceId;
    public static String clientVersion;

    /**
     * Weak, so this static field never keeps the Context from being garbage-collected.
     */
    public static WeakReference contextRef;

    public static WeakReference activityRef;

    public static String fileNamePrefix;

    public static String fileNameSuffix;

    public static String cacheDirectory;

    public static String deviceToken;

    public static String sessionKey;

    public static String requestHeader;

    public static String responseHeader;

    public static String lastResponse;

    public static String deviceModel;

    public static String osVersion;

    public static String osRelease;

    public static String locale;

    public static String timezone;

    public static String carrier;

    public static String networkType;

    public static String buildTag;

    public static boolean autoRetry;

    public static boolean secureMode;

    // Secure keypad and clipboard policy (VKSecureEditText); the keypad replaces the system IME.
    public static boolean keypadEnabled = true;
    public static String clipboardMode;
    public static byte[] clipboardKey;

    // Key of SecurePreferences, and the pins of SecureHttpUrlConnection: host to hex digests.
    public static byte[] encryptionKey;
    public static boolean rejectCertificates;
    public static Hashtable<String, java.util.List<String>> pinnedCertificates = new Hashtable<>();

    // Tags of the DatabaseHandler log.
    public static String tag, logTag, tableName, recordKey, cacheName, databaseKey;

    public static String apiRoot, firmwareServerUrl;
    public static String appIdentifier;
    public static byte[] secretKey;
    public static JSONObject threatDefinitions;
    public static String installerCheckMode;
    public static String vguardVersion;

    // Alert texts of the access-hours, expiry and geofence policies.
    public static String expiredTemplate, expiredAlertType, accessHoursTemplate, accessHoursAlertType;
    public static String alertSource, alertDevice, alertDetails;

    // Set from the remote config (RemoteConfig.parseConfig).
    public static Hashtable hostMap;
    public static String baseUrl, secret, clientId, region, environment, fallbackUrl, token, salt, channel, version;
    public static String endpointA, endpointB, endpointC, endpointD, endpointE, endpointF, endpointG, endpointH,
            endpointI, endpointJ, endpointK;
    public static String optionalA, optionalB, optionalC, backupUrl;
    public static boolean enabledFlag, debugMode, loggingEnabled;

    /**
     * keyOffset >>> 2 is 30, the last argument used for fileNamePrefix.
     */
    public static int keyOffset = 122;
    /**
     * Must stay above the static block, since static initializers run in text order and the block
     * would otherwise index a null array; each entry is a step added to the running character
     * value.
     */
    public static final byte[] encodedTable = new byte[]{106, -94, -17, -48, -6, 10, -10, 11, -11, 3, 0,
            -9, 16, 41, -41, 42, -1, -48, 52, -60, 41, -41, 42,
            -1, -48, 52, 45, 0, -3, 3, -82, 69, 9, -11, 12, 6, -7, 6, -15, 13, -13, -1, -56, -12, 84, -12,
            1, 10, -83, 65, 15, 0, -4, -3, -6, -2, 19, -11, 6, -1, -78, 87, -14, 3, 0, -76, 78, 1, 8, -87,
            81, 4, -12, 11, -70, 1, 6, 23, 19, -4, -6, 36, -12, 11, -4, -5, 11, 7, -14, -1, 0, 2};

    static {
        osRelease = Build.VERSION.RELEASE;

        // The arguments are themselves table entries, so editing encodedTable changes both the
        // arguments and the decoded text.
        buildTag = decodeString(encodedTable[44] + 1, encodedTable[12], encodedTable[71]);
        // Decoded but not stored
        decodeString(encodedTable[31], encodedTable[35], encodedTable[68]);
        decodeString(-encodedTable[62], encodedTable[91], encodedTable[46]);
        fileNamePrefix = decodeString(encodedTable[34], encodedTable[9], keyOffset >>> 2);
        fileNameSuffix = decodeString(-encodedTable[85], encodedTable[46], encodedTable[46] | 0x1e);
        cacheDirectory = decodeString(encodedTable[68], encodedTable[9], 33);
        userSecret = "";
        // Decoded but not stored
        decodeString(63, 49, 21);
        decodeString(encodedTable[10], encodedTable[9], encodedTable[46]);
        authToken = "";
        sessionKey = decodeString(encodedTable[71], encodedTable[71], encodedTable[71] | 0x32);
        requestHeader = decodeString(encodedTable[32], encodedTable[46], encodedTable[35]);
        // Same arguments as the line above and decodeString interns, so both headers start as one
        // shared String instance.
        responseHeader = decodeString(encodedTable[32], encodedTable[46], encodedTable[35]);
        lastResponse = "";
        debugEnabled = false;
        logEnabled = false;
        connected = false;
        autoRetry = true;
        secureMode = true;
    }

    /**
     * Each call replaces the earlier reference; a null Context is stored as a reference whose get
     * returns null.
     */
    public static void setContext(Context context) {
        contextRef = new WeakReference(context);
    }

    /**
     * Fields it leaves alone, such as serverUrl, autoRetry, secureMode and the remote-config
     * strings, keep their values.
     */
    public final static void reset() {
        contextRef = null;
        deviceToken = null;
        fileNamePrefix = null;
        fileNameSuffix = null;
        cacheDirectory = null;
        userSecret = null;
        // Emptied before being dropped, so any other holder of the same Hashtable also sees it
        // empty.
        if (cacheTable != null) {
            cacheTable.clear();
        }

        cacheTable = null;
        lastError = null;
        keyBytes = null;
        ivBytes = null;
        nonce = null;
        signature = null;
        cipherText = null;
        challenge = null;
        signedPayload = null;
        configJson = null;
        userAgent = null;
        apiKey = null;
        deviceModel = null;
        osVersion = null;
        locale = null;
        carrier = null;
        networkType = null;
        appId = null;
        // Uses other arguments than the static block, so after reset sessionKey need not match its
        // load-time value.
        sessionKey = decodeString(63, encodedTable[10], encodedTable[10]);
        responseHeader = null;
        lastResponse = "";
        connected = false;
        // clear empties the referent first, so any copy of this WeakReference kept elsewhere also
        // returns null.
        if (activityRef != null) {
            activityRef.clear();
            activityRef = null;
        }
    }

    public static Context getContext() {
        return contextRef == null ? null : (Context) contextRef.get();
    }

    // Decodes an obfuscated string from the encoded table.
    public static String decodeString(int indexKey, int lengthKey, int valueKey) {
        // Reads start at encodedTable[89 - indexKey] and move forward one entry per byte after the
        // first; lengthKey must be at least 0, and the last index read, 88 - indexKey + lengthKey,
        // must stay inside the table or an array exception is thrown.
        int index = 89 - indexKey;
        int length = lengthKey + 1;
        int value = valueKey + 48;
        byte[] result = new byte[length];
        int position = 0;
        int lastIndex = length - 1;

        while (true) {
            // Example: decodeString(k, 2, v) stores v + 48, adds encodedTable[89 - k] and stores,
            // then adds encodedTable[90 - k] and stores, giving three bytes; the cast keeps only
            // the low 8 bits.
            result[position] = (byte) value;
            if (position == lastIndex) {
                break;
            }

            int current = index;
            index += 1;
            value += encodedTable[current];
            ++position;
        }

        // This constructor sets each char's high byte to 0, so bytes map straight to chars 0 to
        // 255 with no charset; intern returns a shared canonical instance.
        return (new String(result, 0)).intern();
    }
}
