package com.ixrerex.sdk.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import java.util.List;
import java.util.Locale;

/**
 * Looks up the address of the device's last known location, when the app may read the location,
 * and calls back with it on the main thread.
 */
public class LocationUtil {

    public interface LocationCallback {
        void onAddressAvailable(Address address);
    }

    private final Context context;
    private LocationCallback callback;

    public LocationUtil(Context context, LocationCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void requestLocation(final boolean networkProvider, final boolean gpsProvider) {
        // Either permission is enough. Without both, no lookup starts and the callback is never
        // called.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // A separate thread, because Geocoder lookups block on network access.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                Location location = null;
                try {
                    // GPS is preferred over the network. Only the last known fix is read, so it
                    // can be old or missing.
                    if (gpsProvider) {
                        location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    }
                    if (location == null && networkProvider) {
                        location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    }
                    // No fix or no geocoder on the device: the callback is silently never called.
                    if (location == null || !Geocoder.isPresent()) {
                        return;
                    }
                    // English place names whatever the device language; only the first match is
                    // used.
                    List<Address> addresses = new Geocoder(context, Locale.ENGLISH).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        deliver(addresses.get(0));
                    }
                } catch (Exception ignored) {
                    // no location, no address
                }
            }
        }).start();
    }

    private void deliver(final Address address) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Read on the main thread at delivery, so a shutdown before then suppresses the
                // callback.
                LocationCallback target = callback;
                if (target != null) {
                    target.onAddressAvailable(address);
                }
            }
        });
    }

    /**
     * No address is handed on from now on.
     */
    public void shutdown() {
        // A lookup already started keeps running; only its delivery stops.
        callback = null;
    }
}
