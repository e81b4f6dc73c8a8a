/*
 * Handles two actions that a web view sends to this plugin: one starts a native eSIM container
 * activity with options from JavaScript, and the other returns a key chosen by build type and
 * flavor. execute dispatches on the request's action. The launch path answers the JS callback
 * first, then copies option strings and two nested string maps into a Bundle for the intent. The
 * key comes from native functions in a library loaded when the executor is constructed.
 */
package com.fennofen.hiaccount.platform.web.plugins.executors

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.webkit.WebView

import com.facebook.react.bridge.Arguments
import com.google.gson.Gson
import com.google.gson.internal.LinkedTreeMap
import com.fennofen.hiaccount.BuildConfig
import com.fennofen.hiaccount.platform.reactnative.esim.EsimContainerActivity
import com.fennofen.hiaccount.platform.web.JsExecutor
import com.fennofen.hiaccount.platform.web.WebRequest
import java.util.Locale

class EsimWebPluginExecutor(
    activity: Activity,
    webView: WebView
) : BaseExecutor(activity, webView) {

    /**
     * The native library has to be loaded before getUATKey or getProdKey can run, and loading it
     * at construction covers every later request.
     */
    init {
        System.loadLibrary("keys")
    }

    override fun execute(webRequest: WebRequest) {
        // An unknown action throws instead of answering the callback.
        when (webRequest.action) {
            "launchEsim" -> doLaunchEsim(webRequest.args, webRequest)
            "getESimKey" -> doGetEsimKey(webRequest)
            else -> throw Exception("No matching action for " + webRequest.action)
        }
    }

    private fun doLaunchEsim(args: Array<Any>, webRequest: WebRequest) {
        // The JS side gets its success reply before any option is read, so that reply does not
        // depend on anything below. Its payload is the string form of a one-element array holding
        // an empty string, which is [].
        JsExecutor().executeSuccess(activity, webView, webRequest.callbackId, arrayOf("").contentToString())
        val params: Bundle = Bundle()
        val intent = Intent(activity, EsimContainerActivity::class.java)
        // args[0] must be a map with string keys. A string option that is missing becomes a null
        // entry in the Bundle.
        val options: Map<String, Any> = args[0] as Map<String, Any>
        params.putString("initialPath", options["initialPath"] as String?)
        params.putString("apiKey", options["apiKey"] as String?)
        params.putString("apiSecret", options["apiSecret"] as String?)
        params.putString("baseUrl", options["baseUrl"] as String?)
        params.putString("env", options["env"] as String?)
        params.putBundle("initialParams", getInitialParams(options))
        params.putBundle("appInfo", getAppInfo(options))
        intent.putExtra("hiAppBundle", params)
        // The result comes back to the host activity tagged with request code 1123.
        activity.startActivityForResult(intent, 1123)
    }

    private fun doGetEsimKey(webRequest: WebRequest) {
        var key = "";
        // The production key is used only for release builds in the PROD environment
        if (BuildConfig.BUILD_TYPE.lowercase(Locale.ROOT) == "release" && BuildConfig.FLAVOR == "PROD") {
            key = getProdKey()
        } else {
            key = getUATKey()
        }
        // The key is wrapped in a one-entry JSON object, then placed in an array string, so the
        // callback receives [{"key":"…"}].
        val ret = LinkedTreeMap<String, String>()
        ret.put("key", key)
        val json = Gson().toJson(ret)
        JsExecutor().executeSuccess(activity, webView, webRequest.callbackId, arrayOf(json).contentToString())
    }

    /**
     * Returns null when initialParams is absent, is not a map of strings, or fails to convert; a
     * failure is only logged. Entries with null values are dropped, so {a:"x", b:null} gives a
     * Bundle holding only a.
     */
    private fun getInitialParams(options: Map<String, Any?>): Bundle? {
        if (options["initialParams"] != null) {
            try {
                val initialParams: LinkedTreeMap<String, String?> = options["initialParams"] as LinkedTreeMap<String, String?>
                val map = Arguments.createMap()
                for ((key, value) in initialParams) {
                    if (value != null) {
                        map.putString(key, value)
                    }
                }
                return Arguments.toBundle(map)
            } catch (e: java.lang.Exception) {
                e.apply {
                    Log.d(getPluginName(), this.toString())
                }
            }
        }
        return null
    }

    /**
     * Converts appInfo with the same rules as getInitialParams.
     */
    private fun getAppInfo(options: Map<String, Any?>): Bundle? {
        if (options["appInfo"] != null) {
            try {
                val appInfo: LinkedTreeMap<String, String?> = options["appInfo"] as LinkedTreeMap<String, String?>
                val map = Arguments.createMap()
                for ((key, value) in appInfo) {
                    if (value != null) {
                        map.putString(key, value)
                    }
                }
                return Arguments.toBundle(map)
            } catch (e: java.lang.Exception) {
                e.apply {
                    Log.d(getPluginName(), this.toString())
                }
            }
        }
        return null
    }

    /**
     * This name is also the log tag used by the two Bundle helpers.
     */
    override fun getPluginName(): String {
        return "SplashScreen"
    }

    /**
     * Both key functions are resolved from the native library loaded in init.
     */
    external fun getUATKey(): String
    external fun getProdKey(): String
}
