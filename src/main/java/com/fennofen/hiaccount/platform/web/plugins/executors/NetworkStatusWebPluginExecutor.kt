/*
 * Answers the web page's NetworkStatus plugin call: the getConnectionInfo action reads connection
 * details through NetworkStatusUtil and returns them to the JavaScript callback, and any other
 * action throws.
 */
package com.fennofen.hiaccount.platform.web.plugins.executors

import android.app.Activity
import android.webkit.WebView

import com.fennofen.hiaccount.commons.util.NetworkStatusUtil
import com.fennofen.hiaccount.platform.web.JsExecutor
import com.fennofen.hiaccount.platform.web.WebRequest

import java.util.Arrays

class NetworkStatusWebPluginExecutor(activity: Activity, webView: WebView) : BaseExecutor(activity, webView) {
    override fun getPluginName() = "NetworkStatus"

    override fun execute(webRequest: WebRequest) {
        when(webRequest.action) {
            "getConnectionInfo" -> {
                val connectionInfo = NetworkStatusUtil(activity).getConnectionInfo()
                // Arrays.toString wraps the single value in brackets, so a result text of abc
                // reaches the page as [abc].
                JsExecutor().executeSuccess(activity, webView, webRequest.callbackId, Arrays.toString(arrayOf(connectionInfo)))
            }
            else -> throw  Exception()
        }
    }
}
