package com.fennofen.analytics

import android.app.Activity
import android.content.Context

import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker

import org.json.JSONArray

/**
 * Google Analytics for the page's "UniversalAnalytics" service and the React Native modules: one
 * tracker for the whole app, started by startTrackerWithId, that the other actions use.
 */
class GoogleAnalyticsWrapper private constructor(context: Context) {

    private val analytics: GoogleAnalytics = GoogleAnalytics.getInstance(context)
    private var tracker: Tracker? = null
    private val customDimensions = HashMap<Int, String>()

    fun execute(action: String, args: JSONArray?, callback: AnalyticsCallback) {
        // Null args act as an empty array, so every optX read returns its default: "", 0 or false.
        val params = args ?: JSONArray()
        if (action == "startTrackerWithId") {
            val id = params.optString(0)
            if (id.isEmpty()) {
                callback.error("tracker id is not valid")
                return
            }
            // The dispatch period is only set when positive; a missing or zero argument keeps the
            // library's default.
            if (params.optInt(1) > 0) {
                analytics.setLocalDispatchPeriod(params.optInt(1))
            }
            // Starting again replaces the tracker; custom dimensions already added stay and apply
            // to its hits.
            tracker = analytics.newTracker(id)
            callback.success("tracker started")
            return
        }
        // Local copy, so the null check holds for the whole when block.
        val tracker = this.tracker
        if (tracker == null) {
            callback.error("Tracker not started")
            return
        }
        when (action) {
            "setUserId" -> {
                tracker.set("&uid", params.optString(0))
                callback.success("Set user id: " + params.optString(0))
            }
            "setAppVersion" -> {
                tracker.set("&av", params.optString(0))
                callback.success("Set app version: " + params.optString(0))
            }
            "addCustomDimension" -> {
                // Keyed by dimension index: the same index overwrites, and a missing index becomes
                // 0. Dimensions go on later screen views and events only, never on exceptions or
                // timings.
                customDimensions[params.optInt(0)] = params.optString(1)
                callback.success("custom dimension started")
            }
            "trackView" -> {
                val screen = params.optString(0)
                if (screen.isEmpty()) {
                    callback.error("Expected one non-empty string argument.")
                    return
                }
                val hit = HitBuilders.ScreenViewBuilder()
                // trackView reads arguments 0 and 2; true at index 2 starts a new session.
                if (params.optBoolean(2)) {
                    hit.setNewSession()
                }
                customDimensions.forEach { (index, value) -> hit.setCustomDimension(index, value) }
                // The screen name is set on the tracker, so it also stays on hits sent after this
                // one.
                tracker.setScreenName(screen)
                tracker.send(hit.build())
                callback.success("Track Screen: $screen")
            }
            "trackEvent" -> {
                val category = params.optString(0)
                if (category.isEmpty()) {
                    callback.error("Expected non-empty string arguments.")
                    return
                }
                // Only the category is required; a missing action or label is "" and a missing
                // value is 0.
                val hit = HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(params.optString(1))
                    .setLabel(params.optString(2))
                    .setValue(params.optLong(3))
                if (params.optBoolean(4)) {
                    hit.setNewSession()
                }
                customDimensions.forEach { (index, value) -> hit.setCustomDimension(index, value) }
                tracker.send(hit.build())
                callback.success("Track Event: $category")
            }
            "trackException" -> {
                val description = params.optString(0)
                tracker.send(HitBuilders.ExceptionBuilder()
                    .setDescription(description)
                    .setFatal(params.optBoolean(1))
                    .build())
                callback.success("Track Exception: $description")
            }
            "trackTiming" -> {
                val category = params.optString(0)
                tracker.send(HitBuilders.TimingBuilder()
                    .setCategory(category)
                    .setValue(params.optLong(1))
                    .setVariable(params.optString(2))
                    .setLabel(params.optString(3))
                    .build())
                callback.success("Track Timing: $category")
            }
            else -> callback.error("Invalid action: $action")
        }
    }

    companion object {
        /**
         * Holds the application context, never the activity, so no activity outlives its screen
         * through this instance.
         */
        private var instance: GoogleAnalyticsWrapper? = null

        @JvmStatic
        @Synchronized
        fun getInstance(activity: Activity): GoogleAnalyticsWrapper {
            return instance ?: GoogleAnalyticsWrapper(activity.applicationContext).also { instance = it }
        }
    }
}
