/*
 * Installed as a thread's uncaught-exception handler. When a thread dies, it builds an error
 * report from the throwable with ErrorReport.buildErrorReport. It then passes the report text and
 * the application context from VGuardManager to VTrackWebService.saveStacktrace. The text it needs
 * is rebuilt at run time by decodeString from the static byte table and interned.
 */
package com.caldefen.android;

import com.caldefen.android.internal.vguard.webservice.VTrackWebService;

public final class CrashReporter4 implements Thread.UncaughtExceptionHandler {

    public VGuardManager manager;

    /**
     * Feeds decodeString arguments. For example, 212 >>> 2 is 53, so calls passing mask >>> 2 as
     * indexSeed start reading the table at 57 - 53 = 4.
     */
    public static int mask = 212;

    public static final byte[] encodedStrings = {105, 116, 67, 27, -20, 41, -25, 12, -19, -28, 15, 8, -18, 1, -7, 8, -5, -5, -5, -5,
            -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5,
            -5, -5, -5, 15, 5, -18, -9, -2, -47, -31, -20, -44, 77, -18, 6, -6, -2, -3, -76, -5, -5, -5, -5, -5, -5, -5,
            -5, 8, -31, 30, 25, 15, -7, -19, -74, 8, -5, -5, -5, -5, -5, -5, -5, -5};

    public CrashReporter4(VGuardManager manager) {
        this.manager = manager;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable e) {
        decodeString(encodedStrings[5], 22, mask >>> 2).intern();

        decodeString(encodedStrings[5], encodedStrings[13] - 1, encodedStrings[13] - 1).intern();

        decodeString(encodedStrings[5], 22, mask >>> 2).intern();

        new StringBuilder().append(decodeString(39, encodedStrings[3], -encodedStrings[14]).intern()).append(thread.getName());

        // The report is built from the throwable alone; the dying thread is only used for its name
        // on the line above.
        new VTrackWebService().saveStacktrace(ErrorReport.buildErrorReport(e).toString(), VGuardManager.getContext());

        decodeString(encodedStrings[5], 22, mask >>> 2).intern();

        decodeString(encodedStrings[13] - 1, encodedStrings[13] - 1, encodedStrings[5]).intern();
    }

    // Decodes an obfuscated string from encodedStrings.
    public static String decodeString(int valueSeed, int codeIndex, int indexSeed) {
        // Each char is a running sum. The first is 45 + valueSeed, and each later one adds the
        // table byte at the cursor plus 5. The cursor starts at 57 - indexSeed and the output
        // length is 35 - codeIndex, so a codeIndex of 22 gives 13 chars. A codeIndex above 35
        // makes the array size negative and throws.
        int current = 45 + valueSeed;
        int codeIndexCopy = 57 - indexSeed;
        int loopCount = 35 - codeIndex;
        byte[] decodedArray = new byte[loopCount];
        int index2 = 0;
        while (true) {
            decodedArray[index2++] = (byte)current;
            if (index2 == loopCount) {
                // The String(byte[], int hibyte) constructor with hibyte 0 turns each byte into
                // the char (b & 0xff), with no charset. Negative bytes therefore become chars 128
                // to 255.
                String decodedString = new String(decodedArray, 0);
                return decodedString;
            }
            current = current + encodedStrings[codeIndexCopy] + 5;
            ++codeIndexCopy;
        }
    }
}
