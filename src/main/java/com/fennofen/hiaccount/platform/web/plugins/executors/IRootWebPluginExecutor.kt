/*
 * Serves the web page's "IRoot" plugin calls. The only action, "isRooted", asks IRootUtil for the
 * device's root status and passes it to the request's success callback, and every other action
 * throws.
 */
package com.fennofen.hiaccount.platform.web.plugins.executors

import android.app.Activity
import android.webkit.WebView

import com.fennofen.hiaccount.commons.util.IRootUtil
import com.fennofen.hiaccount.platform.web.JsExecutor
import com.fennofen.hiaccount.platform.web.WebRequest

class IRootWebPluginExecutor(activity: Activity, webView: WebView) : BaseExecutor(activity, webView) {
    override fun execute(webRequest: WebRequest) {
        when (webRequest.action) {
            "isRooted" -> {
                val status: Boolean = IRootUtil(activity).isRooted()
                // The callback receives "[true]" or "[false]".
                JsExecutor().executeSuccess(activity, webView, webRequest.callbackId, arrayOf(status).contentToString())
            }
            else -> {
                throw Exception()
            }
        }
    }

    override fun getPluginName(): String {
        return "IRoot"
    }
}
