/*
 * Writes Android debug log lines with tags prefixed by NOF_SDK, but only while the static
 * debugEnabled flag is set; the flag starts off.
 */
package com.quamera.nofsdk.util;

import android.util.Log;

import java.util.HashMap;

public class DebugLog {

    static public boolean debugEnabled = false;
    static private HashMap<String, Long> debugTimeLog = new HashMap<>();
    static private long resetTimeAndGetCurTime = System.currentTimeMillis();
    static public void debugLog(String tag, String message) {
        if (debugEnabled) {
            String debugTag = "NOF_SDK " + tag;
            Log.d(debugTag, message);
        }
    }
}
