/*
 * Reacts to the boot-completed broadcast by enqueuing a one-time boot work request; any other
 * action, a null intent or a null context does nothing.
 */
package com.fennofen.geolocator.geofencer.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.fennofen.geolocator.utils.DebugExtensions

class GeofenceBootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        DebugExtensions.log(this, "GeofenceBootReceiver: onReceive $intent")

        if (intent == null) return

        when (intent.action) {
            Intent.ACTION_BOOT_COMPLETED -> {
                enqueueWork(context, intent)
            }
        }
    }

    private fun enqueueWork(context: Context?, intent: Intent?) {
        DebugExtensions.log(this, "GFBR: enqueueWork ")
        if (context == null) return // don't do anything with null context
        // The intent is not passed on, so the work request gets only the context.
        DebugExtensions.enqueueOneTimeBootWorkRequest(context)
    }
}
