/*
 * Sets up a replacement source of random bytes on older Android releases and checks that it took
 * effect. installSecureRandomProvider first, on API 16 to 18, calls two static methods found by
 * reflection on a class named at run time, passing the buildSeed output and requiring the second
 * call to return 1024; then, on API 18 and below, it puts SecureRandomProvider first in the
 * provider list and confirms that SecureRandom resolves to it. FileSeedSpi reads output from, and
 * writes seed material to, one file through static streams shared by all instances. buildSeed
 * mixes clock values, process ids and seedBytes, built once from build properties at class load.
 */
package com.caldefen.android;

import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.SecureRandomSpi;
import java.security.Security;

/**
 * Internal security helper.
 * Provides secure-random provider setup.
 */
@SuppressWarnings("unchecked")
public final class SecurityCheck {

    /**
     * Failures it detects surface as SecurityException, which is unchecked; on API 19 and above
     * the method does nothing.
     */
    public static void installSecureRandomProvider() {
        // On API 16-18, pass seed bytes to a reflectively looked-up class and verify its result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
                Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                // The first call passes buildSeed output to a one-argument static method, so
                // invoke gets null as its receiver.
                Class.forName(decodeString(291, 64,
                        -encodedBytes[282]))
                        .getMethod(decodeString(encodedBytes[25], -encodedBytes[60],
                                encodedBytes[54]), byte[].class).invoke(null, (new Object[]{buildSeed()}));

                Class<?> cls = Class.forName(decodeString(291, 64,
                        -encodedBytes[282]));

                Method method = cls.getMethod(decodeString(158, -encodedBytes[60],
                        encodedBytes[37]), String.class, long.class);
                // Reflection widens the boxed 1024 to the long parameter, and the Integer cast
                // requires an int return.
                Integer result = (Integer) method.invoke(null,
                        decodeString(encodedBytes[44], encodedBytes[44],
                                encodedBytes[249]), 1024);
                // A null result would throw NullPointerException on unboxing, which the catch
                // below wraps like any other failure.
                if (result != 1024) {
                    throw new IOException(decodeString(114, encodedBytes[11],
                            decodeKey + 2) + result);
                }
            } catch (Exception e) {
                // Lookup errors, the size check and exceptions raised inside the invoked methods
                // all become one SecurityException carrying the cause.
                throw new SecurityException(decodeString(-encodedBytes[341],
                        encodedBytes[223], -encodedBytes[17]), e);
            }
        }
        // Install the file-backed SecureRandom provider at the highest priority.
        if (Build.VERSION.SDK_INT <= 18) {
            // getProviders with a filter returns null, not an empty array, when nothing matches,
            // hence the null check below.
            final String providerFilter = decodeString(-encodedBytes[101], encodedBytes[173], encodedBytes[111]);
            final Provider[] providers = Security.getProviders(providerFilter);
            boolean needsInstalling = true;
            // Only the highest-priority match is inspected, and it must be exactly
            // SecureRandomProvider, not a subclass.
            if (providers != null && providers.length > 0) {
                Provider provider = providers[0];
                if (SecureRandomProvider.class.equals(provider.getClass())) {
                    needsInstalling = false;
                }
            }
            if (needsInstalling) {
                // Position 1 is the most preferred slot; if a provider of the same name is already
                // registered elsewhere, insertProviderAt leaves it in place and returns -1, and
                // the checks below then fail.
                Security.insertProviderAt(new SecureRandomProvider(), 1);
            }
            SecureRandom random = new SecureRandom();
            if (!SecureRandomProvider.class.equals(random.getProvider().getClass())) {
                throw new SecurityException(decodeString(335, decodeKey | 0x15, (decodeKey | 0x15) & 0xe8) +
                        random.getProvider().getClass());
            }
            try {
                // The explicit algorithm lookup is checked as well as the default constructor; a
                // missing algorithm also becomes SecurityException.
                SecureRandom rng = SecureRandom.getInstance(decodeString(decodeKey - 1,
                        encodedBytes[173], encodedBytes[9]));
                if (!SecureRandomProvider.class.equals(rng.getProvider().getClass())) {
                    throw new SecurityException(decodeString(220, encodedBytes[173], -encodedBytes[152]) +
                            rng.getProvider().getClass());
                }
            } catch (NoSuchAlgorithmException e) {
                throw new SecurityException(decodeString(356,
                        encodedBytes[173], encodedBytes[34] - 1), e);
            }
        }
    }

    /**
     * Its property table points a decoded service key at FileSeedSpi, so SecureRandom objects
     * served by this provider use that class.
     */
    public static class SecureRandomProvider extends Provider {

        public static final byte[] encodedName = new byte[]{
                102, 51, -22, 15, 29, 5, 7, 3, -40, 2, -4, -7, 18, -2, 18, -3, -13, -19, 15, 13, -10, 11,
                -2, -63, 37, -11, -7, -16, 31, 2, -4, -7, -39, 41, 36, 3, -4, -7, 8, -8,
                9, 6, -15, -1, -27, 37, 28, -9, 14, 3, -22, 17, -13, 18, -2, 18, -3, -13, -19,
                15, 13, -10, 11, -2, -63, 37, -11, -7, -16, 31, 2, -4, -7, -33, 44, 29, 5, 7,
                3, -75, 70, -3, -11, -2, 6, -3, 3, -6, -67, 82, -17, 13, -10, 11, -2,
                -77, 78, 7, -8, -11, 3, 13, -82, 80, 2, -3, 7, -13, -5, 1, 13, -82,
                84, -12, -7, 19, -84, 85, -2, -14, 14, -83, 15, 53, 1, 17, -71, 70, -3,
                -17, 13, -10, 11, -2
        };
        /**
         * seedOffset >>> 1 is 54, the length argument for the provider info string.
         */
        public static int seedOffset = 108;

        public SecureRandomProvider() {
            super(decodeString(encodedName[109] - 1, encodedName[109], encodedName[21]), 1.0,
                    decodeString(encodedName[80] - 1, seedOffset >>> 1, encodedName[109] - 1));
            this.put(decodeString(49, encodedName[19], encodedName[12]), FileSeedSpi.class.getName());
            this.put(decodeString(encodedName[38], -encodedName[44], encodedName[12]),
                    decodeString(encodedName[33] + 1, encodedName[109] - 1, encodedName[12]));
        }

        // Decodes an obfuscated string from the encoded table.
        public static String decodeString(int indexKey, int lengthKey, int valueKey) {
            // Starts at encodedName[4 + indexKey] and emits lengthKey + 8 bytes, each the previous
            // plus the next entry; lengthKey 0 gives 8 bytes using entries 4 + indexKey to 10 +
            // indexKey.
            int index = 4 + indexKey;
            int length = lengthKey + 8;
            int value = valueKey + 65;
            byte[] result = new byte[length];
            int position = 0;

            while (true) {
                int next = position + 1;
                result[position] = (byte) value;
                if (next == length) {
                    break;
                }
                value += encodedName[index];
                ++index;
                position = next;
            }

            return (new String(result, 0)).intern();
        }
    }

    /**
     * All instances share one input and one output stream on seedFile, opened lazily and not
     * closed in this class.
     */
    public static class FileSeedSpi extends SecureRandomSpi {
        public static DataInputStream seedInput;

        public static FileOutputStream seedOutput;

        public static final byte[] encodedPath = new byte[] {
                49, 38, 124, 113, -29, -10, -5, 5, -1, 66, -86, 3, 77, -79, 2, -17, 86, -85, 12,
                -2, -1, 66, -75, -7, -8, 3, 77, -72, -11, -5, 80, -84, 11, 2, -5, -7,
                -7, 5, -29, -10, -5, 5, -1, 66, -86, 3, 77, -84, 11, 2, -5, 66, -72,
                -14, 1, 0, 75, -29, -10, -5, 5, -1, 66, -86, 3, 77, -81, -3, 9,
                -11, 76, -55, -3, -19, 69, -72, 1, 15, -15, 8, -13, 0
        };

        /**
         * Guards only lazy creation of the two streams; reads lock on the input stream itself.
         */
        public static final Object lock = new Object();

        public static final File seedFile =
                new File(decodeString(encodedPath[55], encodedPath[55] | 23, encodedPath[55]));

        /**
         * On an open failure seedInput stays null, so a later call tries again.
         */
        public static DataInputStream openSeedInput() {
            synchronized (lock) {
                if (seedInput == null) {
                    try {
                        seedInput =
                                new DataInputStream(new FileInputStream(seedFile));
                    } catch (IOException e) {
                        throw new SecurityException(decodeString(-encodedPath[53], encodedPath[55],
                                encodedPath[11]) + seedFile +
                                decodeString(44, encodedPath[1], encodedPath[55]), e);
                    }
                }
                return seedInput;
            }
        }

        public static OutputStream openSeedOutput() throws IOException {
            synchronized (lock) {
                if (seedOutput == null) {
                    seedOutput = new FileOutputStream(seedFile);
                }
                return seedOutput;
            }
        }

        /**
         * Per instance: every new FileSeedSpi writes one fresh seed to the file before its first
         * read.
         */
        public boolean seeded;

        @Override
        public byte[] engineGenerateSeed(int numBytes) {
            byte[] seed = new byte[numBytes];
            engineNextBytes(seed);
            return seed;
        }

        @Override
        public void engineNextBytes(byte[] seed) {
            // seeded is set in engineSetSeed's finally block, so a failed write is not retried by
            // this instance.
            if (!seeded) {
                engineSetSeed(getRandomSeed());
            }

            try {
                DataInputStream input;
                synchronized (lock) {
                    input = openSeedInput();
                }

                // Locking the shared stream keeps concurrent reads from interleaving; readFully
                // fills the whole array or throws EOFException, which becomes SecurityException.
                synchronized (input) {
                    input.readFully(seed);
                }
            } catch (IOException e) {
                throw new SecurityException(decodeString(33, encodedPath[55], encodedPath[79]) +
                        seedFile, e);
            }
        }

        @Override
        public void engineSetSeed(byte[] seed) {
            try {
                OutputStream output;
                synchronized (lock) {
                    output = openSeedOutput();
                }
                output.write(seed);
                output.flush();
            } catch (IOException e) {
                // A failed seed write is ignored; the message is built but not used.
                StringBuilder message = new StringBuilder();
                message.append(decodeString(encodedPath[9] + 1, encodedPath[55],
                        encodedPath[18])).append(seedFile);
            } finally {
                // Set on success and on IOException alike; other exceptions still propagate.
                seeded = true;
            }
        }

        // Decodes an obfuscated string from the encoded table.
        public static String decodeString(int indexKey, int valueKey, int lengthKey) {
            // index is advanced before each read, so the first entry used is encodedPath[71 -
            // indexKey]; each later byte is the previous minus that entry minus 2, and lengthKey 0
            // gives 12 bytes from entries 71 - indexKey to 81 - indexKey.
            int index = 70 - indexKey;
            int value = 70 - valueKey;
            int length = lengthKey + 12;
            byte[] result = new byte[length];
            int position = 0;
            int lastIndex = length - 1;
            while (true) {
                result[position] = (byte) value;
                ++index;
                int next = position + 1;
                if (position == lastIndex) {
                    break;
                }
                value = value - encodedPath[index] - 2;
                position = next;
            }
            return (new String(result, 0)).intern();
        }
    }

    public static byte[] getRandomSeed() {
        return buildSeed();
    }

    /**
     * Layout is two big-endian longs (wall clock, then nanoTime) and two ints (process id, user
     * id), followed by seedBytes, so the result is 24 bytes plus the length of seedBytes.
     */
    public static byte[] buildSeed() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeLong(System.currentTimeMillis());
            out.writeLong(System.nanoTime());
            out.writeInt(android.os.Process.myPid());
            out.writeInt(android.os.Process.myUid());
            out.write(seedBytes);
            out.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new SecurityException(
                    decodeString(242, encodedBytes[223], encodedBytes[34]), e);
        }
    }

    /**
     * Parts that are null are skipped, so an empty builder yields an empty array; the charset name
     * comes from decodeString.
     */
    public static byte[] buildFingerprintBytes() {
        StringBuilder builder = new StringBuilder();

        String fingerprint = Build.FINGERPRINT;
        if (fingerprint != null) {
            builder.append(fingerprint);
        }

        String buildValue = readBuildProperty();
        if (buildValue != null) {
            builder.append(buildValue);
        }

        try {
            return builder.toString().getBytes(decodeString(145, encodedBytes[11], encodedBytes[44]));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(
                    decodeString(141, encodedBytes[11], encodedBytes[223]));
        }
    }

    /**
     * A missing field, a non-String value or any other reflection failure returns null, and the
     * caller then leaves that part out.
     */
    public static String readBuildProperty() {
        try {
            Field field = Build.class.getField(decodeString(
                    -encodedBytes[16], encodedBytes[173], encodedBytes[30]));
            return (String) field.get(null);
        } catch (Exception e) {
            return null;
        }
    }

    // Decodes an obfuscated string from the encoded table.
    public static String decodeString(int indexKey, int valueKey, int lengthKey) {
        // index is advanced before each read, so the first entry used is encodedBytes[360 -
        // indexKey]; each later byte is the previous minus that entry minus 1, and lengthKey 0
        // gives 5 bytes from entries 360 - indexKey to 363 - indexKey.
        int value = 47 + valueKey;
        int index = 359 - indexKey;
        int length = 5 + lengthKey;
        byte[] result = new byte[length];
        int position = -1;
        int lastIndex = length - 1;
        while (true) {
            ++position;
            result[position] = (byte) value;
            if (position == lastIndex) {
                break;
            }
            ++index;
            value = value - encodedBytes[index] - 1;
        }
        return (new String(result, 0)).intern();
    }

    /**
     * Used only in argument arithmetic: decodeKey + 2 is 44, decodeKey | 0x15 is 63, 63 & 0xe8 is
     * 40 and decodeKey - 1 is 41.
     */
    public static int decodeKey = 42;

    /**
     * Encoded byte table used by SecurityCheck internals.
     */
    public static final byte[] encodedBytes = {
            101, 91, -7, -92, 10, 6, 15, -32, -3, 3, 6, 38, -79, -2, -6, 83, -66, -22, 20,
            -9, -4, 10, -2, -11, 6, 8, -19, 86, -52, -19, 1, -19, 2, 12, 18, -16, -14,
            9, -12, 1, 68, -2, 8, -67, 0, -3, -9, 5, 0, 67, -67, -24, 88, -88,
            4, 2, 0, 6, 70, -49, -35, 2, -8, 12, 4, -2, -14, 55, 25
            , -4, 10, 56, -52, -16, 14, -3, -6, 2, 54, -59, 6, -18, 4, -3,
            0, -12, 74, -75, 9, 8, -16, 69, -67, -3, 2, -8, 12, 4, -2, -14, 67, -61,
            -10, -1, 13, 54, -33, -20, -20, 10, -14, 16, 33, -48, -8, 8, -5,
            4, -28, -9, -4, 6, 0, 67, -85, 4, 78, -72, 1, -10, 8, -14, 16, -20, 14,
            68, -84, 13, -1, 0, -19, 1, -19, 2, 12, 18, -16
            , -14, 9, -12, 1, 62, -58, 1, -16, 42, -38, -6, -2, 18,
            -14, 10, -3, 60, 5, -50, 10, 6, 15, -32, -3, 3, 6, 36, -8, 8, -67, 0, -3, -9,
            5, 0, 67, -67, -24, 88, -88, 4, 2, 0, 6, 70, -49, -35, 2, -8, 12, 4, -2, -14,
            55, 25, 16, -14, 9, -28, -14, -4, 13, -4, 4, -8, -4, -4, 6, 0, 13, 24, -12, 0, 13, 24,
            -12, 23, -70, -10, 10, -13, 10, -6, -6, 6, 70, -79, -2, -6, 83, -84, -3, 4, -1,
            0, -4, -3, 14, 0, -26, 8, -20, 7, 10, 1, -18, 14, 0, 67, -79, -8, 7, 10, -4, -14,
            81, -80, 8, 69, -67, -24, 4, 14, -15, 82, -83, 12, 3, -4, 67, -71, -13, 2, 1, 76,
            -45, -30, -6, -8, -4, 87, -49, -3, 3, 6, 12, 25, 13, -14, 8, 7, -12, -19
            , 1, -19, 2, 12, 18, -16, -14, 9, -12, 1, 62, -38, 10, 6, 15, -32, -3, 3, 6, 10, 6,
            15, -32, -3, 3, 6, -28, -9, -4, 6, 0, 67, -85, 4, 78, -84, 13, -1, 0, 67, -48, -34, 10, -10, 26,
            -1, 6, 43, -49, -3, 3, 6, 16, -14, 9, -28, -21, 13, -1, 0, -54,
            -2, -18, 70, -71, 2, 16, -14, 9, -12, 1
    };

    /**
     * Declared last, so encodedBytes and decodeKey are already set when buildFingerprintBytes runs
     * at class load; every buildSeed call reuses the result.
     */
    public static final byte[] seedBytes = buildFingerprintBytes();
}
