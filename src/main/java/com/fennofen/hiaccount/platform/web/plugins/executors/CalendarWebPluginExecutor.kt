/*
 * Handles the page's "createEventInteractively" call. The first argument, a Gson LinkedTreeMap of
 * event fields, goes to CalendarUtil, and success is reported to the callbackId as soon as that
 * call returns.
 */
package com.fennofen.hiaccount.platform.web.plugins.executors

import android.app.Activity
import android.webkit.WebView

import com.google.gson.internal.LinkedTreeMap
import com.fennofen.hiaccount.commons.util.CalendarUtil
import com.fennofen.hiaccount.platform.web.JsExecutor
import com.fennofen.hiaccount.platform.web.WebRequest

import java.util.Arrays

class CalendarWebPluginExecutor(activity: Activity, webView: WebView) :
    BaseExecutor(activity, webView) {

    override fun execute(webRequest: WebRequest) {
        when (webRequest.action) {
            "createEventInteractively" -> {
                // Only LinkedTreeMap is checked at runtime. Any other argument type throws
                // ClassCastException, and no reply is sent.
                CalendarUtil(activity).createEventInteractively(webRequest.args[0] as LinkedTreeMap<String, Any>)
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
        return "Calendar"
    }
}
