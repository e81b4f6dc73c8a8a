/*
 * A Runnable that opens a private SharedPreferences file whose name is decoded at run time and
 * hands it to VGuardManager.setPreferences. It then installs a new SharedConfig for the same
 * context and finally calls callback.signalReady. Because the signal comes last, anything waiting
 * on it finds both the preferences and the config already set.
 */
package com.caldefen.android;

import android.content.Context;

public final class PreferencesInitTask implements Runnable {

    public Context context;

    public SerialWorker callback;

    public static final byte[] encodedStrings = {5, -8, 89, 96, -10, -5, 21, -74, 52, 14, -9, 15, -2, -5, -4, -53, 73, -14, 15, -19,
            18, -13, -53, 52, 16, 1, -43, 38, -4, -30, 52, -14, 12, -44, 44, -16, 3, 3, 2, 16, -8, 1, 14};

    public PreferencesInitTask(Context context, SerialWorker callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void run() {
        String preferenceName = decodeString(encodedStrings[25] - 1, -encodedStrings[25], -encodedStrings[25]).intern();

        // MODE_PRIVATE keeps the file readable only by the calling app.
        VGuardManager.setPreferences(context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE));

        VGuardManager.setSharedConfig(new SharedConfig(context));

        callback.signalReady();
    }

    // Decodes an obfuscated string from encodedStrings.
    private static String decodeString(int lengthSeed, int codeIndex, int indexSeed) {
        // loopCount holds the running char value, not a count. It starts at (codeIndex + 1) * 2 +
        // 118, and each step adds the table byte minus 1. The cast to byte wraps values above 127.
        // The output length is lengthSeed * 2 + 40, and the cursor starts at indexSeed + 5.
        int length = lengthSeed * 2 + 40;
        int codeIndexCopy = indexSeed + 5;
        int loopCount = (codeIndex + 1) * 2 + 118;
        byte[] decodedArray = new byte[length];
        int index2 = 0;
        while (true) {
            byte current = (byte)loopCount;
            decodedArray[index2++] = current;
            if (index2 == length) {
                return new String(decodedArray, 0);
            }
            loopCount = loopCount + encodedStrings[codeIndexCopy] - 1;
            ++codeIndexCopy;
        }
    }
}
