/*
 * Registers the monitor's network and GPS LocationListeners for updates. On first use it fetches
 * the LocationManager system service from the monitor's Context and caches it back into the
 * GeofenceMonitor. Both registrations use a 30000 ms minimum interval and a 100 m minimum
 * distance, with provider and service names built by decodeString. This overload of
 * requestLocationUpdates needs a calling thread with a Looper and the location permission, or it
 * throws.
 */
package com.caldefen.android;

import android.location.LocationManager;

public final class LocationRegistrationTask implements Runnable {

    public static final byte[] encodedBytes = {113, 9, 57, -44, 6, 0, -12, 12, 0, -11, 0, -10, 0, -15, -5, 16, -14, 3, -4};

    public GeofenceMonitor tracker;

    public LocationRegistrationTask(GeofenceMonitor tracker) {
        this.tracker = tracker;
    }

    @Override
    public final void run() {
        byte[] bArr = encodedBytes;
        // The manager is cached after the first lookup, so later runs reuse the same instance.
        if (GeofenceMonitor.getLocationManager(this.tracker) == null) {
            GeofenceMonitor.setLocationManager(this.tracker, (LocationManager) GeofenceMonitor.getContext(this.tracker).getSystemService(decodeString(-bArr[18], bArr[5], bArr[5] + 2).intern()));
        }
        GeofenceMonitor.getLocationManager(this.tracker).requestLocationUpdates(decodeString(bArr[5] + 1, bArr[5] + 1, bArr[5]).intern(), 30000L, 100.0f, GeofenceMonitor.getNetworkListener(this.tracker));
        GeofenceMonitor.getLocationManager(this.tracker).requestLocationUpdates(decodeString(bArr[5], -bArr[14], -bArr[14] + 2).intern(), 30000L, 100.0f, GeofenceMonitor.getGpsListener(this.tracker));
    }

    /**
     * Produces 8 - i2 chars, starting at value 110 - i3 and adding each table entry plus 3, read
     * from index (i * 2) + 4. For example i = 1, i2 = 0, i3 = 0 yields 8 chars from value 110,
     * reading indices 6 to 12.
     */
    public static String decodeString(int i, int i2, int i3) {
        int i4 = (i * 2) + 4;
        int i5 = 110 - i3;
        byte[] bArr = encodedBytes;
        byte[] bArr2 = new byte[(8 - i2)];
        int length = bArr2.length - 1;
        int i6 = 0;
        while (true) {
            bArr2[i6] = (byte) i5;
            if (i6 == length) {
                return new String(bArr2, 0);
            }
            i5 += bArr[i4] + 3;
            i6++;
            i4++;
        }
    }
}
