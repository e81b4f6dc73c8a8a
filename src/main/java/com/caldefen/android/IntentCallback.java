/*
 * Handles an asset-copy result. On error it builds an Intent whose action, extra name and extra
 * value all come from decodeString, and hands it to VGuardManager.startIntentFor. On success it
 * only reads the path of the first copied file. The static mask is combined with literal bit masks
 * to form decode arguments.
 */
package com.caldefen.android;

import android.content.Intent;

public final class IntentCallback implements ResponseListener {

    public VGuardManager manager;
    /**
     * Used only through bit masks. For example, 187 & 0x54 is 16 and 187 & 0x5d is 25.
     */
    public static int mask = 187;

    public static final byte[] encodedStrings = {58, -55, -48, 19, 3, 9, -5, 10, -22, 17, -13, -69, 76, 3, -14, 3, 1, -1, -11, -6,
            20, -75, 51, 13, -10, 14, -3, -6, -5, -54, 72, -15, 14, -20, 17, -14, -54, 63, -8, 14, 0, -18, 6, -2, -15,
            46, -20, 17, -14, -23, 20, 13, -13, 6, -2, 13, -11, -6, 20, -75, 51, 13, -10, 14, -3, -6, -5, -54, 72, -15,
            14, -20, 17, -14, -54, 69, 1, -19, 19, 1, -2, 76, 3, -14, 3, 1, -1};


    public IntentCallback(VGuardManager manager) {
        this.manager = manager;
    }

    @Override
    public final void handleResponse(AssetCopyResult data) {
        if (data.error != null) {
            decodeString(37, encodedStrings[42], mask & 0x54);

            decodeString(37, encodedStrings[42], mask & 0x54);

            // mask & 0x5d is 25, so the decode for the action starts its cursor at 81 - 25 = 56.
            Intent intent = new Intent(decodeString(mask & 0x5d, encodedStrings[3], encodedStrings[40]));

            intent.putExtra(decodeString(encodedStrings[37], encodedStrings[20], encodedStrings[40]), decodeString(encodedStrings[12] + 1, -encodedStrings[38], -encodedStrings[38]));
            // The intent is started only on the error path; the success path starts none.
            VGuardManager.startIntentFor(manager, intent);
            return;
        }
        decodeString(37, encodedStrings[42], mask & 0x54);

        // Element 0 is read without a check, so an empty files list throws
        // IndexOutOfBoundsException here.
        new StringBuilder().append(((AssetFile) data.files.get(0)).path).append(decodeString(encodedStrings[40], encodedStrings[40], encodedStrings[40] | 0x2b));
    }

    // Decodes an obfuscated string from encodedStrings.
    public static String decodeString(int codeIndex, int key, int add) {
        // The length is key + 7, and the cursor starts at 81 - codeIndex, so a codeIndex of 37
        // starts at index 44. The first char is 118 - add * 2, and each later char adds the next
        // table byte. Interning makes equal results share one instance.
        int loopCount = key + 7;
        int codeIndex1 = 0;
        int codeIndexCopy = 81 - codeIndex;
        int startLength = 118 - add * 2;
        byte[] decodedArray = new byte[loopCount];
        while (true) {
            decodedArray[codeIndex1] = (byte)startLength;
            ++codeIndex1;
            if (codeIndex1 == loopCount) break;
            startLength += encodedStrings[codeIndexCopy];
            ++codeIndexCopy;
        }
        return (new String(decodedArray, 0)).intern();
    }

}
