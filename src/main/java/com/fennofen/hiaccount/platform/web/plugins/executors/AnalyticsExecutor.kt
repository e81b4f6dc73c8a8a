/*
 * Forwards an analytics request from the web page to the wrapper that
 * GoogleAnalyticsWrapper.getInstance returns for this activity. The wrapper answers through a
 * callback, and each answer goes back through JsExecutor under the request's callback id.
 */
package com.fennofen.hiaccount.platform.web.plugins.executors

import android.app.Activity
import android.webkit.WebView

import com.google.gson.Gson
import com.fennofen.analytics.AnalyticsCallback
import com.fennofen.analytics.GoogleAnalyticsWrapper
import com.fennofen.hiaccount.platform.web.JsExecutor
import com.fennofen.hiaccount.platform.web.WebRequest

import org.json.JSONArray

class AnalyticsExecutor(activity: Activity, webView: WebView) : BaseExecutor(activity, webView) {

    private val analyticsPlugin: GoogleAnalyticsWrapper =
        GoogleAnalyticsWrapper.getInstance(activity)

    override fun getPluginName(): String {
        return "UniversalAnalytics"
    }

    override fun execute(webRequest: WebRequest) {

        // Null args stay null for the wrapper; any other text must be a JSON array, or JSONArray
        // throws a JSONException.
        val args = webRequest.args?.let {
            JSONArray(it)
        }

        analyticsPlugin.execute(webRequest.action, args, object : AnalyticsCallback {
            override fun success(result: String) {
                // Gson quotes the result, and contentToString wraps it in brackets, so a result ok
                // reaches the page as ["ok"]. Errors below use the same format.
                JsExecutor().executeSuccess(
                    activity,
                    webView,
                    webRequest.callbackId,
                    arrayOf(Gson().toJson(result)).contentToString()
                )
            }

            override fun error(result: String) {
                JsExecutor().executeError(
                    activity,
                    webView,
                    webRequest.callbackId,
                    arrayOf(Gson().toJson(result)).contentToString()
                )
            }
        })
    }
}
