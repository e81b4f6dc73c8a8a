/*
 * Holds one circular geofence (centre latitude, longitude and radius in metres) copied from a
 * GeofenceConfig, plus mutable listener, LocationManager and active state. Its static helpers take
 * the monitor as an argument to read and write that state. startListening creates GPS and network
 * listeners and posts a registration task to the main looper. checkLocation then measures each fix
 * against the fence. When a fix lies outside, it removes whichever listeners exist and posts a
 * SubmitTask. checkMockLocation separately reports a threat through the callback and queues a
 * LocationEvent when a fix is judged mocked.
 */
package com.caldefen.android;

import android.content.ContentResolver;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.ArrayList;

public final class GeofenceMonitor {

    public final boolean enabled;
    public final double latitude;
    public final double longitude;
    public final double radius;
    public boolean active;
    public NetworkLocationListener networkListener;
    public GpsLocationListener gpsListener;
    public LocationManager locationManager;

    public final Context context;
	/**
	 * A mutable static that is masked to form table indexes, so changing it changes which strings
	 * decodeString produces.
	 */
	public static int decodeSeed = 254;
	public static final byte[] encodedTable = {100, 55, -6, 61, -17, 4, 1, 14, -8, -5, 85, -75, -2, 13, 3, -18, 12, -5, 2, 53, 27,
            -1, 13, -7, 13, -12, -2, 13, 3, -18, 12, -5, 2, 3, -10, 1, 4, -4, 8, 72, -81, 14, -7, -1, -6, 18, 17, -26,
            13, 4, -18, 16, -13, 84, -69, -8, -2, 83, -70, -8, -2, 0, 6, 0, 37, -34, 13, 3, -18, 12, -5, 2, 35, -28, -9,
            0, 16, -8, 10, -12, 0, 76, 0, -29, -9, 10, 2, -8, 12, -1, 70, -68, -8, 14, 0, -9, 8, 2, 68, 3, -10, 1, 4,
            -4, 8, 72, -81, 14, -7, -1, -6, 18, 17, -26, 13, 4, -18, 16, -13, 84, -69, -8, -2, 83, -77, 10, -14, -2, 9,
            -2, 8, 13, -12, 11, -13, 4, 7, 6, 55, -65, 12, -12, 6, 5, -9, 1, 11, -5, 2, 65, -18, -1, 1, -1, -13, 1, -11,
            29, -11, 15, -16, 0, 15, -25, 20, -2, 13, 3, -18, 12, -5, 2, -8, -2, 7, -33, 13, -7, 32, -34, 13, 3, -18,
            12, -5, 2, 44, -36, 4, 3, -7, 32, -22, -14, -2, 9, -2, 8, 32, -34, 13, 3, -18, 12, -5, 2, 35, -28, -9, 0,
            16, -8, 10, -12, 83, -72, -9, 84, -77, -6, 10, 1, -2, 13, 3, -18, 12, -5, 2, -14, 1, 81, -72, -9, 84, -77,
            0, -4, 85, -86, 15, -10, 13, 0, -4, 79, -81, 18, -2, -4, -11, 3, -29, -9, 42, -30, -8, 12, -1, 39, -40, -2,
            40, -34, 13, 3, -18, 12, -5, 2, 35, -28, -9, 0, 16, -8, 10, -12, 83, -72, -9, 84, -77, -6, 10, 1, -14, 1,
            81, -72, -9, 84, -86, 15, -10, 13, 0, -4, 79, -81, 18, -2, -4, -11, 3, 3, -9, 17, -6, 2, -8, 12, -1};

	// Builds an obfuscated string by accumulating the deltas stored in encodedTable.
	public static String decodeString(int seed, int key, int index) {
		// The first byte is 115 - key and the length is 41 - seed. Deltas are read from
		// table[index + 4] onwards, with each later byte equal to the previous value minus
		// table[position] plus 1.
		int value = 115 - key;
		int length = 41 - seed;
		int position = index + 4;
		byte[] table = encodedTable;
		byte[] strBytes = new byte[length];
		int last = length - 1;
		int i = 0;

		while (true) {
			strBytes[i] = (byte) value;
			// Checking i against length - 1 before moving on means length 1 returns a single
			// character without reading the table.
			if (i == last) {
				return new String(strBytes, 0).intern();
			}
			i++;
			int delta = -table[position];
			position++;
			value = value + delta + 1;
		}
	}

    /**
     * Mutable holder whose values default to false and 0.0 until set. The monitor copies them once
     * at construction, so later edits to a config do not reach an existing monitor.
     */
    public static final class GeofenceConfig
    {
        public boolean enabled;
        public double latitude;
        public double longitude;
        public double radius;
        public final Context context;

        public GeofenceConfig(Context context) {
            this.context = context;
        }
    }

    // The second argument is not used.
    public GeofenceMonitor(GeofenceConfig config, byte unused) {
        this(config);
    }

    /**
     * Copies the four fence values and the Context. It then looks up a system service by a
     * table-built name and casts it to LocationManager, which fails with ClassCastException if
     * that service is of another type.
     */
    public GeofenceMonitor(GeofenceConfig config) {
        this.enabled = config.enabled;
        this.latitude = config.latitude;
        this.longitude = config.longitude;
        this.radius = config.radius;
        this.context = config.context;
        byte[] table = encodedTable;
        this.locationManager = (LocationManager) this.context.getSystemService(decodeString(-table[175], table[136], decodeSeed & 0x3db));
    }

    @Override
    public final boolean equals(Object o) {
        GeofenceMonitor other = (GeofenceMonitor) o;
        // Equality uses only the enabled flag and the three fence numbers; context, listeners,
        // manager and active state are ignored.
        return other.enabled == this.enabled && other.latitude == this.latitude && other.longitude == this.longitude && other.radius == this.radius;
    }

    public static void checkMockLocation(GeofenceMonitor monitor, Location location, ResultCallback callback) {
        // On API 18 and above, the flag on the fix itself decides. Below that, the system-wide
        // secure setting is read, and only the value 1 counts as mocked.
        if (Build.VERSION.SDK_INT >= 18) {
            if (location.isFromMockProvider()) {
                ArrayList list = new ArrayList<>();
                byte[] table = encodedTable;
                list.add(ThreatInfo.fromJson(decodeString(table[164] + 1, table[186], decodeSeed & 0x3a8)));
                callback.onResultsReady(list, null);
                // The callback receives the one-item threat list before the LocationEvent, built
                // from the AppConfig alert fields, is queued on EventLogger.
                LocationEvent alert = new LocationEvent(monitor.context, 5, AppConfig.alertSource, AppConfig.alertDevice, AppConfig.alertDetails);
                EventLogger.getInstance();
                EventLogger.enqueue(alert);
            }
            // This return keeps newer platforms from also running the settings check below.
            return;
        }

        try {
            ContentResolver contentResolver = monitor.context.getContentResolver();
            byte[] table = encodedTable;
            if (Settings.Secure.getInt(contentResolver, decodeString(-table[73], table[62], table[46])) == 1) {
                ArrayList list = new ArrayList<>();
                list.add(ThreatInfo.fromJson(decodeString(table[164] + 1, table[186], decodeSeed & 0x3a8)));
                callback.onResultsReady(list, null);
                LocationEvent alert = new LocationEvent(monitor.context, 5, AppConfig.alertSource, AppConfig.alertDevice, AppConfig.alertDetails);
                EventLogger.getInstance();
                EventLogger.enqueue(alert);
            }
        } catch (Settings.SettingNotFoundException e) {
            byte[] table = encodedTable;
            decodeString(-table[175], table[186], decodeSeed & 0x3f8);
            decodeString(-table[175], table[186], decodeSeed & 0x3f8);
        }
    }

    public static Context getContext(GeofenceMonitor monitor) {
        return monitor.context;
    }

    public static LocationManager getLocationManager(GeofenceMonitor monitor) {
        return monitor.locationManager;
    }

    public static boolean isActive(GeofenceMonitor monitor) {
        return monitor.active;
    }

    public static LocationListener getNetworkListener(GeofenceMonitor monitor) {
        return monitor.networkListener;
    }

    public static LocationListener getGpsListener(GeofenceMonitor monitor) {
        return monitor.gpsListener;
    }

    /**
     * Returns the value it stores so the call can be used as an expression.
     */
    public static LocationManager setLocationManager(GeofenceMonitor monitor, LocationManager locationManager) {
        monitor.locationManager = locationManager;
        return locationManager;
    }

    public static void startListening(GeofenceMonitor monitor, ResultCallback callback) {
        // Both listeners share the same callback and are assigned before the registration task is
        // posted. The task runs as a later message on the main looper, not inside this call.
        monitor.gpsListener = new GpsLocationListener(monitor, callback);
        monitor.networkListener = new NetworkLocationListener(monitor, callback);
        new Handler(Looper.getMainLooper()).post(new LocationRegistrationTask(monitor));
    }

    // Returns true while the location lies inside the geofence; otherwise stops the listeners.
    public static boolean checkLocation(GeofenceMonitor monitor, Location location) {
        double currentLatitude = location.getLatitude();
        double currentLongitude = location.getLongitude();
        byte[] table = encodedTable;
        decodeString(-table[175], table[186], decodeSeed & 0x3f8);
        StringBuilder builder = new StringBuilder().append(decodeString(23, table[51], table[61])).append(currentLatitude);
        byte separatorSeed = table[259];
        int separatorKey = table[39] - 1;
        builder.append(decodeString(separatorSeed, separatorKey, separatorKey | 0x38)).append(currentLongitude);

        // Haversine distance in metres between the location and the geofence centre
        double deltaLatitude = (monitor.latitude - currentLatitude) * 3.141592653589793 / 180.0;
        // Degrees become radians by multiplying by pi/180. The deltas are centre minus fix, but
        // their sign does not matter because each is used only through a squared sine.
        double deltaLongitude = (monitor.longitude - currentLongitude) * 3.141592653589793 / 180.0;
        double halfLatitude = deltaLatitude / 2.0;
        double latitudeTerm = Math.sin(halfLatitude) * Math.sin(halfLatitude);
        // The cosine product scales the longitude term by latitude, so one degree of longitude
        // counts for less distance away from the equator.
        double cosProduct = Math.cos(currentLatitude * 3.141592653589793 / 180.0) * Math.cos(monitor.latitude * 3.141592653589793 / 180.0);
        double halfLongitude = deltaLongitude / 2.0;
        double haversine = latitudeTerm + cosProduct * Math.sin(halfLongitude) * Math.sin(halfLongitude);
        // 2·atan2(√a, √(1−a)) is the central angle; multiplying by 6371 km and by 1000 gives
        // metres. The comparison is inclusive, so a fix exactly on the edge is inside. Example: a
        // fix 0.001° of latitude from the centre is about 1.745e-5 rad, or about 111 m, so radius
        // 100 returns false and radius 150 returns true.
        if (Math.atan2(Math.sqrt(haversine), Math.sqrt(1.0 - haversine)) * 2.0 * 6371.0 * 1000.0 <= monitor.radius) {
            decodeString(-table[175], table[186], decodeSeed & 0x3f8);
            int insideSeed = table[164] + 1;
            byte insideKey = table[45];
            decodeString(insideSeed, insideKey, insideKey | 0x108);
            // An inside fix returns without touching the listeners, so updates keep arriving.
            return true;
        }

        decodeString(-table[175], table[186], decodeSeed & 0x3f8);
        decodeString(table[46], table[45], 225);
        decodeString(-table[175], table[186], decodeSeed & 0x3f8);
        byte outsideSeed = table[45];
        byte outsideKey = table[61];
        decodeString(outsideSeed, outsideKey, outsideKey | 0x39);
        // Each listener is removed only if it was created. Calling this before startListening
        // skips removal, but a listener that exists needs a non-null locationManager.
        if (monitor.gpsListener != null) {
            decodeString(-table[175], table[186], decodeSeed & 0x3f8);
            decodeString(table[16], table[51], table[157]);
            monitor.locationManager.removeUpdates(monitor.gpsListener);
        } else {
            decodeString(-table[175], table[186], decodeSeed & 0x3f8);
            byte missingSeed = table[13];
            byte missingKey = table[62];
            decodeString(missingSeed, missingKey, missingKey | 0xf9);
        }
        if (monitor.networkListener != null) {
            decodeString(-table[175], table[186], decodeSeed & 0x3f8);
            byte removeSeed = table[38];
            byte removeKey = table[51];
            decodeString(removeSeed, removeKey, removeKey | 0x4f);
            monitor.locationManager.removeUpdates(monitor.networkListener);
        } else {
            decodeString(-table[175], table[186], decodeSeed & 0x3f8);
            decodeString(table[128], table[62], 187);
        }
        // SubmitTask is posted to the main looper only after both removals. Returning false tells
        // the caller the fix lies outside the fence.
        new Handler(Looper.getMainLooper()).post(new SubmitTask(monitor));
        return false;
    }

    /**
     * Returns the value written, mirroring setLocationManager.
     */
    public static boolean setActive(GeofenceMonitor monitor, boolean active) {
        monitor.active = active;
        return active;
    }

}
