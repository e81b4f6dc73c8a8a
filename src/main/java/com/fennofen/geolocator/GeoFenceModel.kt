/*
 * Handles geofence permissions, setup and removal. Permission answers go to a
 * GeoFencePermissionCallback, while setup and removal are passed on to Geofencer and
 * LocationTracker. A location request stores its callback in a field that the shared lambda reads
 * when the answer comes, so a newer request replaces the callback that an earlier pending one
 * would use. Setup adds the geofence worker first, and the tracking changes happen only when that
 * succeeds; anything thrown along the way becomes a callback failure or a log line.
 */
package com.fennofen.geolocator

import android.Manifest
import android.content.Context
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import com.fennofen.geolocator.geofencer.Geofencer
import com.fennofen.geolocator.tracking.LocationTracker
import com.fennofen.geolocator.utils.getGson
import com.fennofen.geolocator.utils.getSharedPrefs
import com.fennofen.geolocator.utils.log
import com.fennofen.geolocator.utils.loge
import com.fennofen.geolocator.utils.requestLocationPermission

internal class GeoFenceModel : GeoFenceInterface {
    /**
     * Both request methods set this field, but only the location lambda reads it.
     */
    private var resultCallback: GeoFencePermissionCallback? = null
    private var targetSdkVersion = -1
    override fun requestPNPermissions(
        activity: FragmentActivity,
        resultCallback: GeoFencePermissionCallback
    ) {
        this.resultCallback = resultCallback
        // A launcher is registered with the activity's result registry on each request (allowed
        // after the activity has started) and unregistered on the answer; the result goes to the
        // callback passed in, not the stored field.
        var actionPermission: ActivityResultLauncher<String>? = null
        actionPermission = activity.activityResultRegistry.register(
            "geofence_pn_permission",
            ActivityResultContracts.RequestPermission()
        ) { success ->
            // An answer kept from before a recreate comes inside register, before the launcher is
            // set; it is dropped and the launch below asks again.
            (actionPermission ?: return@register).unregister()
            when (success) {
                true -> resultCallback.onSuccess()
                false -> resultCallback.onFailure(PermissionResult.PN_NOT_GRANTED)
            }
        }
        actionPermission.launch(
            Manifest.permission.POST_NOTIFICATIONS
        )
    }

    override fun requestLocationPermissions(
        resultCallback: GeoFencePermissionCallback,
        activity: FragmentActivity
    ) {
        this.resultCallback = resultCallback
        requestLocationPermissionLambda(activity)
    }

    /**
     * This property is initialised at construction, so it is ready before any request runs; it
     * passes the activity to the permission helper and turns the answer into a call on the stored
     * callback.
     */
    private val requestLocationPermissionLambda: (FragmentActivity) -> Unit = { activity ->
        log("requestLocationPermissionLambda")
        requestLocationPermission(activity = activity) { permission ->
            run {
                // A grant means success. A denial where a rationale should be shown gives
                // LOCATION_SHOW_RATIONALE; any other denial gives LOCATION_NOT_GRANTED.
                if (permission.granted) resultCallback?.onSuccess()
                else {
                    if (permission.shouldShowRequestPermissionRationale) resultCallback?.onFailure(
                        PermissionResult.LOCATION_SHOW_RATIONALE
                    )
                    else {
                        resultCallback?.onFailure(PermissionResult.LOCATION_NOT_GRANTED)
                        log("goto settings for ${permission.name}")
                    }
                }
            }
        }
    }

    override fun setUpGeoFence(builder: GeoFenceConfig) {
        runCatching {
            // A null geofence fails at once, with no Geofencer call and no change to tracking.
            if (builder.geoFence == null) {
                builder.callback.onFailure(IllegalStateException(" failed to get geofence !"))
            } else {
                log("geofence :: ${getGson().toJson(builder.geoFence!!)}")
                // The tracking work waits for the worker's onSuccess. The background flag is
                // written even when foreground tracking is off, so false overwrites an earlier
                // true.
                Geofencer(builder.context).addGeofenceWorker(
                    builder.geoFence!!,
                    builder.notificationClazz,
                    onSuccess = {
                        if (builder.startTrackingInFG) {
                            log("startTracking is true")
                            // Earlier updates are removed before new ones are requested with this
                            // config's tracker class.
                            LocationTracker.removeLocationUpdates(builder.context)
                            LocationTracker.requestLocationUpdates(
                                builder.context,
                                builder.trackerClazz
                            )
                        }

                        getSharedPrefs(builder.context).edit()
                            .putBoolean(
                                LocationTracker.SHOULD_START_TRACKING_KEY,
                                builder.startTrackingInBG
                            )
                            .apply()
                        builder.callback.onSuccess()
                    },
                    onFailure = {
                        builder.callback.onFailure(IllegalStateException(it))
                    }
                )
            }
        }.getOrElse {
            // Both this path and the two above wrap the error, so every failure reaches the
            // callback as an IllegalStateException.
            builder.callback.onFailure(IllegalStateException(it))
        }
    }

    override fun removeAllGeoFence(context: Context) {
        runCatching {
            // Tracking stops before geofence removal starts. A removal that reports failure is
            // ignored, and only a thrown exception is logged.
            LocationTracker.removeLocationUpdates(context)
            Geofencer(context).removeAll(
                onSuccess = {
                    log("removeAllGeoFence: success")
                },
                onFailure = {
                }
            )
        }.onFailure {
            loge("removeAllGeoFence failed!")
        }
    }
}
