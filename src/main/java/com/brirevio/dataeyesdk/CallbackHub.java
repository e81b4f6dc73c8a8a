package com.brirevio.dataeyesdk;

import android.os.Build;

/**
 * Holds the one DataEyeCallback of the application and hands the SDK's events to it.
 */
class CallbackHub {

    /**
     * volatile so a callback set on one thread is seen by the worker threads. Each dispatch reads
     * it once into a local, so a setCallback(null) between the check and the call cannot make the
     * call fail.
     */
    private static volatile DataEyeAPI.DataEyeCallback callback;

    /**
     * The SDK needs VpnService (API 14) for blocking and per-uid traffic counters.
     */
    static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * Only one callback is kept: a new one replaces the old, and null silences all events.
     */
    static void setCallback(DataEyeAPI.DataEyeCallback cb) {
        callback = cb;
    }

    /**
     * An app left the blocked list.
     */
    static void onUnblocked(int uid) {
        // The uid is not passed on; listeners only learn that the app list changed.
        onDataListUpdated(DataEyeAPI.LIST_TYPE_MASK_APP, DataEyeAPI.LIST_UPDATE_STATUS_OK);
    }

    static void onDataListUpdated(int listType, int status) {
        DataEyeAPI.DataEyeCallback cb = callback;
        if (cb != null) cb.OnDataListUpdated(listType, status);
    }

    static void onEvent(int what) {
        DataEyeAPI.DataEyeCallback cb = callback;
        if (cb != null) cb.OnEvent(what);
    }

    static void onServiceStarted() {
        DataEyeAPI.DataEyeCallback cb = callback;
        if (cb != null) cb.OnServiceStarted();
    }

    static void onServiceStopped() {
        DataEyeAPI.DataEyeCallback cb = callback;
        if (cb != null) cb.OnServiceStopped();
    }

    static void onServiceCanceled() {
        DataEyeAPI.DataEyeCallback cb = callback;
        if (cb != null) cb.OnServiceCanceled();
    }

    static void onError(Exception e) {
        DataEyeAPI.DataEyeCallback cb = callback;
        if (cb != null) cb.OnError(e);
    }
}
