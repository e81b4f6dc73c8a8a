package com.fennofen.hiaccount.platform.web.plugins.executors

import android.app.Activity
import android.webkit.WebView

import com.fennofen.hiaccount.platform.web.WebRequest

/**
 * One executor per page service: PluginMediator builds it with the host activity and the WebView
 * that made the call, and hands it the request; the executor answers through JsExecutor.
 */
abstract class BaseExecutor(val activity: Activity, val webView: WebView) {

    /**
     * The page service name that this executor answers, one per executor.
     */
    abstract fun getPluginName(): String

    /**
     * Handles one request; any answer goes back through JsExecutor.
     */
    abstract fun execute(webRequest: WebRequest)
}
