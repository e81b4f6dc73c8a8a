package com.brirevio.dataeyesdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's validity (its data was last synchronised with the server successfully) and the
 * server's clock, learnt from the Date of the server's answers.
 */
class SdkState {

    private static SharedPreferences prefs() {
        return ModuleRegistry.context().getSharedPreferences("dataeye_state", Context.MODE_PRIVATE);
    }

    /**
     * The offset is 0 until a server time has been seen, so until then this is the device clock.
     */
    static long getNtpTime() {
        return System.currentTimeMillis() + prefs().getLong("clock_offset", 0);
    }

    static boolean isValid() {
        return prefs().getBoolean("valid", false);
    }

    static void setValid(boolean valid) {
        prefs().edit().putBoolean("valid", valid).apply();
    }

    /**
     * Non-positive times are ignored. Example: server 1,000,500 against device 1,000,000 stores
     * 500, and getNtpTime adds it.
     */
    static void setServerTime(long serverTime) {
        if (serverTime > 0) {
            prefs().edit().putLong("clock_offset", serverTime - System.currentTimeMillis()).apply();
        }
    }
}
