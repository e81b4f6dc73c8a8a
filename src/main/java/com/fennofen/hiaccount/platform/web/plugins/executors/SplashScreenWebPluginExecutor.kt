/*
 * Lets the page show or hide the splash screen through the hosting activity, which serves as the
 * SplashScreenCallback.
 */
package com.fennofen.hiaccount.platform.web.plugins.executors

import android.app.Activity
import android.webkit.WebView

import com.fennofen.hiaccount.commons.util.SplashScreenCallback
import com.fennofen.hiaccount.platform.web.JsExecutor
import com.fennofen.hiaccount.platform.web.WebRequest

import java.util.Arrays

class SplashScreenWebPluginExecutor(activity: Activity, webView: WebView) : BaseExecutor(activity, webView) {
    /**
     * The cast runs at construction, so building this executor for an activity that is not a
     * SplashScreenCallback fails at once.
     */
    private var splashScreenCallback = activity as SplashScreenCallback

    override fun getPluginName() = "SplashScreen"

    override fun execute(webRequest: WebRequest) {
        when(webRequest.action) {
            "show" -> {
                // Only show replies to the JavaScript callback; hide sends no reply.
                splashScreenCallback.show()
                JsExecutor().executeSuccess(activity, webView, webRequest.callbackId, Arrays.toString(arrayOf("")))
            }
            "hide" -> splashScreenCallback.hide()
            else -> throw  Exception()
        }
    }
}
