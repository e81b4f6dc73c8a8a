package com.fennofen.geolocator.geofencer.models

import android.content.Context

import com.fennofen.geolocator.geofencer.service.LocationTrackerUpdateInterface

/**
 * This is a module used by WorkManger WorkRequest to enqueue in [Geofencer].
 */
abstract class LocationTrackerUpdateModule(context: Context) : LocationTrackerUpdateInterface
