/*
 * Runs a threat check whose work is done by the native method validateFunctionPointer. check
 * records a flag through AppConfig.databaseHandler under a key rebuilt by decode, calls into
 * native code, and returns results. Java code here never adds to results, so every call returns
 * the same list object with whatever entries it holds.
 */
package com.caldefen.android.internal.vguard.engine.checks;

import com.caldefen.android.AppConfig;
import com.caldefen.android.ThreatChecker;

import java.util.ArrayList;
import java.util.List;

public final class FuncPtrCheck implements ThreatChecker {

    public final ArrayList<Object> results = new ArrayList<>();

    @Override
    public final List check() {
        AppConfig.databaseHandler.store(AppConfig.logTag, decode(encodedBytes[26], encodedBytes[5], -encodedBytes[5]).intern(), true);
        // Pass to native
        validateFunctionPointer();

        decode(encodedBytes[5], encodedBytes[26], -encodedBytes[54]).intern();

        return results;
    }

    // Function pointer validation is done in native code
    public final native void validateFunctionPointer();

    public static final byte[] encodedBytes = {
            108, 59, 105, -43, -13, 1, 16, -75,
            79, -4, 20, -14, 10, -73, 22, 10,
            -23, 41, 50, -4, -8, -16, 39, 1,
            -44, 40, 0, 1, 11, -22, -16, 41,
            50, -4, -8, -16, 39, 1, -79, 70,
            8, 0, 1, 11, -72, 71, 20, 0,
            -14, 22, -8, 9, 2, -48, -24
    };

    // Rebuilds an obfuscated string from encodedBytes
    public static String decode(int mul, int lessSize, int skipDec) {
        // Length is 27 minus lessSize, so a lessSize of 5 gives 22 bytes. The first byte is
        // 115-mul*39, and each next byte adds the table entry at the next index minus 3, starting
        // four entries past skipDec.
        byte[] chars = new byte[27 - lessSize];
        int index = skipDec + 4;
        int value = 115 - mul * 39;
        for (int i = 0; ; ++i) {
            chars[i] = (byte) value;

            if (i == chars.length - 1) {
                break;
            }
            ++index;
            value = value + encodedBytes[index] - 3;
        }
        return new String(chars, 0);
    }
}
