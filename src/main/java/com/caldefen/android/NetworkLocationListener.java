/*
 * Applies the GPS listener's steps to network-provider fixes. Each fix goes through
 * GeofenceMonitor's mock-location check, which reports via the ResultCallback, and then the
 * position check, whose result is written back with setActive. The status and provider callbacks
 * do nothing. If both listeners hold the same monitor, whichever fix arrives last decides the
 * active flag.
 */
package com.caldefen.android;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

public final class NetworkLocationListener implements LocationListener {

    public static final byte[] encodedStrings = {106, -94, -17, -48, 33, -21, -13, -1, 10, -1, 9, 33, -33, 14, 4, -17, 13, -4, 3, 36, -27, -8, 1, 17, -7, 11, -11, 84, -77, 3, 36, -33, 14, 4, -17, 13, -4, 3, 45, -35, 9, -11, 9, 4, 3, 58, 14, -85, 16, -9, 14, 1, -3, 80, -69, 4, -8, 11, 3, -7, 13, 0, 45, 28, -28, -8, 43, -29, -7, 13, 0};

    public GeofenceMonitor locationTracker;

    public ResultCallback locationSink;

    public NetworkLocationListener(GeofenceMonitor locationTracker, ResultCallback locationSink) {
        this.locationTracker = locationTracker;
        this.locationSink = locationSink;
    }

    @Override
    public final void onLocationChanged(Location location) {
        GeofenceMonitor.checkMockLocation(this.locationTracker, location, this.locationSink);
        GeofenceMonitor.setActive(this.locationTracker, GeofenceMonitor.checkLocation(this.locationTracker, location));

        int i = encodedStrings[22];
        decodeString(i, i | 58, encodedStrings[22]).intern();
        new StringBuilder().append(decodeString(encodedStrings[61], encodedStrings[7], encodedStrings[61]).intern()).append(GeofenceMonitor.isActive(this.locationTracker));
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
     * Makes 61 - (i3 * 53) chars. The first is 109 - (i * 38), and each next one subtracts the
     * following table entry and adds 2. Because i5 is incremented before use, reading starts at
     * index i2 + 5. With i3 = 1 the length is 8 and with i3 = 0 it is 61; an i3 of 2 or more gives
     * a negative array size and throws.
     */
    public static String decodeString(int i, int i2, int i3) {
        int i4 = 109 - (i * 38);
        int i5 = i2 + 4;
        byte[] bArr = new byte[(61 - (i3 * 53))];
        byte[] bArr2 = encodedStrings;
        int i6 = 0;
        int length = bArr.length - 1;
        while (true) {
            i5++;
            bArr[i6] = (byte) i4;
            if (i6 == length) {
                return new String(bArr, 0);
            }
            i6++;
            i4 = (i4 - bArr2[i5]) + 2;
        }
    }
}
