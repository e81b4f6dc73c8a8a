/*
 * Reports root-related threats found by a native scan for SUID/SGID files. check first stores a
 * true flag in the AppConfig cache under a decoded key. It then asks the injected
 * NativeThreatsChecker for such files and adds one ThreatInfo if any are returned. All strings
 * come from decodeString over the static step table.
 */
package com.caldefen.android;

import com.caldefen.android.internal.vguard.engine.NativeThreatsChecker;

import java.util.ArrayList;
import java.util.List;

public final class RootThreatChecker implements ThreatChecker {

    // Encoded string table read by decodeString
    public static final byte[] encodedBytes = new byte[]{
            'a', 'r', -80, '?', -15, -1, 14, -77, 77, -6, 18, -16, 8, -75, 20, 8, -25, '4', 3,
            -17, 38, -2, -1, 9, 3, -17, 38, -2, -1, 9, -24, -18, '4', 3, -52, 'D', 6, -2, -1, 9, -74, 'E',
            18, -2, -16, 20, -10, 7, 0, -50, -26
    };

    public final NativeThreatsChecker checker;

    public RootThreatChecker(final NativeThreatsChecker threatsChecker){
        checker = threatsChecker;
    }

    @Override
    public final List check() {
        int first = -encodedBytes[5];
        // This write happens before the scan, so the flag is set on every check call, whether or
        // not a threat is found.
        AppConfig.databaseHandler.putBoolean(AppConfig.cacheName, decodeString(first, first | 0x26, encodedBytes[6] - 1).intern(), true);
        List threats = new ArrayList();

        if (hasSuidSgidFiles()) {
            threats.add(ThreatInfo.fromJson(decodeString(-encodedBytes[4], encodedBytes[47], encodedBytes[18]).intern()));
        }

        // Decoded and interned, result unused
        byte last = encodedBytes[48];
        decodeString(last, last, last).intern();

        return threats;
    }

    private boolean hasSuidSgidFiles() {
        final String[] files = checker.findSuidSgidFiles();

        // A null or empty array from the native side means no threat.
        if (files == null || files.length <= 0) {
            return false;
        }

        for (String file : files) {
            decodeString(-encodedBytes[4], encodedBytes[47], encodedBytes[18]).intern();
        }

        return true;
    }

    /**
     * Builds 22 - i chars starting from j + 76; each next char adds encodedBytes[index] - 1,
     * reading from 30 - 2k upward, so i = 0 yields 22 chars over 21 table entries.
     */
    public static String decodeString(int i, int j, int k) {
        int index = 29 - k * 2;
        int length = 22 - i;
        int value = j + 76;
        byte[] decoded = new byte[length];
        int pos = 0;
        while (true) {
            int next = pos + 1;
            decoded[pos] = (byte) value;
            index++;
            if (next == length) {
                return new String(decoded, 0);
            }
            value = value + encodedBytes[index] - 1;
            pos = next;
        }
    }
}
