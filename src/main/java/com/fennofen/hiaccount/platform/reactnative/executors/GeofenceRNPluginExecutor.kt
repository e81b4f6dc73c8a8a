package com.fennofen.hiaccount.platform.reactnative.executors

import android.app.Activity
import android.util.Log

class GeofenceRNPluginExecutor constructor(activity: Activity) {

    /***
     * Placeholder for the native Changi Airport geofence setup; only logs for now
     ***/
    fun setUpChangiAirportGeofence() {
        // Only logs; no geofence is registered.
        Log.d("setUpChangiAirportGeofence", "implement setUpChangiAirportGeofence")
    }
}
