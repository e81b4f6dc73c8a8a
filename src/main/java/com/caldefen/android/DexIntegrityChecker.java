/*
 * Checks the app's dex code by passing the installed APK path and an output path under the app's
 * data directory to checker.dexOptFunction. It then compares the hash of that output with the hash
 * of a dex file derived from the APK path or from a cache path. check skips all of this for
 * debuggable builds when VGuardFactory.debug is set. Otherwise it deletes any old output, runs the
 * native step, hashes through getFileHash and reports a single ThreatInfo when the comparison
 * fails. Every text used comes from decodeString over encodedStrings.
 */
package com.caldefen.android;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.caldefen.android.internal.vguard.engine.NativeThreatsChecker;
import com.caldefen.android.internal.vguard.util.Utility;
import com.caldefen.android.vguard.VGException;
import com.caldefen.android.vguard.VGuardFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

    public final class DexIntegrityChecker implements ThreatChecker {
        /**
         * Read only as seed - 3, giving 146 as the last argument of one decodeString call;
         * changing it shifts where that call starts reading the table.
         */
        public static int seed = 149;

        public static final byte[] encodedStrings = {
                30, -11, 68, -104, -37, -11, 9, -20, -2, 12, -16, 67, -56, -3, -21, -35, -9, 5, -17,
                9, -7, 5, 69, -70, -3, -21, 86, -81, -3, -6, 82, -86, 13, -10, -5, 78, -72, -5, -5, 5, -49, -2, 31, -23, -3,
                -21, 51, -39, 1, 0, -10, 73, -70, -3, -19, 84, -79, -4, 9, -3, 13, 69, -73, 0, -11, 7, -15, 15, -21, 13, -1,
                19, -23, -3, -21, 35, 9, 5, 14, 15, -28, 24, -2, 14, 0, -15, 76, -78, 5, -19, 15, -9, 74, -21, -9, 24, -35,
                -49, -2, 31, -23, -3, -21, 51, -39, 1, 0, -10, -49, -2, 31, -23, -3, -21, 51, -39, 1, 0, -10, -17, -2, 2, 1,
                4, 0, -21, 9, -8, -1, 76, -81, 9, -3, -21, 86, -75, -7, -8, 13, -4, -13, 7, -13, -7, 87, -50, 13, -20, -2,
                12, -1, -57, -5, -5, 5, -16, 66, -66, -3, -6, 68, -72, 5, -5, -67, 9, -3, -21, 23, 17, -35, -49, -2, 31,
                -23, -3, -21, 86, -69, -7, 1, 0, -10, 73, -70, -19, 1, 15, -21, 9, -8, -1, 49, 25, -7, -7, -3, 17, -13, -2,
                5, -1, 19, -23, -3, -21, 35, 9, 5, 14, 15, -28, -55, 1, -21, 17, 48, -55, 1, -13, -12, 11, -4, 60, -56, 0,
                -4, -7, 1, 52, -55, 1, -21, 17, 31, -35, -17, -2, 46, 3, 2, 18, -33, 13, 29, -39, -11, 54, 24, -17, -2, 2,
                1, 4, 0, -21, 9, -8, -1, 76, -81, 9, -3, -21, 86, -75, -7, -8, 13, -4, -13, 7, -13, -7, 87, -40, 3, -10, -5,
                5, -1, 33, -2, -3, -21, 39, -35, -6, 82, -82, -4, 1, 10, -4, -16, -2, 81, -72, 3, -10, -5, 5, -1
        };

        public final Context context;
        public final NativeThreatsChecker checker;

        public DexIntegrityChecker(Context context, NativeThreatsChecker nativeThreatsChecker) {
            this.context = context;
            this.checker = nativeThreatsChecker;
        }

        /**
         * Turns a VGException from Utility.getFileHash into the empty string, so callers receive a
         * failed read as a hash value rather than as an exception.
         */
        public static String getFileHash(String path) {
            decodeString(encodedStrings[71], encodedStrings[168], 103);
            new StringBuilder().append(decodeString(encodedStrings[156], encodedStrings[81], 234)).append(path);
            File file = new File(path);
            String hash;
            try {
                hash = Utility.getFileHash(file);
            } catch (VGException e) {
                decodeString(encodedStrings[71], encodedStrings[168], 103);
                decodeString(encodedStrings[71], encodedStrings[168], 103);
                hash = "";
            }
            return hash;
        }

        @Override
        public final List check() {
            AppConfig.databaseHandler.addEntry(AppConfig.tableName, decodeString(encodedStrings[22], encodedStrings[6], encodedStrings[35]), true);
            List list = new ArrayList();
            // Both conditions must hold to skip: a debuggable build alone, or the debug flag
            // alone, still runs the full check. The skipped path returns an empty list.
            if (Utility.isDebuggable(this.context) && VGuardFactory.debug) {
                decodeString(encodedStrings[71], encodedStrings[168], 103);
                decodeString(encodedStrings[71], encodedStrings[78], encodedStrings[75]);
            } else {
                try {
                    PackageInfo packageInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
                    String sourceDir = packageInfo.applicationInfo.sourceDir;
                    String optimizedDexPath = packageInfo.applicationInfo.dataDir + decodeString(encodedStrings[48], -encodedStrings[14], seed - 3);
                    File file = new File(optimizedDexPath);
                    // Removing a leftover file first ensures the hash taken below comes from what
                    // dexOptFunction writes in this run, not from an earlier one.
                    deleteIfExists(file);
                    int dexOptFunction = this.checker.dexOptFunction(sourceDir, optimizedDexPath);
                    // Passes unless a dex file is found and its hash cannot be read or differs
                    boolean intact = true;
                    // A nonzero return skips the comparison and leaves intact true, so a failure
                    // of the native step by itself reports no threat.
                    if (dexOptFunction != 0) {
                        decodeString(encodedStrings[71], encodedStrings[168], 103);
                        decodeString(encodedStrings[247], encodedStrings[78], 278);
                    } else {
                        // Takes the fourth segment of sourceDir after splitting on the decoded
                        // separator. A path with fewer segments throws
                        // ArrayIndexOutOfBoundsException, which the outer catch turns into an
                        // empty result.
                        String str3 = sourceDir.split(decodeString(encodedStrings[48], encodedStrings[75] - 1, encodedStrings[75]))[3];
                        // Drops the last four characters of sourceDir before appending the decoded
                        // suffix, so base.apk becomes base plus the suffix; sourceDir is therefore
                        // expected to end in a four-character extension.
                        String apkDexPath = sourceDir.substring(0, sourceDir.length() - 4) + decodeString(encodedStrings[49], encodedStrings[0], encodedStrings[0] | 0x81);
                        String cacheDexPath = decodeString(encodedStrings[48], encodedStrings[65], encodedStrings[65] | 0xc8) + str3 + decodeString(encodedStrings[241], encodedStrings[168], encodedStrings[70]);
                        File apkDexFile = new File(apkDexPath);
                        File cacheDexFile = new File(cacheDexPath);
                        String apkHash = null;
                        boolean found = true;
                        // The file beside the APK takes precedence over the cache file. If neither
                        // exists, found stays false and no comparison is made.
                        if (apkDexFile.exists()) {
                            apkHash = getFileHash(apkDexPath);
                        } else if (cacheDexFile.exists()) {
                            apkHash = getFileHash(cacheDexPath);
                        } else {
                            found = false;
                        }
                        if (found) {
                            String optimizedHash = getFileHash(optimizedDexPath);
                            if (apkHash != null && optimizedHash != null) {
                                decodeString(encodedStrings[71], encodedStrings[168], 103);
                                new StringBuilder().append(decodeString(encodedStrings[223] - 1, -encodedStrings[10], -encodedStrings[10] | 0xad)).append(apkHash);
                                decodeString(encodedStrings[71], encodedStrings[168], 103);
                                new StringBuilder().append(decodeString(-encodedStrings[36], encodedStrings[221], -encodedStrings[212])).append(optimizedHash);
                                if (!apkHash.equals(optimizedHash)) {
                                    intact = false;
                                }
                            } else {
                                intact = false;
                            }
                        }
                    }
                    // The output file is deleted on both the pass and the mismatch path, but an
                    // exception thrown earlier in the try skips this call.
                    deleteIfExists(file);
                    if (intact) {
                        decodeString(encodedStrings[71], encodedStrings[168], 103);
                        decodeString(encodedStrings[46], encodedStrings[121], encodedStrings[121] | 0x70);
                    } else {
                        decodeString(encodedStrings[71], encodedStrings[168], 103);
                        decodeString(encodedStrings[46], encodedStrings[49], encodedStrings[49] | 0xf4);
                        list.add(ThreatInfo.fromJson(decodeString(encodedStrings[71], encodedStrings[168], 103)));
                    }
                } catch (Exception e) {
                    // Any exception, such as a failed package lookup or a short path split, ends
                    // the check with an empty list.
                    decodeString(encodedStrings[71], encodedStrings[168], 103);
                    decodeString(encodedStrings[71], encodedStrings[168], 103);
                }
            }
            decodeString(encodedStrings[0], -encodedStrings[127], 163);
            return list;
        }

        /**
         * A missing file is not an error: the method then does nothing, so it can be called before
         * and after the native step alike.
         */
        public static void deleteIfExists(File file) {
            if (file.exists()) {
                decodeString(encodedStrings[71], encodedStrings[168], 103);
                decodeString(encodedStrings[168] - 1, encodedStrings[6], encodedStrings[292]);
                file.delete();
            }
        }

        // Decodes an obfuscated string from encodedStrings
        public static String decodeString(int beta, int length, int newLength) {
            // Produces 35 - length bytes. The first byte is beta + 46, and each next one is the
            // previous byte minus the table entry at the next index minus 2, reading upward from
            // newLength + 5. For instance, length 6 with newLength 103 yields 29 bytes from
            // indexes 108 to 135. The length must be at most 34: 35 makes an empty array that the
            // first store overruns, and larger values give a negative size.
            byte[] store = new byte[35 - length];
            int i3 = beta + 46;
            int i2 = newLength + 4;
            int i = 0;
            while (true) {
                  store[i] = (byte) i3;
                  if (i == store.length - 1) {
                      return new String(store, 0).intern();
                  }
                  i2++;
                  i++;
                  i3 = (i3 - encodedStrings[i2]) - 2;
              }
        }
    }
