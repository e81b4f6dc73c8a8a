/*
 * Handles the result of an asset copy. On error it logs a message plus the error's text through
 * AppConfig.databaseHandler and clears the manager's pending task, then returns. On success it
 * logs and calls VGuardManager.markStopped(manager, true). The two paths never both run, and all
 * log text comes from decodeString.
 */
package com.caldefen.android;

public final class InitCallback implements ResponseListener {

    public VGuardManager manager;

    public static final byte[] encodedStrings = {3, -27, 26, 126, 30, 3, 0, -85, 85, -74, 65, 3, -58, -27, 82, -19, 20, -18, -70, 84,
            -6, -13, -4, 18, -16, -2, -69, 79, 1, -4, -10, 2, 2, -8, -70, 83, -6, -80, 72, 4, 5, -16, 12, -5, -14, 10,
            -77, 82, 0, -6, 2, -18, 5, -3, -70, 69, -6, 7, 2, -8, -2, -43, -16, 45, -21, 16, -15, -24, 19, 12, -14, 5,
            -3, 12, 75, 2, -15, 2, 0, -2, 30, 3, 0, -85, 85, -74, 65, 3, -58, -27, 46, 4, -20, -34, 79, 1, -4, -10, 2,
            2, -8, -70, 71, -8, 17, -84, 82, -19, 20, -18, -2, -69, 78, -2, -79, 72, 4, 5, -16, 12, -5, -14, 10, -77,
            82, 0, -6, 2, -18, 5, -3};


    public InitCallback(VGuardManager manager) {
        this.manager = manager;
    }

    @Override
    public final void handleResponse(AssetCopyResult data) {
        // A non-null error takes precedence, and the file list is not looked at on that path.
        if (data.error != null) {
            AppConfig.databaseHandler.addLog(VGuardManager.getAppId(), decodeString(encodedStrings[28], encodedStrings[6], encodedStrings[6] | 0x34).intern() +
                    data.error.getMessage(), true);

            // Clearing the pending task happens after the log write, and nothing runs after it on
            // the error path.
            VGuardManager.clearPendingTask(manager, null);
            return;
        }

        decodeString(encodedStrings[6], encodedStrings[6] | 0x1d, -encodedStrings[20]).intern();

        // The success path needs at least one AssetFile in files, since element 0 is read without
        // a check. An empty list throws IndexOutOfBoundsException.
        new StringBuilder().append(((AssetFile) data.files.get(0)).path).append(decodeString(encodedStrings[45] - 1, 35, encodedStrings[6]).intern());

        AppConfig.databaseHandler.addLog(VGuardManager.getAppId(), decodeString(encodedStrings[28], 38, encodedStrings[63]).intern(), true);
        // The manager is marked stopped only after the success log entry has been written.
        VGuardManager.markStopped(manager, true);
    }

    // Decodes an obfuscated string from encodedStrings.
    public static String decodeString(int codeIndex, int key, int add) {
        // The length is add + 7, and the cursor starts at key * 2 + 4. For example, the key 38 on
        // the success log line starts reading at index 80. The first char is 86 - codeIndex * 6,
        // and each later one adds the table byte plus 1.
        int loopCount = add + 7;
        int codeIndexCopy = key*2 + 4;
        int startLength = 86 - codeIndex * 6;
        byte[] decodedArray = new byte[loopCount];
        int index2 = 0;
        while (true) {
            decodedArray[index2] = (byte)startLength;
            ++index2;
            if (index2 == loopCount) {
                return new String(decodedArray, 0);
            }
            startLength += encodedStrings[codeIndexCopy];
            ++codeIndexCopy;
            startLength += 1;
        }
    }
}
