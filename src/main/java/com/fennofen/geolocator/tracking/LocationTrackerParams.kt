/*
 * Holds the settings for a location request, filled in one of two ways: from the app's integer
 * resources through getRes, or from values passed in by the caller. All fields are public vars, so
 * callers may change them after construction.
 */
package com.fennofen.geolocator.tracking

import android.content.Context
import com.google.android.gms.location.LocationRequest
import com.fennofen.geolocator.R
import com.fennofen.geolocator.utils.getRes

open class LocationTrackerParams {
    // location interval in milliseconds
    var interval: Long = 0
    // fastest update interval in milliseconds
    var fastestInterval: Long = 0
    // location wait interval in milliseconds
    var maxWaitTime: Long = 0
    // location update priority
    var priority: Int = 0
    // minimum distance to get update
    var smallestDisplacement: Float = 0f

    /**
     * Priority is fixed to high accuracy here instead of being read from resources, and the
     * displacement is stored as an integer resource and widened to Float.
     */
    constructor(context: Context) {
        interval = context.getRes(R.integer.location_update_interval_in_millis).toLong()
        fastestInterval = context.getRes(R.integer.location_fastest_update_interval_in_millis).toLong()
        priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        maxWaitTime = context.getRes(R.integer.location_max_wait_time_interval_in_millis).toLong()
        smallestDisplacement = context.getRes(R.integer.location_min_distance_for_updates_in_meters).toFloat()
    }

    constructor(
        interval: Long,
        fastestInterval: Long,
        priority: Int,
        maxWaitTime: Long,
        smallestDisplacement: Float
    ) {
        this.interval = interval
        this.fastestInterval = fastestInterval
        this.priority = priority
        this.maxWaitTime = maxWaitTime
        this.smallestDisplacement = smallestDisplacement
    }
}
