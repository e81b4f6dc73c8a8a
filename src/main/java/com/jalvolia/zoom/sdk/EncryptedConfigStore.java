package com.jalvolia.zoom.sdk;

import android.content.Context;
import android.provider.Settings;

import java.io.FileNotFoundException;
import java.io.OutputStream;

import org.json.JSONObject;

/**
 * Keeps the session configuration, a flag and a counter in an encrypted
 * file in app-private storage. The file name and file key are derived from
 * a random key that is generated once and kept in its own file.
 */
final class EncryptedConfigStore implements ZoomEncryptStrings {

    private static char[] charTable;
    private static int pos;
    private static long decodeKey;
    private static byte[] keyBytes;
    private static EncryptedConfigStore instance;
    private static int seq = 1;

    private int count;
    private boolean enabled;
    private SessionClient.Code config;

    static {
        initTables();
        keyBytes = null;
        instance = null;
        seq = (pos + 7) % 128;
    }

    EncryptedConfigStore(Context context, byte unused) throws Exception {
        this(context);
    }

    /**
     * Loads the stored state, or starts from zero/defaults if the file
     * doesn't exist yet.
     */
    private EncryptedConfigStore(Context context) throws Exception {
        byte[] keyMaterial = getKeyMaterial(context);
        String nameSeed = decodeString(78, (char)60944, 13).intern();
        String fileName = KeyDerivation.deriveName(keyMaterial, nameSeed);
        byte[] fileKey = deriveKey(context);

        try {
            byte[] data = CameraSettings.decryptFile(context, fileName, fileKey);
            String text = new String(data, 0, data.length, decodeString(0, '\u0000', 5).intern());
            JSONObject json = new JSONObject(text);
            String countKey = decodeString(5, (char)19510, 14).intern();
            this.count = json.getInt(countKey);
            String enabledKey = decodeString(19, '\u0000', 9).intern();
            this.enabled = json.optBoolean(enabledKey);
            String configKey = decodeString(28, '\u0000', 8).intern();
            String configJson = json.optString(configKey, (String)null);
            if (configJson != null) {
                com.jalvolia.zoom.sdk.libs.ai parser = new com.jalvolia.zoom.sdk.libs.ai();
                Object parsed = parser.ι(configJson, SessionClient.Code.class);
                Class configClass = SessionClient.Code.class;
                this.config = (SessionClient.Code)com.jalvolia.zoom.sdk.libs.bi.ı(configClass).cast(parsed);
            } else {
                this.config = new SessionClient.Code();
            }
        } catch (FileNotFoundException e) {
            this.count = 0;
            this.config = new SessionClient.Code();
        }
    }

    private static synchronized EncryptedConfigStore getInstance(Context context) throws Exception {
        pos = (seq + 69) % 128;
        if (instance == null) {
            instance = new EncryptedConfigStore(context);
        }

        pos = (seq + 45) % 128;
        if ((pos % 2) != 0) {
            ((EncryptedConfigStore)null).hashCode();
        }

        return instance;
    }

    private static synchronized SessionClient.Code getConfig() {
        if (instance != null) {
            seq = (pos + 95) % 128;
            SessionClient.Code config;
            if ((seq % 2) == 0) {
                config = instance.config;
                int length = ((Object[])null).length;
            } else {
                config = instance.config;
            }

            seq = (pos + 85) % 128;
            if ((seq % 2) == 0) {
                int zero = 71 / 0;
            }

            return config;
        } else {
            try {
                throw new RuntimeException(decodeString(36, (char)1722, 16).intern());
            } catch (Exception e) {
                ErrorReporter.reportThrowable(e);
                return new SessionClient.Code();
            }
        }
    }

    private static byte[] loadKey(Context context) throws Exception {
        // Read the key file named from the package and a secure setting,
        // then the file named from the setting's key instead.
        android.content.ContentResolver cr = context.getContentResolver();
        String secureSetting = Settings.Secure.getString(cr,
                decodeString(58, (char)10177, 10).intern());
        StringBuilder sb = new StringBuilder();
        sb.append(context.getPackageName());
        sb.append(secureSetting);
        sb.append(decodeString(68, '\u0000', 10).intern());
        String primaryPath = KeyDerivation.hashString(sb.toString());

        byte[] key = null;
        try {
            key = CameraSettings.readFile(context, primaryPath);
            seq = (pos + 57) % 128;
        } catch (FileNotFoundException e) {
            // key stays null; try the fallback file below
        }

        if (key == null) {
            sb.setLength(0);
            sb.append(context.getPackageName());
            sb.append(decodeString(58, (char)10177, 10).intern());
            sb.append(decodeString(68, '\u0000', 10).intern());
            String fallbackPath = KeyDerivation.hashString(sb.toString());

            try {
                key = CameraSettings.readFile(context, fallbackPath);
                // Copy to the primary location
                OutputStream stream = context.openFileOutput(primaryPath, 0);
                stream.write(key);
                stream.close();
            } catch (FileNotFoundException ignored) {
                // key stays null; generate a new one below
            }
        }

        if (key == null) {
            // Generate a fresh random key and persist it
            key = DimensionUtils.randomKey(32, 128);
            OutputStream stream = context.openFileOutput(primaryPath, 0);
            stream.write(key);
            stream.close();
            seq = (pos + 27) % 128;
        }

        return key;
    }

    static byte[] getKeyMaterial(Context context) throws Exception {
        seq = (pos + 13) % 128;
        if ((seq % 2) != 0) {
            if (keyBytes == null) {
                keyBytes = loadKey(context);
            }
        } else {
            byte[] current = keyBytes;
            int zero = 77 / 0;

            if (current == null) {
                keyBytes = loadKey(context);
            }
        }

        byte[] mixed = KeyDerivation.mixKeys(new byte[][]{keyBytes});
        pos = (seq + 99) % 128;
        if ((pos % 2) != 0) {
            int zero = 68 / 0;
        }

        return mixed;
    }

    static boolean isEnabled(Context context) {
        seq = (pos + 67) % 128;

        try {
            boolean isEnabled = getInstance(context).enabled;
            pos = (seq + 35) % 128;
            return isEnabled;
        } catch (Exception e) {
            return false;
        }
    }

    static boolean isActive() {
        pos = (seq + 103) % 128;
        boolean odd = (pos % 2) != 0;
        boolean value;
        if (odd) {
            value = getConfig().enableLogging;
            ((EncryptedConfigStore)null).hashCode();
        } else {
            value = getConfig().enableLogging;
        }

        seq = (pos + 115) % 128;
        return value;
    }

    static boolean isReady() {
        seq = (pos + 93) % 128;
        boolean odd = (seq % 2) != 0;
        boolean value;
        if (odd) {
            value = getConfig().enableAnalytics;
        } else {
            value = getConfig().enableAnalytics;
            ((EncryptedConfigStore)null).hashCode();
        }

        pos = (seq + 77) % 128;
        if ((pos % 2) != 0) {
            ((EncryptedConfigStore)null).hashCode();
        }

        return value;
    }

    static boolean isUnset() {
        boolean debug = getConfig().enableDebug.booleanValue();
        if (!debug) {
            pos = (seq + 9) % 128;
            return true;
        } else {
            seq = (pos + 97) % 128;
            if ((seq % 2) == 0) {
                int length = ((Object[])null).length;
            }

            return false;
        }
    }

    static Double getThreshold() {
        pos = (seq + 49) % 128;
        boolean odd = (pos % 2) != 0;
        Double value;
        if (odd) {
            value = getConfig().threshold;
            ((EncryptedConfigStore)null).hashCode();
        } else {
            value = getConfig().threshold;
        }

        pos = (seq + 81) % 128;
        if ((pos % 2) != 0) {
            int length = ((Object[])null).length;
        }

        return value;
    }

    static int getCount() {
        pos = (seq + 59) % 128;
        int value = getConfig().timeoutSeconds.intValue();
        pos = (seq + 93) % 128;
        return value;
    }

    static boolean getFlag() {
        pos = (seq + 103) % 128;
        boolean value = getConfig().enableTracking;
        seq = (pos + 103) % 128;
        return value;
    }

    private static byte[] deriveKey(Context context) throws Exception {
        seq = (pos + 63) % 128;
        byte[] keyMaterial = getKeyMaterial(context);
        String salt = decodeString(91, (char)6454, 14).intern();
        byte[] key = KeyDerivation.deriveBytes(keyMaterial, salt);
        pos = (seq + 53) % 128;
        if ((pos % 2) != 0) {
            int length = ((Object[])null).length;
        }

        return key;
    }

    static void saveState(Context context, final boolean newEnabled, final SessionClient.Code newConfig) {
        new EncryptedConfigStore.Code() {
            @Override
            final void apply(EncryptedConfigStore store) {
                store.enabled = newEnabled;
                store.count = newConfig.retryDelay.intValue();
                store.config = newConfig;
            }
        }.execute(context);
        seq = (pos + 79) % 128;
    }

    static void decrementCount(Context context) {
        (new EncryptedConfigStore.Code() {
            @Override
            final void apply(EncryptedConfigStore store) {
                if (store.count > 0) {
                    store.count--;
                }

            }
        }).execute(context);
        seq = (pos + 23) % 128;
    }

    static boolean hasCount(Context context) {
        seq = (pos + 107) % 128;

        boolean positive;
        try {
            positive = getInstance(context).count > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        if (positive) {
            return true;
        }

        seq = (pos + 67) % 128;
        if ((seq % 2) == 0) {
            ((EncryptedConfigStore)null).hashCode();
        }
        return false;
    }

    /**
     * Decodes an obfuscated string from the character table.
     */
    private static String decodeString(int offset, char keyChar, int length) {
        char[] out = new char[length];
        int i = 0;
        seq = (pos + 21) % 128;
        while (i < length) {
            out[i] = (char)(charTable[offset + i] ^ i * decodeKey ^ keyChar);
            i++;
            seq = (pos + 123) % 128;
        }

        return new String(out);
    }

    /**
     * Initializes the key and character table used by decodeString.
     */
    static void initTables() {
        decodeKey = -1593049243409781803L;
        charTable = new char[]{
        };
    }

    abstract static class Code {
        private Code() {
        }

        final synchronized void execute(Context context) {
            try {
                EncryptedConfigStore store = new EncryptedConfigStore(context, (byte)0);
                this.apply(store);
                EncryptedConfigStore.instance = store;
                JSONObject json = new JSONObject();
                String key = decodeString(5, (char)19510, 14).intern();
                json.put(key, store.count);
                key = decodeString(19, '\u0000', 9).intern();
                json.put(key, store.enabled);
                com.jalvolia.zoom.sdk.libs.ai serializer = new com.jalvolia.zoom.sdk.libs.ai();
                SessionClient.Code config = store.config;
                String configJson;
                if (config != null) {
                    configJson = serializer.ı(config, config.getClass());
                } else {
                    seq = (pos + 125) % 128;
                    if ((seq % 2) == 0) {
                        configJson = serializer.ı(com.jalvolia.zoom.sdk.libs.al.Ι);
                        int zero = 60 / 0;
                    } else {
                        configJson = serializer.ı(com.jalvolia.zoom.sdk.libs.al.Ι);
                    }
                }

                key = decodeString(28, '\u0000', 8).intern();
                json.put(key, configJson);
                key = decodeString(52, (char)3644, 6).intern();
                json.put(key, DimensionUtils.randomIv(16, 32));
                byte[] plain = json.toString().getBytes(decodeString(0, '\u0000', 5).intern());
                byte[] keyMaterial = EncryptedConfigStore.getKeyMaterial(context);
                String nameSeed = decodeString(78, (char)60944, 13).intern();
                String fileName = KeyDerivation.deriveName(keyMaterial, nameSeed);
                byte[] fileKey = EncryptedConfigStore.deriveKey(context);
                IvCipher cipher = new IvCipher(fileKey);
                byte[] encrypted = cipher.encrypt(plain);
                OutputStream stream = context.openFileOutput(fileName, 0);
                stream.write(encrypted);
                stream.close();

                EncryptedConfigStore.pos = (EncryptedConfigStore.seq + 69) % 128;
            } catch (Exception e) {
                ErrorReporter.reportThrowable(e);
            }

        }

        abstract void apply(EncryptedConfigStore store);
    }
}
