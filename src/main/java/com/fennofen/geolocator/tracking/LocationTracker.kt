package com.fennofen.geolocator.tracking

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.fennofen.geolocator.tracking.service.LocationTrackerUpdateBroadcastReceiver
import com.fennofen.geolocator.utils.getSharedPrefs

/**
 * Location updates from the fused provider, delivered to [LocationTrackerUpdateBroadcastReceiver]
 * and from there to the tracker class stored under [TRACKER_PACKAGE_NAME_KEY].
 */
object LocationTracker {
    const val SHOULD_START_TRACKING_KEY = "should_start_tracking"
    const val TRACKER_PACKAGE_NAME_KEY = "tracker_package_name"

    /**
     * Only the lint check is silenced; location permission must already be granted.
     */
    @SuppressLint("MissingPermission")
    fun requestLocationUpdates(
        context: Context,
        clazz: Class<*>,
        params: LocationTrackerParams = LocationTrackerParams(context)
    ) {
        // Saved before updates are requested, so the receiver can find the tracker class even for
        // updates that arrive after a process restart.
        context.getSharedPrefs().edit().putString(TRACKER_PACKAGE_NAME_KEY, clazz.name).apply()
        val request = LocationRequest.Builder(params.priority, params.interval)
            .setMinUpdateIntervalMillis(params.fastestInterval)
            .setMaxUpdateDelayMillis(params.maxWaitTime)
            .setMinUpdateDistanceMeters(params.smallestDisplacement)
            .build()
        LocationServices.getFusedLocationProviderClient(context)
            .requestLocationUpdates(request, pendingIntent(context))
    }

    fun removeLocationUpdates(context: Context) {
        LocationServices.getFusedLocationProviderClient(context)
            .removeLocationUpdates(pendingIntent(context))
    }

    /**
     * Both methods build the same intent, action and request code, so removeLocationUpdates
     * matches the PendingIntent that requestLocationUpdates registered.
     */
    private fun pendingIntent(context: Context): PendingIntent {
        val intent = Intent(context, LocationTrackerUpdateBroadcastReceiver::class.java)
            .setAction(LocationTrackerUpdateBroadcastReceiver.ACTION_PROCESS_UPDATES)
        return PendingIntent.getBroadcast(
            context, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        )
    }
}
