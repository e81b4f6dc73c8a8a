/*
 * Serves "InAppBrowser" plugin calls: "open" passes three string arguments to InAppBrowserUtil and
 * then reports success, "injectScriptCode" only reports success, and any other action throws.
 */
package com.fennofen.hiaccount.platform.web.plugins.executors

import android.app.Activity
import android.webkit.WebView

import com.fennofen.hiaccount.commons.util.InAppBrowserUtil
import com.fennofen.hiaccount.platform.web.JsExecutor
import com.fennofen.hiaccount.platform.web.WebRequest

class InAppBrowserWebPluginExecutor(activity: Activity, webView: WebView) : BaseExecutor(activity, webView) {
    override fun execute(webRequest: WebRequest) {
        when (webRequest.action) {
            "open" -> {
                // Needs args present with Strings at indexes 0, 1 and 2; null args, a shorter list
                // or another type throws before any callback is sent.
                InAppBrowserUtil(activity).openURL(webRequest.args!![0] as String, webRequest.args[1] as String, webRequest.args[2] as String)
                JsExecutor().executeSuccess(activity, webView, webRequest.callbackId, arrayOf("").contentToString())
            }
            "injectScriptCode" -> {
                JsExecutor().executeSuccess(activity, webView, webRequest.callbackId, arrayOf("").contentToString())
            }
            else -> {
                throw Exception()
            }
        }
    }

    override fun getPluginName(): String {
        return "InAppBrowser"
    }
}
