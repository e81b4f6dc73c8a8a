/*
 * Handles the asset-copy result for one named file. On error it only runs decodes and returns. On
 * success it loads fileName through the manager's web client and marks the manager initialized if
 * the load does not throw. Any exception message is logged through AppConfig.databaseHandler. It
 * then starts an Intent with one string extra via VGuardManager.startIntentFor, whether or not the
 * load succeeded.
 */
package com.caldefen.android;

import android.content.Intent;

public final class StorageCallback implements ResponseListener {

    public VGuardManager manager;

    /**
     * The name passed to the web client's load call; it is set once in the constructor.
     */
    public String fileName;

    /**
     * mask + 2 is 81, so calls passing it as indexOffset start the cursor at 131 - 81 = 50.
     */
    public static int mask = 79;

    public static final byte[] encodedStrings = {79, -109, -12, -23, 22, -2, 7, -13, 19, 1, -3, -13, -69, 82, -13, 14, -3, -1, -1, 5,
            -14, -69, 83, -18, 21, -17, -1, -56, -12, 82, -13, 7, 3, -14, 3, -68, 65, 13, -10, -68, 83, 1, -19, 17, 2,
            -84, 83, -16, -2, 13, -15, 46, -20, 17, -14, -23, 20, 13, -13, 6, -2, 13, -11, -6, 20, -75, 51, 13, -10, 14,
            -3, -6, -5, -54, 72, -15, 14, -20, 17, -14, -54, 37, -10, -2, 7, -13, 19, 1, -3, -13, -11, -6, 20, -75, 51,
            13, -10, 14, -3, -6, -5, -54, 72, -15, 14, -20, 17, -14, -54, 37, -10, -2, 7, -13, 19, 1, -3, -13, 26, -13,
            -13, 14, 2, -9, 8, 76, 3, -14, 3, 1, -1, 19, 7, 3, -14, 3, -68, 47, 5, -19, -33, 83, -10, -2, 7, -13, 19, 1,
            -3, -13, -69, 70, -5, 8, 3, -7, -1, -68, 67, -2, 20, -2, -14, -1, -42, -26};

    public StorageCallback(VGuardManager manager, String fileName) {
        this.manager = manager;
        this.fileName = fileName;
    }

    @Override
    public final void handleResponse(AssetCopyResult data) {
        if (data.error != null) {
            decodeString(encodedStrings[59], 32, mask + 2);

            decodeString(encodedStrings[59], 32, mask + 2);

            return;
        } else {
            decodeString(encodedStrings[59], 32, mask + 2);
            // The first file is read without a check, so an empty files list throws
            // IndexOutOfBoundsException before load is reached.
            new StringBuilder().append(((AssetFile) data.files.get(0)).path).append(decodeString(encodedStrings[9] - 1, encodedStrings[9] - 1 | 0x56, encodedStrings[59]));

            decodeString(encodedStrings[59], 32, mask + 2);
            decodeString(40, 35, 127);
            try {
                // markInitialized follows load inside the try. A throwing load therefore leaves
                // the manager unmarked and goes to the log instead.
                VGuardManager.getWebClient(manager).load(fileName, manager);

                VGuardManager.markInitialized(manager, true);
            } catch (Exception e) {
                // Catching Exception covers both checked and runtime failures from load and
                // markInitialized. A null message is appended as the text "null".
                AppConfig.databaseHandler.addLog(VGuardManager.getAppId(),
                        decodeString(29, encodedStrings[81] - 1, encodedStrings[9] - 1) + e.getMessage(), true);

            }
            // Reached after both a successful and a failed load, so the intent is started either
            // way.
            Intent intent = new Intent(decodeString(encodedStrings[4], encodedStrings[9] - 1, - encodedStrings[12]));

            // The extra value uses the same arguments as the decode above the try: length 47, with
            // the cursor starting at 4. Interning makes both calls return one instance.
            intent.putExtra(decodeString(29, encodedStrings[9] - 1, encodedStrings[9] - 1 | 0x29), decodeString(40, 35, 127));
            VGuardManager.startIntentFor(manager, intent);
        }
    }

    // Decodes an obfuscated string from encodedStrings.
    public static String decodeString(int lengthOffset, int codeIndex, int indexOffset) {
        // The length is 7 + lengthOffset, the cursor starts at 131 - indexOffset, and the first
        // char is 118 - codeIndex. loopCount is lowered to the last index, so the loop stops right
        // after writing the final char without reading another table byte.
        int loopCount = 7 + lengthOffset;
        int index2 = 0;
        int codeIndex1 = 131 - indexOffset;
        int startLength = 118 - codeIndex;
        byte[] decodedArray = new byte[loopCount];
        --loopCount;
        while (true) {
            decodedArray[index2] = (byte)startLength;
            if (index2 == loopCount) break;
            ++index2;
            startLength += encodedStrings[codeIndex1];
            ++codeIndex1;
        }
        return (new String(decodedArray, 0)).intern();
    }
}
