package com.brirevio.dataeyesdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Whether the upsell notification is on and how often it may come (ms).
 */
class UpsellPrefs {

    private static SharedPreferences prefs() {
        return ModuleRegistry.context().getSharedPreferences("dataeye_upsell", Context.MODE_PRIVATE);
    }

    /**
     * Both values are written together in one edit.
     */
    static void setNotification(boolean on, long interval) {
        prefs().edit().putBoolean("on", on).putLong("interval", interval).apply();
    }

    /**
     * Off by default. The interval defaults to 0, and a last-shown time of 0 means never shown.
     */
    static boolean isNotificationEnabled() {
        return prefs().getBoolean("on", false);
    }

    static long getNotificationInterval() {
        return prefs().getLong("interval", 0);
    }

    static long getLastShown() {
        return prefs().getLong("last", 0);
    }

    static void setLastShown(long time) {
        prefs().edit().putLong("last", time).apply();
    }
}
