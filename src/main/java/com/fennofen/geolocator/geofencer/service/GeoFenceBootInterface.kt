package com.fennofen.geolocator.geofencer.service

/**
 * This is a module used by WorkManger WorkRequest to enqueue in [Geofencer].
 */
interface GeoFenceBootInterface: GeoLocatorInterface {
    /**
     * Called after a reboot; implementations reload stored fences there.
     */
    fun readAllGeoFence()
}
