package com.fennofen.geolocator.geofencer.models

import android.content.Context

import com.fennofen.geolocator.geofencer.service.GeoFenceBootInterface

/**
 * This is a module used by WorkManger WorkRequest to enqueue in [Geofencer].
 * This call back is based on devices reboot event
 */
abstract class GeoFenceBootModule(context: Context) : GeoFenceBootInterface
