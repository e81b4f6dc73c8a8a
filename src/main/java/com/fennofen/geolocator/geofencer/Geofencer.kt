package com.fennofen.geolocator.geofencer

import android.content.Context
import com.fennofen.geolocator.geofencer.models.GeoFenceUpdateModule
import com.fennofen.geolocator.geofencer.models.Geofence

/**
 * Adds and looks up fences; a triggered fence runs the [GeoFenceUpdateModule] it was added with.
 */
class Geofencer(context: Context) {

    val repository = GeofenceRepository(context)

    fun addGeofenceWorker(
        geofence: Geofence,
        clazz: Class<out GeoFenceUpdateModule>,
        onSuccess: () -> Unit,
        onFailure: (Exception) -> Unit
    ) {
        // Saved in the fence's JSON by add, so the module class can still be found when a fence
        // triggers after the app was restarted.
        geofence.intentClassName = clazz.name
        repository.add(geofence, onSuccess, onFailure)
    }

    fun removeAll(onSuccess: () -> Unit, onFailure: (Exception) -> Unit) =
        repository.removeAll(onSuccess, onFailure)

    fun get(id: String): Geofence? = repository.get(id)

    fun getAll(): List<Geofence> = repository.getAll()
}
