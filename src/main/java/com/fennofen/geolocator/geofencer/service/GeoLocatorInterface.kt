package com.fennofen.geolocator.geofencer.service

/**
 * This is a generic geofence / location tracking module
 * This is a module used by WorkManager WorkRequest to enqueue in geofencer / location tracking.
 */
interface GeoLocatorInterface {}
