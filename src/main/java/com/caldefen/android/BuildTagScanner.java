/*
 * Reports at most one threat: when Build.TAGS contains a decoded marker, a ThreatInfo is parsed
 * from a decoded JSON string.
 */
package com.caldefen.android;

import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public final class BuildTagScanner implements ThreatChecker {
    public static int key = 182;
    public static final byte[] DATA = {76, 81, -121, -81, -26, -16, 51, 30, 1, 6, -14, 0, -20, 5, -16, 52, -11, 4, -7, -67,
            68, 6, -2, -1, 9, -74, 69, 18, -2, -16, 20, -10, 7, 0, -50, -26, -14, 15, 2, -70, 63, -5, 21, -5, 30, 1, 6,
            -14, 0, -20, 5, -16, 52, -11, 4, -7, -32, 38, -2, -1, 9, -15, -1, 14, -77, 77, -6, 18, -16, 8, -75, 18, 10,
            -25, 51, 30, 1, 6, -14, 0, -20, 5, -16, 52, -11, 4, -7, -32, 38, -2, -1, 9};

    @Override
    public final List check() {
        AppConfig.databaseHandler.log(AppConfig.logTag, decode(DATA[8], DATA[8] | 0x16, DATA[11]).intern(), true);
        ArrayList threats = new ArrayList();
        boolean hasDebugTags = false;
        // The null guard keeps contains from throwing; contains is a substring test, so the marker
        // may appear anywhere in the tags.
        if (Build.TAGS != null && Build.TAGS.contains(decode(DATA[11], DATA[11], -DATA[73]).intern())) {
            hasDebugTags = true;
        }
        if (hasDebugTags) {
            threats.add(ThreatInfo.fromJson(decode(key & 0x6b, DATA[24], DATA[27] - 1).intern()));
        }
        decode(40, 24, 57).intern();
        return threats;
    }

    // Rebuilds an obfuscated string from the deltas stored in DATA
    public static String decode(int first, int length, int index) {
        // Byte 0 is 116 - first, and each later byte is the previous one plus data[pos] - 1, with
        // pos starting at 61 - index. The string has length + 9 bytes, so length 0 already gives
        // nine.
        byte[] data = DATA;
        int value = 116 - first;
        int pos = 61 - index;
        int size = length + 9;
        byte[] bytes = new byte[size];
        int last = size - 1;
        int out = -1;
        while (true) {
            out++;
            bytes[out] = (byte) value;
            if (out == last) {
                return new String(bytes, 0);
            }
            int next = value + data[pos];
            pos++;
            value = next - 1;
        }
    }
}
