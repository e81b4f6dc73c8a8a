/*
 * Receives location fixes from LocationManager and hands each one to GeofenceMonitor. First comes
 * a mock-location check that reports through the ResultCallback, then a position check whose
 * result becomes the monitor's active flag. The status and provider callbacks are empty, so only
 * new fixes change the monitor's state.
 */
package com.caldefen.android;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

public final class GpsLocationListener implements LocationListener {

    public static final byte[] encodedStrings = {125, 5, -64, 1, -40, 39, 1, -41, 33, -14, -4, 17, -13, 4, -3, -36, 27, 8, -1, -17, 7, -11, 11, -84, 77, -3, -36, 33, -14, -4, 17, -13, 4, -3, -45, 35, -9, 11, -9, -4, -3, -58, -14, 85, -16, 9, -14, -1, 3, -80, 69, -4, 8, -11, -3, 7, -13, 0, -45, -28, 28, 8, -43, 29, 7, -13, 0};

    public GeofenceMonitor locationTracker;

    public ResultCallback locationSink;

    public GpsLocationListener(GeofenceMonitor locationTracker, ResultCallback locationSink) {
        this.locationTracker = locationTracker;
        this.locationSink = locationSink;
    }

    @Override
    public final void onLocationChanged(Location location) {
        GeofenceMonitor.checkMockLocation(this.locationTracker, location, this.locationSink);
        // checkLocation's result replaces the active flag on every fix, so the flag reflects only
        // the most recent fix.
        GeofenceMonitor.setActive(this.locationTracker, GeofenceMonitor.checkLocation(this.locationTracker, location));

        byte[] bArr = encodedStrings;
        int i = bArr[57];
        decodeString(i, i, i).intern();
        StringBuilder stringBuilder = new StringBuilder();
        int i2 = bArr[3];
        stringBuilder.append(decodeString(i2, i2, i2).intern()).append(GeofenceMonitor.isActive(this.locationTracker));
    }

    @Override
    public final void onStatusChanged(String str, int i, Bundle bundle) {
    }

    @Override
    public final void onProviderEnabled(String str) {
    }

    @Override
    public final void onProviderDisabled(String str) {
    }

    /**
     * Builds a string of (i * 49) + 8 chars starting from byte value (i2 * 38) + 71. Each
     * following byte adds the next table entry plus 2, reading from index 60 - (i3 * 56). With i =
     * i2 = i3 = 0, that is 8 chars from value 71, reading indices 60 to 66. The (byte) casts wrap,
     * and String(byte[], int) maps each byte to a char from 0 to 255.
     */
    public static String decodeString(int i, int i2, int i3) {
        byte[] bArr = encodedStrings;
        int i4 = (i2 * 38) + 71;
        int i5 = 60 - (i3 * 56);
        byte[] bArr2 = new byte[((i * 49) + 8)];
        int i6 = -1;
        int length = bArr2.length - 1;
        while (true) {
            i6++;
            bArr2[i6] = (byte) i4;
            if (i6 == length) {
                return new String(bArr2, 0);
            }
            i4 += bArr[i5] + 2;
            i5++;
        }
    }
}
