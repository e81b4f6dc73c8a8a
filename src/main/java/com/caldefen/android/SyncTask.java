/*
 * A listener for one sync run that carries the host, token and two item lists it was created with.
 * onResult logs, then forwards the threat flags with those values to VGuardManager.reportStatus.
 * onSuccess gets the manager's UserSession, logs, and passes the session to notifyCallback with
 * true. onComplete logs and stores one decoded key and value in SecurePreferences. It then turns
 * the device info into text in two steps and reports it with reportMessage. Every log entry goes
 * to AppConfig.databaseHandler under the current app id.
 */
package com.caldefen.android;

import com.caldefen.android.internal.vguard.secure.preference.SecurePreferences;

import java.util.List;

public final class SyncTask implements SyncListener {

    public VGuardManager manager;

    public String host;
    public String token;
    /**
     * The constructor stores the list references it is given. Changes the creator makes to these
     * lists before onResult are seen by reportStatus.
     */
    public List pendingItems;
    public List failedItems;

    /**
     * Used as 139 & 0x3e, which is 10, so that decode starts its cursor at 10 * 5 + 4 = 54.
     */
    public static int mask = 139;

    public static final byte[] encodedStrings = {83, -84, 52, -26, 11, -3, -64, 71, -74, 61, -7, 19, -76, 71, -74, 57, 13, -21, 16,
            -15, -55, 68, -15, 8, -11, -6, 4, 0, 16, -14, -7, 1, -7, 9, 4, -9, 8, -17, 19, 1, -19, -1, 1, 13, -1, -21,
            16, 1, -14, 0, -8, 20, -20, 5, 5, -12, -12, 4, 9, -4, -2, -6, 9, -15, -70, 47, 30, 3, 0, -85, 85, -74, 65,
            3, -58, -27, 79, -2, 3, 0, -49, 28, 18, -20, -15, 37, -12, -12, -33, 36, -4, -3, 7, -21, -5, -52, 78, -2,
            -29, 18, 11, 3, -17, 13, 0, -49, 32, 16, -14, -7, 1, -29, 36, -9, 8, -29, 37, -12, -12, 5, -12, -12, 4, 9,
            -4, -2, -6, 9, -15, -70, 47, 30, 3, 0, -85, 85, -74, 65, 3, -58, -27, 79, -2, 3, 0, -49, 28, 18, -20, -15,
            37, -12, -12, -33, 36, -4, -3, 7, -21, -5, -52, 78, -2, -29, 18, 11, 3, -17, 13, 0, -33, 19, 9, -14, -5, 18,
            -44, 36, -9, 8, -29, 37, -12, -12, 5, -12, -12, 4, 9, -4, -2, -6, 9, -15, -70, 47, 30, 3, 0, -85, 85, -74,
            65, 3, -58, -27, 79, -2, 3, 0, -49, 28, 18, -20, -15, 37, -12, -12, -33, 36, -4, -3, 7, -21, -5, -52, 78,
            -2, -29, 18, 11, 3, -17, 13, 0, -52, 46, -1, -40, 36, -9, 8, -29, 37, -12, -12};

    public SyncTask(VGuardManager manager, String host, String token, List pendingItems, List failedItems) {
        this.manager = manager;

        this.host = host;
        this.token = token;
        this.pendingItems = pendingItems;
        this.failedItems = failedItems;
    }

    @Override
    public final void onResult(int threatFlags) {
        AppConfig.databaseHandler.addLog(VGuardManager.getAppId(),
                decodeString(encodedStrings[27], encodedStrings[27], encodedStrings[27] | 0x17), true);
        // threatFlags is forwarded unchanged, together with the stored host, token and lists.
        VGuardManager.reportStatus(manager, host, token, threatFlags, pendingItems, failedItems);
    }

    @Override
    public final void onSuccess() {
        UserSession session = VGuardManager.getAppInfo(manager);

        AppConfig.databaseHandler.addLog(VGuardManager.getAppId(),  decodeString(encodedStrings[27], encodedStrings[67], encodedStrings[89]), true);

        // The session is fetched before the log write and passed on with true.
        VGuardManager.notifyCallback(manager, true, session);
    }

    @Override
    public final void onComplete() {
        AppConfig.databaseHandler.addLog(VGuardManager.getAppId(), decodeString(encodedStrings[27], encodedStrings[27], encodedStrings[27] | 0xa), true);

        // The preference is written before the text steps below, so it is stored even if one of
        // them throws.
        SecurePreferences.getInstance(AppConfig.getContext()).put(
                decodeString(encodedStrings[23], -encodedStrings[19], encodedStrings[27]), decodeString(-encodedStrings[88], encodedStrings[72], mask & 0x3e));

        DeviceInfo2 info = VGuardManager.getDeviceInfo(manager);

        String content = VGuardManager.resolveText(manager, info);

        // The second step takes the output of resolveText together with the same DeviceInfo2, so
        // the two calls must stay in this order.
        String resolved = VGuardManager.resolveTextWithKey(manager, content, info);

        VGuardManager.reportMessage(manager, true, resolved);
    }

    // Decodes an obfuscated string from encodedStrings.
    public static String decodeString(int valueSeed, int codeIndex, int indexSeed) {
        // The first char is 115 - valueSeed * 2, and each later one adds the table byte plus 1.
        // The cursor starts at indexSeed * 5 + 4, so a change of one in indexSeed moves the start
        // by five entries. The length is 66 - codeIndex, and a codeIndex above 66 makes the array
        // size negative and throws.
        int startLength = 115 - valueSeed*2;
        int codeIndexCopy = indexSeed*5 + 4;
        int loopCount = 66 - codeIndex;
        byte[] decodedArray = new byte[loopCount];
        int index2 = 0;
        while (true) {
            byte current = (byte)startLength;
            decodedArray[index2++] = current;
            if (index2 == loopCount) {
                String decodedString = new String(decodedArray, 0);
                return decodedString.intern();
            }
            startLength += (encodedStrings[codeIndexCopy] + 1);
            ++codeIndexCopy;
        }
    }
}
