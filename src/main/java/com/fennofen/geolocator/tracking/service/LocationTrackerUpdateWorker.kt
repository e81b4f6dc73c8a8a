/*
 * Runs as WorkManager work that rebuilds a location-update Intent from its input data and delivers
 * the LocationResult to a class named at runtime. doWork reads the Base64 intent string and the
 * class name, unmarshals the Intent from a Parcel and extracts the result. startWorker then loads
 * the class by reflection, builds it with the application context and calls onLocationResult.
 * Missing input, a missing result or any thrown exception makes doWork return failure.
 */
package com.fennofen.geolocator.tracking.service

import android.content.Context
import android.content.Intent
import android.os.Parcel
import android.util.Base64
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.google.android.gms.location.LocationResult
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.fennofen.geolocator.geofencer.models.GeoFenceUpdateModule
import com.fennofen.geolocator.geofencer.models.LocationTrackerUpdateModule
import com.fennofen.geolocator.utils.gson
import com.fennofen.geolocator.utils.log

class LocationTrackerUpdateWorker(
    val ctx: Context,
    params: WorkerParameters
) : Worker(ctx, params) {

    private fun startWorker(locationResult: LocationResult, clazzNameString: String) {
        log(this, "LTUW: startWorker  locationResult :$locationResult")
        // An unknown name throws ClassNotFoundException, which doWork catches.
        val componentName = Class.forName(clazzNameString)

        if (LocationTrackerUpdateModule::class.java.isAssignableFrom(componentName)) {
            // Uses whichever public constructor reflection lists first and passes one Context
            // argument; if that constructor takes other parameters, the thrown exception ends in
            // doWork's catch.
            val constructor = componentName.constructors[0]
            val instance = constructor.newInstance(applicationContext)

            if (instance is LocationTrackerUpdateModule) {
                // hand the result to the registered module
                log(this, "LTUW: calling onLocationResult")
                instance.onLocationResult(locationResult)
            } else {
                Result.failure()
                log(
                    this,
                    "LTUW: startWorker error $componentName is not instance of LocationTrackerUpdateModule"
                )
            }
        } else {
            Result.failure()
            log(
                this,
                "LTUW: startWorker error $componentName is not assignable to LocationTrackerUpdateModule"
            )
        }
    }

    override fun doWork(): Result {
        try {
            log(this, "LTUW: doWork")

            val intentString = inputData.getString("location_update_intent_string")
                ?: return Result.failure()

            val clazzNameString = inputData.getString("location_update_worker_name")
                ?: return Result.failure()

            // Rebuilds the Intent from the parcelled (Base64) string stored in the work input data.
            val bytes = Base64.decode(intentString, Base64.NO_WRAP)
            // Unmarshalling leaves the read position at the end, so it is reset to 0 before the
            // Intent is read.
            val parcel = Parcel.obtain().apply { unmarshall(bytes, 0, bytes.size); setDataPosition(0) }
            // The parcel is recycled once the Intent has been read from it.
            val intent = Intent.CREATOR.createFromParcel(parcel).also { parcel.recycle() }

            val locationResult = LocationResult.extractResult(intent) ?: return Result.failure()
            startWorker(locationResult, clazzNameString)

        } catch (e: Exception) {
            log(this, "LTUW: unkown error ${e.message}")
            return Result.failure()
        }

        return Result.success()
    }
}
