/*
 * Receives the responses of the tracking web service through one callback per response kind:
 * application, firmware, profile, signature, stacktrace and threat report. Each callback writes
 * one log entry through AppConfig.databaseHandler under the current app id. Only
 * onThreatReportResponse adds the response data to its message; the other five ignore data. Each
 * message comes from decodeString, whose second argument is a table byte OR'd with a constant
 * specific to the callback, which selects where in encodedStrings reading starts.
 */
package com.caldefen.android;

import com.caldefen.android.internal.vguard.webservice.VTrackResponseHandler;
import com.caldefen.android.vguard.VGException;

public final class TrackResponseLogger implements VTrackResponseHandler {

    public VGuardManager manager;

    public static final byte[] encodedStrings = {108, 59, 105, -43, 30, 3, 0, -85, 85, -74, 65, 3, -58, -27, 76, -26, 19, 9, -14, -5,
            2, -28, 36, 5, -16, 6, -1, -27, 18, 13, -44, 24, 12, -11, 7, -8, 12, -83, 78, -2, -41, 34, 8, -6, 9, -23,
            16, -14, -20, 18, 13, -4, -2, -2, 4, -15, -44, 30, 3, 0, -85, 85, -74, 65, 3, -58, -27, 76, -26, 19, 9, -14,
            -5, 2, -28, 36, 5, -16, 6, -1, -27, 18, 13, -44, 24, 12, -11, 7, -8, 12, -83, 78, -2, -28, 21, -3, 6, -14,
            18, 0, -4, -14, -20, 18, 13, -4, -2, -2, 4, -15, -44, 30, 3, 0, -85, 85, -74, 65, 3, -58, -27, 76, -26, 19,
            9, -14, -5, 2, -28, 36, 5, -16, 6, -1, -27, 18, 13, -44, 24, 12, -11, 7, -8, 12, -83, 78, -2, -31, 33, -4,
            -10, 2, 2, -8, -20, 18, 13, -4, -2, -2, 4, -15, -44, 30, 3, 0, -85, 85, -74, 65, 3, -58, -27, 76, -26, 19,
            9, -14, -5, 2, -28, 36, 5, -16, 6, -1, -27, 18, 13, -44, 24, 12, -11, 7, -8, 12, -83, 78, -2, -28, 32, -20,
            1, 7, 8, -3, -18, 1, 1, -20, 18, 13, -4, -2, -2, 4, -15, -44, 30, 3, 0, -85, 85, -74, 65, 3, -58, -27, 76,
            -26, 19, 9, -14, -5, 2, -28, 36, 5, -16, 6, -1, -27, 18, 13, -44, 24, 12, -11, 7, -8, 12, -83, 78, -2, -46,
            46, -1, -5, -4, -7, -3, 18, -12, 5, -2, -29, 18, 13, -4, -2, -2, 4, -15, -44, 30, 3, 0, -85, 85, -74, 65, 3,
            -58, -27, 76, -26, 19, 9, -14, -5, 2, -28, 36, 5, -16, 6, -1, -27, 18, 13, -44, 24, 12, -11, 7, -8, 12, -83,
            78, -2, -27, 19, 9, -14, -5, 18, -35, 18, 10, -2, 2, 1, -35, 18, 13, -4, -2, -2, 4, -15, -44};

    public TrackResponseLogger(VGuardManager manager) {
            this.manager = manager;
    }

    @Override
    public final void onApplicationResponse(String data) {
        // The OR constant 0x38 feeds the cursor, which decodeString computes as 274 - code. A
        // larger constant therefore starts reading earlier in the table.
        AppConfig.databaseHandler.addLog(VGuardManager.getAppId(),
                decodeString(encodedStrings[6], encodedStrings[6] | 0x38, encodedStrings[202]), true);
    }

    @Override
    public final void onFirmwareResponse(String data) {
        // 0x10e (270) is the largest constant used here, so this message's cursor starts nearest
        // the front of the table.
        AppConfig.databaseHandler.addLog(VGuardManager.getAppId(),
                decodeString(encodedStrings[6], encodedStrings[6] | 0x10e, encodedStrings[54]), true);
    }

    @Override
    public final void onProfileResponse(String data) {
        // The constant 0xa3 sets where this message's cursor starts; the third argument, a table
        // byte, sets its length as 58 minus that byte.
        AppConfig.databaseHandler.addLog(VGuardManager.getAppId(),
                decodeString(encodedStrings[6], encodedStrings[6] | 0xa3, encodedStrings[23]), true);
    }

    @Override
    public final void onSignatureResponse(String data) throws VGException {
        // The only action is the log write, and data is not used.
        AppConfig.databaseHandler.addLog(VGuardManager.getAppId(),
                decodeString(encodedStrings[6], encodedStrings[6] | 0xd9, encodedStrings[5]), true);
    }

    @Override
    public final void onStacktraceResponse(String data) {
        // As in the other callbacks, the constant 0x6f is OR'd into the cursor argument and data
        // is ignored.
        AppConfig.databaseHandler.addLog(VGuardManager.getAppId(),
                decodeString(encodedStrings[6], encodedStrings[6] | 0x6f, encodedStrings[20]), true);
    }

    @Override
    public final void onThreatReportResponse(String data) {
        // This callback passes the same table byte for all three arguments and appends data raw,
        // so a null data is logged as "null".
        AppConfig.databaseHandler.addLog(VGuardManager.getAppId(),
                decodeString(encodedStrings[6], encodedStrings[6], encodedStrings[6]) + data, true);
    }

    // Decodes an obfuscated string from encodedStrings.
    public static String decodeString(int codeIdx, int code, int lengthOffset) {
        // The first char is 80 - codeIdx * 3, and each later one adds the table byte plus 1. The
        // cursor starts at 274 - code and the length is 58 - lengthOffset. A length of 0 fails on
        // the first write and a negative one fails on allocation.
        int val = 80 - codeIdx * 3;
        int codeIndex = 274 - code;
        int len = 58 - lengthOffset;
        byte[] data = new byte[len];
        // i starts at -1 and is pre-incremented, so the first write goes to index 0. The loop
        // stops at limit, len - 1, so the table is read len - 1 times.
        int i = -1;
        int limit = len - 1;
        do {
            data[++i] = (byte) val;
            if (i >= limit) {
                break;
            }
            val += encodedStrings[codeIndex];
            codeIndex++;
            val += 1;
        } while (true);
        String decoded = new String(data, 0);
        return decoded.intern();
    }
}
