/*
 * Handles the Sim plugin: getSimInfo reads SIM details through SimUtil and returns them to the
 * JavaScript callback, and any other action throws a plain Exception with no message.
 */
package com.fennofen.hiaccount.platform.web.plugins.executors

import android.app.Activity
import android.webkit.WebView

import com.fennofen.hiaccount.commons.util.SimUtil
import com.fennofen.hiaccount.platform.web.JsExecutor
import com.fennofen.hiaccount.platform.web.WebRequest

import java.util.Arrays

import org.json.JSONException

class SimWebPluginExecutor(activity: Activity, webView: WebView) : BaseExecutor(activity, webView) {
    override fun getPluginName() = "Sim"

    @Throws(JSONException::class)
    override fun execute(webRequest: WebRequest) {
        when(webRequest.action) {
            "getSimInfo" -> {
                val simInfo = SimUtil(activity).getSimInfo()
                // The SIM info is sent as a single bracketed element built by Arrays.toString.
                JsExecutor().executeSuccess(activity, webView, webRequest.callbackId, Arrays.toString(arrayOf(simInfo)))
            }
            else -> throw  Exception()
        }
    }
}
