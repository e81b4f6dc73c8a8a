/*
 * Maps the page's "exitApp" call to NavigationUtils.exitApp. No reply is sent to the page, and
 * unlike the sibling executors, any other action is silently ignored rather than thrown.
 */
package com.fennofen.hiaccount.platform.web.plugins.executors

import android.app.Activity
import android.webkit.WebView

import com.fennofen.hiaccount.commons.util.NavigationUtils
import com.fennofen.hiaccount.platform.web.WebRequest

class CoreAndroidPluginExecutor(activity: Activity, webView: WebView) :
    BaseExecutor(activity, webView) {
    override fun execute(webRequest: WebRequest) {

        when (webRequest.action) {
            "exitApp" -> NavigationUtils().exitApp(activity)
        }
    }

    override fun getPluginName(): String {
        return "CoreAndroid"
    }
}
