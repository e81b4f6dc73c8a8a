package com.fennofen.geolocator.geofencer.models

import android.content.Context

import com.fennofen.geolocator.geofencer.service.GeoFenceUpdateInterface

/**
 * This is a module used by WorkManger WorkRequest to enqueue in [Geofencer].
 */
abstract class GeoFenceUpdateModule(context: Context) : GeoFenceUpdateInterface
