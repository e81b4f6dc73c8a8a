package com.brirevio.vpn;

import android.content.Context;

import com.brirevio.dataeyesdk.DataEyeAPI;
import com.brirevio.dataeyesdk.DataEyeService;

/**
 * Brings the SDK up outside the app's own start (after boot): its singleton, then its monitor.
 */
public class SdkInitializer {

    /**
     * volatile, so a flag set by init on one thread is seen by start on another.
     */
    private static volatile boolean initialized;

    public static void init() {
        initialized = true;
    }

    public static void start(Context context) {
        // Does nothing until init has run. The singleton is created before the monitor that uses
        // it.
        if (!initialized) return;
        DataEyeAPI.getInstance(context, null, null);
        DataEyeService.startService(context);
    }
}
