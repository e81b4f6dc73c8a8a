/*
 * Holds one fence's center, radius, texts and transition type, with a fresh random UUID id unless
 * one is given.
 */
package com.fennofen.geolocator.geofencer.models

import java.util.UUID

data class Geofence (val id: String = UUID.randomUUID().toString(),
                     var latitude: Double = 0.0,
                     var longitude: Double = 0.0,
                     var radius: Double = 0.0,
                     var title: String = "",
                     var message: String = "",
                     var transitionType: Int = com.google.android.gms.location.Geofence.GEOFENCE_TRANSITION_DWELL) {

    /**
     * Declared in the class body, so the data class's equals, hashCode, copy and toString leave it
     * out.
     */
    var intentClassName = "" // our intent class name implementing GeoFenceUpdateModule
}
