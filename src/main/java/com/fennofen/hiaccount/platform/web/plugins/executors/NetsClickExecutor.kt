/*
 * Forwards every action to NetsMobileSDK together with its arguments as a JSONArray and a key
 * chosen by build type. It then passes the SDK's callback string back to the page as a
 * JSON-encoded success or error.
 */
package com.fennofen.hiaccount.platform.web.plugins.executors

import android.app.Activity
import android.webkit.WebView

import com.google.gson.Gson
import com.fennofen.hiaccount.BuildConfig
import com.fennofen.hiaccount.platform.web.JsExecutor
import com.fennofen.hiaccount.platform.web.WebRequest
import com.fennofen.netsclick.NetsClickCallback
import com.fennofen.netsclick.NetsMobileSDK

import java.util.Locale

import org.json.JSONArray

class NetsClickExecutor(activity: Activity, webView: WebView) : BaseExecutor(activity, webView) {
    /**
     * Assigned in the second init block, which runs after the library load because Kotlin runs
     * init blocks in declaration order.
     */
    private var netsMobile: NetsMobileSDK

    init {
        System.loadLibrary("keys")
    }

    external fun getProdKey() : String
    external fun getUATKey() : String

    override fun getPluginName(): String {
       return "NetsMobileSDK"
    }

    init {
        this.netsMobile = NetsMobileSDK(activity)
    }

    override fun execute(webRequest: WebRequest) {
        // Null args become a null JSONArray rather than an empty one.
        val jsonArray : JSONArray? = if(webRequest.args != null){ JSONArray(webRequest.args) } else {null}
        netsMobile.execute(webRequest.action,getDecKey(), jsonArray, object: NetsClickCallback {
            override fun error(value: String) {
                val gson = Gson()
                // Gson quotes and escapes the string before it is bracketed, so the value abc
                // reaches the page as ["abc"].
                JsExecutor().executeError(activity, webView, webRequest.callbackId, arrayOf(gson.toJson(value)).contentToString())
            }

            override fun success(value: String) {
                val gson = Gson()
                JsExecutor().executeSuccess(activity, webView, webRequest.callbackId, arrayOf(gson.toJson(value)).contentToString())
            }

        })
    }

    private fun getDecKey() : String {
        // Unlike the Ixrerex check, any release build gets the production key, whatever the flavor.
        if(BuildConfig.BUILD_TYPE.lowercase(Locale.ROOT) == "release") {
            return getProdKey()
        }

        return getUATKey()
    }
}
