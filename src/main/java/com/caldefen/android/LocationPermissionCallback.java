package com.caldefen.android;

import android.location.Location;

import com.caldefen.android.support.permission.PermissionResponse;
import com.caldefen.android.support.permission.PermissionResultCallback;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Permission result handler for location. A grant with a live provider uses the last known fix
 * when it is at most two minutes old, and otherwise requests updates. Denial, a null response, a
 * disabled provider or an error all enqueue the same code-5 alert and mark the monitor inactive.
 */
public final class LocationPermissionCallback implements PermissionResultCallback {
    public GeofenceMonitor manager;
    public ResultCallback callback;
    public LocationPermissionCallback(GeofenceMonitor geofenceMonitor, ResultCallback resultCallback) {
        manager = geofenceMonitor;
        callback = resultCallback;
    }
    @Override
    public final void onResult(PermissionResponse permissionResponse) {
        if (permissionResponse != null) {
            if (permissionResponse.isGranted()) {
                // ready is set on every path before the final updateState call, so the state check
                // there can take it into account.
                EventLogger.getInstance().ready = true;
                // A disabled provider is handled the same way as a denied permission.
                if (!GeofenceMonitor.getLocationManager(manager).isProviderEnabled(decodeString(encodedData[10], 32, 125))) {
                    decodeString(63, encodedData[45], encodedData[117]);
                    decodeString(44, encodedData[117], -encodedData[51]);
                    LocationEvent alertInfo = new LocationEvent(GeofenceMonitor.getContext(manager), 5, AppConfig.deviceModel, AppConfig.nonce, AppConfig.cacheDirectory);
                    EventLogger.getInstance();
                    EventLogger.enqueue(alertInfo);
                    GeofenceMonitor.setActive(manager, false);
                } else {
                    Location lastKnownLocation = GeofenceMonitor.getLocationManager(manager).getLastKnownLocation(decodeString(64, 39, 39));
                    if (lastKnownLocation != null) {
                        // Both sides are epoch milliseconds; the calendar's time zone does not
                        // change getTimeInMillis. Example: a fix taken 150000 ms ago exceeds 2 *
                        // 60 * 1000 = 120000, so fresh updates are requested.
                        if (Calendar.getInstance(TimeZone.getTimeZone(decodeString(encodedData[10], encodedData[9], seed | 0x44))).getTimeInMillis() - lastKnownLocation.getTime() > 2 * 60 * 1000) {
                            GeofenceMonitor.startListening(manager, callback);
                        } else {
                            decodeString(63, encodedData[45], encodedData[117]);
                            decodeString(encodedData[40], encodedData[58], seed | 0x42);
                            // The mock check runs on the same fix before the area check decides
                            // the active state.
                            GeofenceMonitor.checkMockLocation(manager, lastKnownLocation, callback);
                            GeofenceMonitor.setActive(manager, GeofenceMonitor.checkLocation(manager, lastKnownLocation));
                        }
                    } else {
                        decodeString(63, encodedData[45], encodedData[117]);
                        decodeString(52, -encodedData[5], seed | 7);
                        GeofenceMonitor.startListening(manager, callback);
                    }
                }
            } else {
                EventLogger.getInstance().ready = true;
                LocationEvent alertInfo = new LocationEvent(GeofenceMonitor.getContext(manager), 5, AppConfig.deviceModel, AppConfig.nonce, AppConfig.cacheDirectory);
                EventLogger.getInstance();
                EventLogger.enqueue(alertInfo);
                GeofenceMonitor.setActive(manager, false);
                decodeString(56, encodedData[22], 123);
                decodeString(encodedData[37], encodedData[36], 273);
            }
        } else {
            // A null response is treated as a denial.
            EventLogger.getInstance().ready = true;
            LocationEvent alertInfo = new LocationEvent(GeofenceMonitor.getContext(manager), 5, AppConfig.deviceModel, AppConfig.nonce, AppConfig.cacheDirectory);
            EventLogger.getInstance();
            EventLogger.enqueue(alertInfo);
            GeofenceMonitor.setActive(manager, false);
            decodeString(56, encodedData[22], 123);
            decodeString(encodedData[37], encodedData[36], 273);
        }
        // Reached after every branch, so the logger is notified exactly once per result.
        EventLogger.getInstance().updateState(GeofenceMonitor.getContext(manager), decodeString(62, 32, encodedData[45]), true);
    }
    @Override
    public final void onError(String str) {
        EventLogger.getInstance().ready = true;
        LocationEvent alertInfo = new LocationEvent(GeofenceMonitor.getContext(manager), 5, AppConfig.deviceModel, AppConfig.nonce, AppConfig.cacheDirectory);
        EventLogger.getInstance();
        EventLogger.enqueue(alertInfo);
        GeofenceMonitor.setActive(manager, false);
        decodeString(56, encodedData[22], 123);
        new StringBuilder().append(decodeString(encodedData[45], encodedData[36], 109)).append(str);
        // The error path notifies the logger with the same key as onResult.
        EventLogger.getInstance().updateState(GeofenceMonitor.getContext(manager), decodeString(62, 32, encodedData[45]), true);
    }
    public static int seed = 136;
    public static final byte[] encodedData = {
            111, 58, -4, -113, 41, -26, -46, 20, -17, 14, 68, -67, -12, -6, 9, 8, 68, -78, -1, -5, 84, -82, 13, 2, -2,
            -4, -13, 17, 69, -82, 13, -12, -4, 16, -14, -1, 15, 1, 68, -80, 11, -13, 5, 4, -10, 0, 10, -6, 1, 66, 12,
            -33, -2, 0, -2, -14, 0, -12, 28, -12, 14, -17, -1, 14, -26, 19, -3, 12, 2, -19, 11, -6, 1, 1, 17, 2, -2,
            -5, 3, 69, -76, -3, 12, 2, -19, 11, -6, 1, 78, -73, -10, 83, -70, -12, 13, -14, 11, 72, -69, -9, -1, -6,
            14, -1, 60, 12, -65, -15, 0, 80, -73, -10, 83, -85, 2, 10, -5, 7, 71, -67, 2, -2, -5, 3, 69, -76, -3, 12,
            2, -19, 11, -6, 1, 77, -15, 0, 80, -72, 7, -18, 83, -78, -1, 79, -76, -3, 12, 2, -19, 11, -6, 1, -9, -3,
            -30, 3, -6, 19, -10, 7, -14, 11, -7, 0, -5, 11, -5, 7, 41, -26, -46, 20, -17, 14, 68, -67, -12, -6, 9, 8,
            68, -78, -1, -5, 84, -82, 13, 2, -2, -4, -13, 17, 69, -82, 13, -12, -4, 16, -14, -1, 15, 1, 68, -80, 11,
            -13, 5, 4, -10, 0, 10, -6, 1, 66, 12, -33, -2, 0, -2, -14, 0, -12, 28, -12, 14, -17, -1, 14, -26, 19, -3,
            12, 2, -19, 11, -6, 1, 34, 9, -15, -3, 8, -3, 7, -33, 79, -65, -21, 21, -8, -3, 11, -1, -10, 7, 69, -71,
            -9, -3, 83, -80, -2, 3, -7, 13, 5, -1, -13, -1, 82, -30, -10, 41, -31, -9, 11, -2, 2, -10, 16, -7, 1, -9,
            11, -2
    };
    // Builds an interned string from the encoded table, each byte derived from the previous one.
    public static String decodeString(int lengthSeed, int charSeed, int indexSeed) {
        // The first byte is charSeed + 71. Each later byte subtracts the table byte with no extra
        // offset.
        int current = charSeed + 71;
        byte[] data = encodedData;
        // Example: lengthSeed 63 gives 8 bytes, read from data[277 - indexSeed] onward. lengthSeed
        // 71 or more throws.
        int length = 71 - lengthSeed;
        int index = 277 - indexSeed;
        byte[] out = new byte[length];
        int last = length - 1;
        int pos = 0;
        while (true) {
            out[pos] = (byte) current;
            int next = pos + 1;
            if (pos == last) {
                // Interned, so equal results share one instance.
                return new String(out, 0).intern();
            }
            current -= data[index];
            index++;
            pos = next;
        }
    }
}
