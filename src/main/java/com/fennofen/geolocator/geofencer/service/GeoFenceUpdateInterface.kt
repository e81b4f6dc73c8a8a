package com.fennofen.geolocator.geofencer.service

import com.fennofen.geolocator.geofencer.models.Geofence

/**
 * This is a module used by WorkManger WorkRequest to enqueue in [Geofencer].
 */
interface GeoFenceUpdateInterface: GeoLocatorInterface {
    /**
     * Receives the stored fence whose trigger started the update worker.
     */
    fun onGeofence(geofence: Geofence)
}
