/*
 * Opens the device settings through SettingsUtils for the "open" action without sending any
 * callback to the page; any other action throws.
 */
package com.fennofen.hiaccount.platform.web.plugins.executors

import android.app.Activity
import android.webkit.WebView

import com.fennofen.hiaccount.commons.util.SettingsUtils
import com.fennofen.hiaccount.platform.web.WebRequest

class NativeSettingsExecutor(activity: Activity, webView: WebView) : BaseExecutor(activity, webView) {
    override fun execute(webRequest: WebRequest) {
        when (webRequest.action) {
            "open" -> {
                SettingsUtils(activity).openSettings()
            }
            else -> {
                throw Exception()
            }
        }
    }

    override fun getPluginName(): String {
        return "NativeSettings"
    }
}
