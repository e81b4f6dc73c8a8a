package com.fennofen.geolocator.geofencer

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import com.fennofen.geolocator.geofencer.models.Geofence
import com.fennofen.geolocator.geofencer.service.GeofenceBroadcastReceiver
import com.fennofen.geolocator.utils.DebugExtensions

/**
 * Keeps the fences (as JSON, one preference per fence id) and registers them with Play services'
 * GeofencingClient, whose transitions reach [GeofenceBroadcastReceiver].
 */
class GeofenceRepository(private val context: Context) {

    /**
     * Each entry is a fence id mapped to its JSON; getAll reads every value as a fence string, so
     * nothing else may be stored in this file.
     */
    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    private val geofencingClient = LocationServices.getGeofencingClient(context)

    /**
     * Mutable, because Play services fills in the event extras.
     */
    private val geofencePendingIntent: PendingIntent by lazy {
        val intent = Intent(context, GeofenceBroadcastReceiver::class.java)
        // Request code 0 and the same intent for every fence: all fences share one PendingIntent,
        // which is how removeAll drops them all at once.
        PendingIntent.getBroadcast(
            context, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        )
    }

    fun getAll(): List<Geofence> = prefs.all.values.mapNotNull {
        DebugExtensions.gson.fromJson(it as String, Geofence::class.java)
    }

    fun get(id: String?): Geofence? {
        // A null id and an unknown id both return null.
        val json = prefs.getString(id ?: return null, null) ?: return null
        return DebugExtensions.gson.fromJson(json, Geofence::class.java)
    }

    /**
     * Registers the fence, then stores it (replacing one with the same id): only fences that
     * registered are kept for [reAddAll].
     */
    fun add(geofence: Geofence, onSuccess: () -> Unit, onFailure: (Exception) -> Unit) {
        // Stored only in the success callback, so a fence that failed to register never reaches
        // storage.
        register(listOf(geofence), onSuccess = {
            prefs.edit().putString(geofence.id, DebugExtensions.gson.toJson(geofence)).apply()
            onSuccess()
        }, onFailure)
    }

    /**
     * Registers every stored fence again; fences do not survive a reboot.
     */
    fun reAddAll() {
        val fences = getAll()
        // Return early because a GeofencingRequest cannot be built with no fences.
        if (fences.isEmpty()) return
        DebugExtensions.log(this, "reAddAll: ${fences.map { it.id }}")
        register(fences, onSuccess = {
            DebugExtensions.log(this, "reAddAll: ${fences.size} fences added")
        }, onFailure = {
            DebugExtensions.loge(this, "reAddAll failed: ${it.message}")
        })
    }

    fun removeAll(onSuccess: () -> Unit, onFailure: (Exception) -> Unit) {
        // Storage is cleared right away, whatever removeGeofences later reports.
        prefs.edit().clear().apply()
        geofencingClient.removeGeofences(geofencePendingIntent)
            .addOnSuccessListener { onSuccess() }
            .addOnFailureListener { onFailure(it) }
    }

    /**
     * Only the lint check is silenced; location permission must already be granted when this runs.
     */
    @SuppressLint("MissingPermission")
    private fun register(
        fences: List<Geofence>,
        onSuccess: () -> Unit,
        onFailure: (Exception) -> Unit
    ) {
        val request = GeofencingRequest.Builder()
            .addGeofences(fences.map { it.toPlayGeofence() })
            .build()
        geofencingClient.addGeofences(request, geofencePendingIntent)
            .addOnSuccessListener { onSuccess() }
            .addOnFailureListener { onFailure(it) }
    }

    /**
     * Radius is in metres. The loitering delay only matters for fences whose transition type
     * includes dwell.
     */
    private fun Geofence.toPlayGeofence(): com.google.android.gms.location.Geofence =
        com.google.android.gms.location.Geofence.Builder()
            .setRequestId(id)
            .setCircularRegion(latitude, longitude, radius.toFloat())
            .setExpirationDuration(com.google.android.gms.location.Geofence.NEVER_EXPIRE)
            .setTransitionTypes(transitionType)
            .setLoiteringDelay(LOITERING_DELAY_MILLIS)
            .build()

    companion object {
        const val PREFS_NAME = "com.fennofen.geolocator.geofences"
        // How long a device stays inside a fence before a dwell transition.
        const val LOITERING_DELAY_MILLIS = 60 * 1000
    }
}
