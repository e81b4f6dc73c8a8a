/*
 * Lets the web page open another app or ask whether it can be opened. `execute` wraps the request
 * arguments in a `JSONArray`. The two helpers read "packageName" and "uri" from the object at
 * index 0. "launch" hands both values to `IntentLaunchersUtil` and then reports success.
 * "canLaunch" answers with the success callback or the error callback.
 */
package com.fennofen.hiaccount.platform.web.plugins.executors

import android.app.Activity
import android.webkit.WebView

import com.fennofen.hiaccount.commons.util.IntentLaunchersUtil
import com.fennofen.hiaccount.platform.web.JsExecutor
import com.fennofen.hiaccount.platform.web.WebRequest

import org.json.JSONArray
import org.json.JSONObject

class ExternalAppLauncherExecutor(
    activity: Activity,
    webView: WebView
) : BaseExecutor(activity, webView) {

    override fun execute(webRequest: WebRequest) {
        // Null arguments give a null array, which makes either helper's cast throw once an action
        // reads it.
        val json: JSONArray? = when (webRequest.args) {
            null -> null
            else -> JSONArray(webRequest.args)
        }
        when (webRequest.action) {
            "launch" -> {
                // The package name is read before the uri, so a request missing either key throws
                // `JSONException` before any launch is attempted.
                IntentLaunchersUtil().launchExternalApp(activity, getPackageName(json), getUriString(json))
                JsExecutor().executeSuccess(
                    activity,
                    webView,
                    webRequest.callbackId,
                    arrayOf("").contentToString()
                )
            }

            "canLaunch" -> {
                val canLaunchStatus: Boolean = IntentLaunchersUtil().canLaunchExternalApp(activity, getPackageName(json))
                // The yes/no answer is carried by which callback fires, not by the payload, which
                // is the same for both.
                if (canLaunchStatus) {
                    JsExecutor().executeSuccess(
                        activity,
                        webView,
                        webRequest.callbackId,
                        arrayOf("").contentToString()
                    )
                } else {
                    JsExecutor().executeError(
                        activity,
                        webView,
                        webRequest.callbackId,
                        arrayOf("").contentToString()
                    )
                }
            }

            else -> throw Exception()
        }
    }

    private fun getUriString(transformedArgs: JSONArray?): String {
        // A first element that is not a `JSONObject` fails the cast, and an absent "uri" key makes
        // `getString` throw.
        val payload: JSONObject = (transformedArgs?.get(0) as JSONObject)
        return payload.getString("uri")
    }

    private fun getPackageName(transformedArgs: JSONArray?): String {
        val payload: JSONObject = (transformedArgs?.get(0) as JSONObject)
        return payload.getString("packageName")
    }

    override fun getPluginName(): String {
       return "Launcher"
    }
}
