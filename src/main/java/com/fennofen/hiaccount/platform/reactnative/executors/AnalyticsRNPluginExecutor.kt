/*
 * Forwards an analytics action and its JSON parameters to GoogleAnalyticsWrapper. The outcome goes
 * back to React Native through one Callback as the string "success" or "error", and the wrapper's
 * own result string is not passed on.
 */
package com.fennofen.hiaccount.platform.reactnative.executors

import com.facebook.react.bridge.Callback
import com.fennofen.analytics.AnalyticsCallback
import com.fennofen.analytics.GoogleAnalyticsWrapper
import org.json.JSONArray
import org.json.JSONException

class AnalyticsRNPluginExecutor constructor(private var googleAnalyticsWrapper: GoogleAnalyticsWrapper) {

    @Throws(JSONException::class)
    fun logAnalytics(action: String, params: JSONArray, successCallback: Callback) {
        googleAnalyticsWrapper.execute(action, params, object : AnalyticsCallback {
            override fun success(result: String) {
                successCallback.invoke("success")
            }

            override fun error(result: String) {
                successCallback.invoke("error")
            }
        })
    }
}
