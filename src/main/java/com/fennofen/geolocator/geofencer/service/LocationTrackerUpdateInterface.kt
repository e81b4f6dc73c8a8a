package com.fennofen.geolocator.geofencer.service

import com.google.android.gms.location.LocationResult

/**
 * This is a module used by WorkManger WorkRequest to enqueue in [TrackingService].
 */
interface LocationTrackerUpdateInterface: GeoLocatorInterface {
    /**
     * Called with each location batch delivered while tracking is active.
     */
    fun onLocationResult(locationResult: LocationResult)
}
