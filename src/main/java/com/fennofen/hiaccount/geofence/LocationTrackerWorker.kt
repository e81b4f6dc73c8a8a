package com.fennofen.hiaccount.geofence

import android.content.Context
import com.google.android.gms.location.LocationResult
import com.fennofen.geolocator.geofencer.models.LocationTrackerUpdateModule
import com.fennofen.geolocator.utils.DebugExtensions

/**
 * Receives the location batches of background tracking started with the geofences.
 */
class LocationTrackerWorker(private val context: Context) : LocationTrackerUpdateModule(context) {

    /**
     * Only logs the batch; nothing is stored or forwarded.
     */
    override fun onLocationResult(locationResult: LocationResult) {
        // May be null; the log then shows "null,null".
        val location = locationResult.lastLocation
        DebugExtensions.log(
            this,
            "onLocationResult ${locationResult.locations.size} locations, last ${location?.latitude},${location?.longitude}"
        )
    }
}
