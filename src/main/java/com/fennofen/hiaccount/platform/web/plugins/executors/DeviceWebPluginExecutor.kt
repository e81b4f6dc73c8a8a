/*
 * Answers "getDeviceInfo" by reading DeviceUtil on the calling thread and returning the result to
 * the page's callbackId. Other actions throw.
 */
package com.fennofen.hiaccount.platform.web.plugins.executors

import android.app.Activity
import android.webkit.WebView

import com.fennofen.hiaccount.commons.util.DeviceUtil
import com.fennofen.hiaccount.platform.web.JsExecutor
import com.fennofen.hiaccount.platform.web.WebRequest

import java.util.Arrays

class DeviceWebPluginExecutor(activity: Activity, webView: WebView) :
    BaseExecutor(activity, webView) {
    override fun execute(webRequest: WebRequest) {
        when (webRequest.action) {
            "getDeviceInfo" -> {
                val deviceInfo = DeviceUtil(activity).getDeviceInfo()
                JsExecutor().executeSuccess(
                    activity,
                    webView,
                    webRequest.callbackId,
                    Arrays.toString(arrayOf(deviceInfo))
                )
            }
            else -> throw Exception()
        }

    }

    override fun getPluginName(): String {
        return "Device"
    }
}
