package com.fennofen.hiaccount.platform.web.plugins.executors

import android.app.Activity
import android.webkit.WebView

import com.fennofen.geolocator.GeoFenceConfig
import com.fennofen.geolocator.GeoFenceModel
import com.fennofen.geolocator.SetUpGeoFenceCallback
import com.fennofen.hiaccount.geofence.LocationTrackerWorker
import com.fennofen.hiaccount.geofence.NotificationWorker
import com.fennofen.hiaccount.platform.web.JsExecutor
import com.fennofen.hiaccount.platform.web.WebRequest

class GeoFencePluginExecutor(
    activity: Activity,
    webView: WebView
) : BaseExecutor(activity, webView) {

    override fun execute(webRequest: WebRequest) {
        when (webRequest.action) {
            "launchGeoFence" -> doLaunchGeoFence(webRequest)
            else -> throw Exception("No matching action for " + webRequest.action)
        }
    }

    private fun doLaunchGeoFence(webRequest: WebRequest) {
        JsExecutor().executeSuccess(activity, webView, webRequest.callbackId, arrayOf("").contentToString())

        GeoFenceModel()
        GeoFenceConfig(
            context = activity,
            geoFence = null,
            notificationClazz = NotificationWorker::class.java,
            trackerClazz = LocationTrackerWorker::class.java,
            callback = object : SetUpGeoFenceCallback {
                override fun onSuccess() {

                }
                override fun onFailure(error: java.lang.Exception) {
                    error.localizedMessage
                }
            }
        )
    }

    override fun getPluginName(): String {
        return "SplashScreen"
    }
}
