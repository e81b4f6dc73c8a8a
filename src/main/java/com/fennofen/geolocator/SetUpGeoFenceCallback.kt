/*
 * Reports geofence setup outcome; GeoFenceModel sends every failure as IllegalStateException.
 */
package com.fennofen.geolocator

interface SetUpGeoFenceCallback {
    fun onSuccess()
    fun onFailure(error: Exception)
}
