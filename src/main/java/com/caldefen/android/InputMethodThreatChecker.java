/*
 * Detects whether a particular input method is enabled on the device and reports it as a threat.
 * check decodes an identifier fragment from the byte table, and hasEnabledInputMethod asks the
 * system InputMethodManager for the enabled input methods and substring-matches their ids. On a
 * match, check returns a ThreatInfo built from another decoded string. All text comes from
 * decodeString reading the shared static table.
 */
package com.caldefen.android;

import android.content.Context;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.List;

public final class InputMethodThreatChecker implements ThreatChecker {

    // Encoded string table read by decodeString
    public static final byte[] encodedBytes = new byte[]{
            'K', -101, ')', -109, 8, 5, 8, 2, -18, 17, -5, 18, -9, '\n', -8, 31, -6, 17, -38,
            29, 23, -20, 16, -11, 20, -11, -17, '%', 0, -41, '(', 0, 1, 11, 31, -6, 17, -38, 29, 23, -20,
            16, -11, 20, -11, -17, 5, 0
    };

    public final Context context;

    public InputMethodThreatChecker(final Context context){
        this.context = context;
    }

    @Override
    public final List check() {
        List threats = new ArrayList();
        // The list comes back empty, never null, when no enabled input method matches.
        if (hasEnabledInputMethod(decodeString(encodedBytes[28], encodedBytes[28] + 3,
                encodedBytes[19]).intern())) {
            threats.add(ThreatInfo.fromJson(decodeString(encodedBytes[28], encodedBytes[4], encodedBytes[13]).intern()));
        }
        return threats;
    }

    private boolean hasEnabledInputMethod(String imeName) {
        InputMethodManager inputMethodManager = (InputMethodManager)context.getSystemService(decodeString(encodedBytes[32], encodedBytes[28], -encodedBytes[32]).intern());
        final List enabledInputMethodList = inputMethodManager.getEnabledInputMethodList();
        int size = enabledInputMethodList.size();
        for (int i = 0; i < size; i++) {
            InputMethodInfo inputMethodInfo = (InputMethodInfo)enabledInputMethodList.get(i);
            // This is a substring match, so any id that contains the fragment counts, not just an
            // exact id.
            if (inputMethodInfo.getId().contains(imeName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds j + 12 chars: the first is i * 22 + 83, and each next one adds encodedBytes[index] -
     * 3, reading from k + 5 upward; for example j = 0 yields 12 chars using 11 table entries. The
     * hibyte-0 String constructor maps each byte to one char in 0–255.
     */
    public static String decodeString(int i, int j, int k) {
        int index = k + 4;
        int value = i * 22 + 83;
        int length = j + 12;
        byte[] decoded = new byte[length];
        int lastPos = length - 1;
        int pos = 0;
        while (true) {
            index++;
            decoded[pos] = (byte) value;
            if (pos == lastPos) {
                return new String(decoded, 0);
            }
            pos++;
            value = value + encodedBytes[index] - 3;
        }
    }
}
