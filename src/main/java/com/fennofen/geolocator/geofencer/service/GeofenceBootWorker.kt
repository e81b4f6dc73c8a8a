/*
 * Runs after boot to register the stored geofences again and, when any exist, restart background
 * location tracking. doWork re-adds every fence through the repository, then checks the stored
 * list. checkAndStartBGTracking first removes location updates, then reads two shared-preference
 * keys kept by LocationTracker and, if both allow it, resolves the stored class name and requests
 * updates for it.
 */
package com.fennofen.geolocator.geofencer.service

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

import com.fennofen.geolocator.geofencer.Geofencer
import com.fennofen.geolocator.tracking.LocationTracker
import com.fennofen.geolocator.utils.DebugExtensions

/**
 * This is a Worker class used by the BootReceiver work manager request
 * Its part of the geofencer module
 */
class GeofenceBootWorker(val ctx: Context, params: WorkerParameters) : Worker(ctx, params) {
    override fun doWork(): Result {
        try {
            DebugExtensions.log(this, "GFBW doWork ")
            // re add existing fences
            val geofencer = Geofencer(applicationContext)
            geofencer.repository.reAddAll()
            // Tracking is restarted only when at least one fence is stored; its boolean result is
            // ignored here.
            if (geofencer.getAll().isNotEmpty()) {
                checkAndStartBGTracking()
            }
        }
        catch (e: Exception) {
            // Any exception from re-adding or reading fences ends the work as a failure.
            DebugExtensions.log(this,"GFBW unknown error ${e.message}")
            return Result.failure()
        }

        return Result.success()
    }

    private fun checkAndStartBGTracking(): Boolean {
        DebugExtensions.log(this, "checkAndStartBGTracking")
        // Updates are removed before the checks, so tracking stays off if the flag is false or the
        // class name is missing or cannot be resolved.
        LocationTracker.removeLocationUpdates(applicationContext)
        val shouldTrack = DebugExtensions.getSharedPrefs(applicationContext).getBoolean(LocationTracker.SHOULD_START_TRACKING_KEY, false)
        if (!shouldTrack) {
            DebugExtensions.log(this, "checkAndStartBGTracking shouldTrack is false")
            return false
        }
        val intentClassName = DebugExtensions.getSharedPrefs(applicationContext).getString(LocationTracker.TRACKER_PACKAGE_NAME_KEY, "")
        if(intentClassName.isNullOrEmpty()) {
            DebugExtensions.log(this, "checkAndStartBGTracking intentClassName is null or empty")
            return false
        }
        try {
            // An unknown name makes Class.forName throw, which is caught below as a false result.
            val clazz = Class.forName(intentClassName)
            LocationTracker.requestLocationUpdates(applicationContext, clazz)
        }
        catch (e: Exception) {
            DebugExtensions.loge(this, "failed to start BG tracking ${e.message}")
            return false
        }
        DebugExtensions.log(this, "Started active location tracking in BG")

        return true
    }
}
