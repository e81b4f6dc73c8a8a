/*
 * Answers the page's "getPreferredLanguage" request with the language from `GlobalizationUtil`.
 * Any other action throws.
 */
package com.fennofen.hiaccount.platform.web.plugins.executors

import android.app.Activity
import android.webkit.WebView

import com.fennofen.hiaccount.commons.util.GlobalizationUtil
import com.fennofen.hiaccount.platform.web.JsExecutor
import com.fennofen.hiaccount.platform.web.WebRequest

class GlobalizationWebPluginExecutor(
    activity: Activity,
    webView: WebView
) : BaseExecutor(activity, webView) {

    override fun execute(webRequest: WebRequest) {
        when (webRequest.action) {
            "getPreferredLanguage" -> {
                val globalizationUtil = GlobalizationUtil(activity)
                val preferredLanguage = globalizationUtil.getPreferredLanguage()
                // The value is placed unquoted inside brackets, so a language of "en" is sent as
                // "[en]", not as a JSON string.
                JsExecutor().executeSuccess(activity, webView, webRequest.callbackId, arrayOf(preferredLanguage).contentToString())
            }
            else -> throw Exception()
        }
    }

    override fun getPluginName(): String {
        return "Globalization"
    }
}
