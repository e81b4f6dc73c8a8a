/*
 * Receives a geofencing event, checks it, looks up the first triggering fence in the local
 * repository by its request id and enqueues a one-time work request with that fence's id. A null
 * context, intent or event, an event error, a transition other than enter, dwell or exit, or an
 * empty triggering list ends it without work. Only the first triggering fence is handled; any
 * others in the same event are dropped.
 */
package com.fennofen.geolocator.geofencer.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingEvent
import com.fennofen.geolocator.geofencer.GeofenceRepository
import com.fennofen.geolocator.utils.DebugExtensions

/**
 * This class gets automatically triggered on geofence event per fence.
 */
class GeofenceBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null) {
            return
        }

        if (intent == null) {
            return
        }


        val geofencingEvent = GeofencingEvent.fromIntent(intent)
        if (geofencingEvent == null) {
            return
        }

        // An error occurred during geo-fence monitoring
        if (geofencingEvent.hasError()) {
            DebugExtensions.log(this, "geofencing errorCode: ${geofencingEvent.errorCode}")
            return
        }

        val geofenceTransition = geofencingEvent.geofenceTransition
        DebugExtensions.log(this, "geo fence was triggered : geofenceTransition: $geofenceTransition")

        // The empty branches let the three known transitions through; only the else branch
        // returns.
        when (geofenceTransition) {
            Geofence.GEOFENCE_TRANSITION_ENTER -> {
            }
            Geofence.GEOFENCE_TRANSITION_DWELL -> {
            }
            Geofence.GEOFENCE_TRANSITION_EXIT -> {
            }
            else -> {
                DebugExtensions.log(this, "unknow geofencing error")
                return
            }
        }

        // geofence event should be available now
        val triggeringGeofences = geofencingEvent.triggeringGeofences
        DebugExtensions.log(this, "unknow geofencing error : size" + triggeringGeofences?.size)

        // There must be at least one triggering geofence
        if ((triggeringGeofences?.size ?: 0) <= 0) {
            return
        }

        // get the existing fence
        val geofenceRep = GeofenceRepository(context)

        // These lines only log the stored count, the first stored id and the requested id; none of
        // these values is used further.
        DebugExtensions.log(this, "unknow geofencing error: count" + geofenceRep.getAll().size)
        val geofence = geofenceRep.getAll().firstOrNull()
        DebugExtensions.log(this, "unknow geofencing error: first ID or null" + geofence?.id)
        val requested = triggeringGeofences?.get(0)?.requestId
        DebugExtensions.log(this, "unknow geofencing error: requestID or null" + requested)

        // If the request id matches no stored fence, nothing is enqueued.
        val geofenceFromLocalDB = geofenceRep.get(triggeringGeofences?.get(0)?.requestId)
        if(geofenceFromLocalDB == null) {
            // failed
            DebugExtensions.log(this, "geo could not get geofence ")
            return
        }
        val requestID = triggeringGeofences?.get(0)?.requestId
        // Looks up the same id again; the elvis return also covers a null result here.
        val fence = geofenceRep.get(requestID) ?: return

        DebugExtensions.log(this, "geofence enqeue work geofence="+ fence)
        // start the enqueue system
        DebugExtensions.log(this, "geofence enqeue work geofence=" + (fence.toString()) + " intentClassName=" + fence.intentClassName)
        // Only the fence id is handed to the work request, not the fence object itself.
        DebugExtensions.enqueueOneTimeWorkRequest(context, fence.id)
    }
}
