package com.brirevio.vpn;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own settings of the VPN side, typed by the caller.
 */
public class PrefsStore {

    private static SharedPreferences prefs;

    /**
     * Must run before get or put, which read the static prefs field. It keeps only the application
     * context.
     */
    public static synchronized void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("dataeye_vpn_store", Context.MODE_PRIVATE);
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(String key, T def, Class<T> type) {
        // An absent key returns def unchanged, even when def is null.
        if (!prefs.contains(key)) return def;
        if (type == Long.class) return (T) Long.valueOf(prefs.getLong(key, 0));
        if (type == Integer.class) return (T) Integer.valueOf(prefs.getInt(key, 0));
        if (type == Boolean.class) return (T) Boolean.valueOf(prefs.getBoolean(key, false));
        // A key stored under another type makes SharedPreferences throw ClassCastException.
        return type.cast(prefs.getString(key, null));
    }

    public static void put(String key, long value) {
        // commit writes to disk synchronously and blocks the caller until the write is done.
        prefs.edit().putLong(key, value).commit();
    }
}
