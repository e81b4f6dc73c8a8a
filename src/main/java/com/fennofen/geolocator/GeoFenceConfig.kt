/*
 * Bundles what setUpGeoFence needs: the context, the geofence (null makes setup fail), foreground
 * and background tracking flags, the notification and tracker classes, and the result callback.
 */
package com.fennofen.geolocator

import android.content.Context
import com.fennofen.geolocator.geofencer.models.GeoFenceUpdateModule
import com.fennofen.geolocator.geofencer.models.Geofence
import com.fennofen.geolocator.geofencer.models.LocationTrackerUpdateModule

data class GeoFenceConfig(
    val context: Context,
    var geoFence: Geofence? = null,
    val startTrackingInFG: Boolean = false,
    val startTrackingInBG: Boolean = false,
    val notificationClazz: Class<out GeoFenceUpdateModule>,
    val trackerClazz: Class<out LocationTrackerUpdateModule>,
    val callback: SetUpGeoFenceCallback,
)
