/*
 * Handles the page's "clear" call by clearing cookies through CookiesUtil and then replying
 * success to the callbackId. Any other action throws a bare Exception.
 */
package com.fennofen.hiaccount.platform.web.plugins.executors

import android.app.Activity
import android.webkit.WebView

import com.fennofen.hiaccount.commons.util.CookiesUtil
import com.fennofen.hiaccount.platform.web.JsExecutor
import com.fennofen.hiaccount.platform.web.WebRequest

import java.util.Arrays

class CookiesWebPluginExecutor(activity: Activity, webView: WebView) :
    BaseExecutor(activity, webView) {
    override fun execute(webRequest: WebRequest) {
        when(webRequest.action) {
            "clear" -> {
                // Runs synchronously before the reply, so the page hears success only after
                // CookiesUtil.clear() has returned.
                CookiesUtil(activity).clear()
                JsExecutor().executeSuccess(
                    activity,
                    webView,
                    webRequest.callbackId,
                    Arrays.toString(arrayOf(""))
                )
            }
            else -> throw Exception()
        }
    }

    override fun getPluginName(): String {
        return "Cookies"
    }
}
