package com.fennofen.geolocator.utils

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Data
import com.google.gson.Gson
import com.fennofen.geolocator.BuildConfig
import com.fennofen.geolocator.geofencer.service.GeoFenceUpdateWorker
import com.fennofen.geolocator.geofencer.service.GeofenceBootWorker

/**
 * Logging, storage and work-request helpers shared by the geofencer's receivers and workers.
 */
object DebugExtensions {
    private const val TAG = "GeoLocator"
    const val PREFS_NAME = "com.fennofen.geolocator.prefs"

    val gson = Gson()

    fun log(any: Any, message: String) {
        // Debug messages appear only in debug builds; errors are always logged.
        if (BuildConfig.DEBUG) Log.d(TAG, "${any.javaClass.simpleName}: $message")
    }

    fun loge(any: Any, message: String) {
        Log.e(TAG, "${any.javaClass.simpleName}: $message")
    }

    fun getSharedPrefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Runs [GeoFenceUpdateWorker] once for the fence with this id.
     */
    fun enqueueOneTimeWorkRequest(context: Context, geofenceId: String) {
        val request = OneTimeWorkRequest.Builder(GeoFenceUpdateWorker::class.java)
            .setInputData(Data.Builder().putString("geofencesId", geofenceId).build())
            .build()
        // Not enqueued as unique work, so every trigger runs its own worker, even for the same
        // fence.
        WorkManager.getInstance(context).enqueue(request)
    }

    /**
     * Runs [GeofenceBootWorker] once, to register the stored fences again after a reboot.
     */
    fun enqueueOneTimeBootWorkRequest(context: Context) {
        val request = OneTimeWorkRequest.Builder(GeofenceBootWorker::class.java).build()
        WorkManager.getInstance(context).enqueue(request)
    }
}
