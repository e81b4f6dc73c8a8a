/*
 * Filters incoming broadcasts and turns each valid location update into background work. onReceive
 * stops, logging the reason, unless the intent is non-null, has the ACTION_PROCESS_UPDATES action
 * and carries a LocationResult. It then reads a class name from shared preferences and enqueues
 * one-time work with that name and the intent.
 */
package com.fennofen.geolocator.tracking.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.location.LocationResult
import com.fennofen.geolocator.tracking.LocationTracker
import com.fennofen.geolocator.utils.enqueueOneTimeLocationUpdateWorkRequest
import com.fennofen.geolocator.utils.getSharedPrefs
import com.fennofen.geolocator.utils.gson
import com.fennofen.geolocator.utils.log
import com.fennofen.geolocator.utils.loge

/**
 * Receives location update broadcasts and hands them to a one-time worker.
 */
class LocationTrackerUpdateBroadcastReceiver : BroadcastReceiver() {

    companion object {
        internal val ACTION_PROCESS_UPDATES =
            "com.fennofen.geolocator.tracking.service.PROCESS_UPDATES"
    }

    override fun onReceive(context: Context, intent: Intent?) {
        log(this, "LTUW: onReceive $intent")
        if (intent == null) {
            loge(this, "LTUW: intent is null")
            return
        }
        if (ACTION_PROCESS_UPDATES != (intent.action)) {
            loge(this, "LTUW: action is not matching")
            return
        }
        // Returns null when the intent carries no location result.
        val result = LocationResult.extractResult(intent)
        if (result == null) {
            loge(this, "LTUW: cannot extractResult from intent")
            return
        }
        log(this, "LTUW: result = $result")
        // The empty default makes a missing key fall into the emptiness check below.
        val intentClassName =
            context.getSharedPrefs().getString(LocationTracker.TRACKER_PACKAGE_NAME_KEY, "")
        log(this, "LTUW: intentClassName : $intentClassName")

        if (intentClassName.isNullOrEmpty()) {
            loge(this, "LTUW: intentClassName is null")
            return
        }
        // The whole intent is passed on rather than the extracted result.
        context.enqueueOneTimeLocationUpdateWorkRequest(intentClassName, intent)
    }
}
