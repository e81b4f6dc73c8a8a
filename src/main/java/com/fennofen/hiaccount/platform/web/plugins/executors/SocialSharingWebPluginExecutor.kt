/*
 * Handles the SocialSharing plugin: shareWithOptions reads message, subject, url and chooserTitle
 * from the first argument, passes them to SocialSharingUtil and then replies success, while other
 * actions throw.
 */
package com.fennofen.hiaccount.platform.web.plugins.executors

import android.app.Activity
import android.webkit.WebView

import com.google.gson.internal.LinkedTreeMap
import com.fennofen.hiaccount.commons.util.SocialSharingUtil
import com.fennofen.hiaccount.platform.web.JsExecutor
import com.fennofen.hiaccount.platform.web.WebRequest

import java.util.Arrays

class SocialSharingWebPluginExecutor(activity: Activity, webView: WebView) : BaseExecutor(activity, webView) {
    override fun getPluginName() = "SocialSharing"

    override fun execute(webRequest: WebRequest) {
        when(webRequest.action) {
            "shareWithOptions" -> {
                // The first argument must be a Gson LinkedTreeMap, and each of the four keys must
                // hold a string; a missing or non-string value makes its cast fail before anything
                // is shared.
                SocialSharingUtil(activity).shareWithOptions(
                    (webRequest.args[0] as LinkedTreeMap<*, *>)["message"] as String,
                    (webRequest.args[0] as LinkedTreeMap<*, *>)["subject"] as String,
                    (webRequest.args[0] as LinkedTreeMap<*, *>)["url"] as String,
                    (webRequest.args[0] as LinkedTreeMap<*, *>)["chooserTitle"] as String
                )
                JsExecutor().executeSuccess(activity, webView, webRequest.callbackId, Arrays.toString(arrayOf("")))
            }
            else -> throw  Exception()
        }
    }
}
