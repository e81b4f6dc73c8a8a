/*
 * Declares the geofencing entry points: asking for notification and location permissions, adding a
 * geofence from a config, and removing all geofences.
 */
package com.fennofen.geolocator

import android.content.Context
import androidx.fragment.app.FragmentActivity

interface GeoFenceInterface {
    fun requestPNPermissions(
        activity: FragmentActivity,
        resultCallback: GeoFencePermissionCallback
    )

    fun requestLocationPermissions(
        resultCallback: GeoFencePermissionCallback,
        activity: FragmentActivity
    )

    fun setUpGeoFence(builder: GeoFenceConfig)

    fun removeAllGeoFence(context: Context)
}
