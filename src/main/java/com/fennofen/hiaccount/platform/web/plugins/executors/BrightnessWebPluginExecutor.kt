/*
 * Bridges web-page brightness requests to BrightnessUtil. execute picks the action and hands
 * BrightnessUtil a callback, and only the matching success method sends the value back to the
 * page's callbackId through JsExecutor; the other method on each callback only logs.
 */
package com.fennofen.hiaccount.platform.web.plugins.executors

import android.app.Activity
import android.util.Log
import android.webkit.WebView

import com.fennofen.hiaccount.commons.util.BrightnessCallback
import com.fennofen.hiaccount.commons.util.BrightnessUtil
import com.fennofen.hiaccount.platform.web.JsExecutor
import com.fennofen.hiaccount.platform.web.WebRequest

import java.util.Arrays

class BrightnessWebPluginExecutor(activity: Activity, webView: WebView) :
    BaseExecutor(activity, webView) {
    override fun execute(webRequest: WebRequest) {
        // Unknown actions throw a bare Exception. For setBrightness, a first argument that isn't a
        // Double fails the cast with a ClassCastException before setBrightness is called.
        when (webRequest.action) {
            "getBrightness" -> BrightnessUtil(activity).getBrightness(object :
                BrightnessCallback {
                override fun onSetBrightnessSuccess(brightness: Double) {
                    Log.d("onSetBrightnessSuccess", "inside onSetBrightnessSuccess")
                }

                // The reply wraps the value in a one-element array string, so a brightness of 0.5
                // reaches the page as "[0.5]".
                override fun onGetBrightnessSuccess(brightness: Double) {
                    JsExecutor().executeSuccess(
                        activity,
                        webView,
                        webRequest.callbackId,
                        Arrays.toString(arrayOf(brightness))
                    )
                }
            })
            "setBrightness" -> BrightnessUtil(activity).setBrightness(object :
                BrightnessCallback {
                override fun onGetBrightnessSuccess(brightness: Double) {
                    Log.d("onGetBrightnessSuccess", "inside onGetBrightnessSuccess")
                }

                // Replies with the value BrightnessUtil reports, in the same "[x]" form as
                // getBrightness.
                override fun onSetBrightnessSuccess(brightness: Double) {
                    JsExecutor().executeSuccess(
                        activity,
                        webView,
                        webRequest.callbackId,
                        Arrays.toString(arrayOf(brightness))
                    )
                }

            }, webRequest.args[0] as Double)
            else -> throw Exception()
        }

    }

    override fun getPluginName(): String {
        return "Brightness"
    }
}
