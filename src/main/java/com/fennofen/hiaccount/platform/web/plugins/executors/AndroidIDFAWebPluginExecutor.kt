/*
 * Answers the page's getAdInfo action with the text from AndroidIDFAUtil, sent to the request's
 * callback id; any other action throws a bare Exception.
 */
package com.fennofen.hiaccount.platform.web.plugins.executors

import android.app.Activity
import android.webkit.WebView

import com.fennofen.hiaccount.commons.util.AndroidIDFAUtil
import com.fennofen.hiaccount.platform.web.JsExecutor
import com.fennofen.hiaccount.platform.web.WebRequest

class AndroidIDFAWebPluginExecutor(
    activity: Activity,
    webView: WebView
) : BaseExecutor(activity, webView) {

    override fun execute(webRequest: WebRequest) {
        when (webRequest.action) {
            "getAdInfo" -> {
                val adInfo = AndroidIDFAUtil(activity).getAdInfo()
                // Unlike the analytics executor, adInfo is not JSON-encoded first: a value
                // {"id":"x"} is sent as [{"id":"x"}].
                JsExecutor().executeSuccess(activity,
                    webView,
                    webRequest.callbackId,
                    arrayOf(adInfo).contentToString()
                )
            }
            else -> {
                throw Exception()
            }
        }
    }

    override fun getPluginName(): String {
        return "AndroidIDFA"
    }
}
