package com.fennofen.geolocator.geofencer.service

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

import com.fennofen.geolocator.geofencer.Geofencer
import com.fennofen.geolocator.geofencer.models.GeoFenceUpdateModule
import com.fennofen.geolocator.geofencer.models.Geofence
import com.fennofen.geolocator.utils.DebugExtensions

/**
 * This is a Worker class run for a triggered geofence
 * Its part of the geofencer module
 */
class GeoFenceUpdateWorker(val ctx: Context, params: WorkerParameters) : Worker(ctx, params) {
    /**
     * The class named by intentClassName must extend GeoFenceUpdateModule and take the Context as
     * its first constructor's single argument.
     */
    private fun startWorker(geoFence: Geofence) {
        try {
            val geoFenceStr = DebugExtensions.gson.toJson(geoFence)
            DebugExtensions.log(this, "GFUW startWorker $geoFenceStr")
            // Throws for an empty or unknown class name; the catch below logs it and no module
            // runs.
            val clazz = Class.forName(geoFence.intentClassName)
            // Checked before instantiation so that an unrelated class is never constructed.
            if (!GeoFenceUpdateModule::class.java.isAssignableFrom(clazz)) {
                // if it's not, then go straight to the result
                Result.failure()
                DebugExtensions.log(this,"GFUW startWorker $clazz is not assignable to GeoFenceUpdateModule")
                return
            }
            // get the constructor and instantiate instance
            val obj = clazz.constructors[0].newInstance(applicationContext)
            // is this instance of the same type expected
            if(obj !is GeoFenceUpdateModule) {
                // if it's not, then go straight to the result
                Result.failure()
                DebugExtensions.log(this,"GFUW startWorker $clazz is not instance of to GeoFenceUpdateModule")
                return
            }
            // Errors thrown by the module land in the catch below, so doWork still returns
            // success.
            obj.onGeofence(geoFence)
        }
        catch (e: Exception) {
            Result.failure()
            DebugExtensions.log(this,"GFUW startWorker unknown error ${e.message}")
        }
    }

    override fun doWork(): Result {
        try {
            DebugExtensions.log(this, "GFUW doWork")
            // Without the fence id there is nothing to look up, so the work fails rather than
            // retrying.
            val geofenceId = inputData.getString("geofencesId") ?: return Result.failure()
            // get geoFence
            val geofence = Geofencer(ctx).get(geofenceId)
            // A fence removed since the trigger yields null and is skipped, still counted as
            // success.
            geofence?.let { startWorker(geoFence = it) }

        }
        catch (e: Exception) {
            DebugExtensions.log(this,"GFUW doWork unknown error ${e.message}")
            return Result.failure()
        }

        /// if not fence data exist then there's nothing anyone wants us to do.
        return Result.success()
    }
}
