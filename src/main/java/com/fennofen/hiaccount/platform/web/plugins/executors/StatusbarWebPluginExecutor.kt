/*
 * Handles the StatusBar plugin by passing color and overlay settings to StatusbarUtil and replying
 * success to the JavaScript callback for each known action; unknown actions throw.
 */
package com.fennofen.hiaccount.platform.web.plugins.executors

import android.app.Activity
import android.webkit.WebView

import com.fennofen.hiaccount.commons.util.StatusbarUtil
import com.fennofen.hiaccount.platform.web.JsExecutor
import com.fennofen.hiaccount.platform.web.WebRequest

import java.util.Arrays

class StatusbarWebPluginExecutor(activity: Activity, webView: WebView) : BaseExecutor(activity, webView) {
    override fun getPluginName() = "StatusBar"

    override fun execute(webRequest: WebRequest) {
        when(webRequest.action) {
            "_ready" -> {
                // _ready changes nothing and only acknowledges the call.
                JsExecutor().executeSuccess(activity, webView, webRequest.callbackId, Arrays.toString(arrayOf("")))
            }
            "backgroundColorByHexString" -> {
                // The first argument must be a string and is passed on unchanged.
                StatusbarUtil(activity).setStatusBarBackgroundColor(webRequest.args[0] as String)
                JsExecutor().executeSuccess(activity, webView, webRequest.callbackId, Arrays.toString(arrayOf("")))
            }
            "overlaysWebView" -> {
                // The first argument must be a Boolean; any other type fails the cast before a
                // reply is sent.
                StatusbarUtil(activity).setStatusBarTransparent(webRequest.args[0] as Boolean)
                JsExecutor().executeSuccess(activity, webView, webRequest.callbackId, Arrays.toString(arrayOf("")))
            }
            else -> throw Exception()
        }
    }
}
