/*
 * Serves the page's NativeStorage plugin from SharedPreferencesUtil. Two read actions return a
 * stored value, and two write actions store a key and a value; each action then replies success to
 * the JavaScript callback. The first argument is always the key, and unknown actions throw.
 */
package com.fennofen.hiaccount.platform.web.plugins.executors

import android.app.Activity
import android.webkit.WebView

import com.fennofen.hiaccount.commons.util.SharedPreferencesUtil
import com.fennofen.hiaccount.platform.web.JsExecutor
import com.fennofen.hiaccount.platform.web.WebRequest

import java.util.Arrays

class SharedPreferencesWebPluginExecutor(activity: Activity, webView: WebView) : BaseExecutor(activity, webView) {
    override fun getPluginName() = "NativeStorage"

    override fun execute(webRequest: WebRequest) {
        when(webRequest.action) {
            "getString" -> {
                // A stored value of abc is returned as [abc], and if the lookup gives null the
                // page receives [null].
                val value = SharedPreferencesUtil(activity).getString(webRequest.args[0] as String)
                JsExecutor().executeSuccess(activity, webView, webRequest.callbackId, Arrays.toString(arrayOf(value)))
            }
            "getItem" -> {
                val value = SharedPreferencesUtil(activity).getItem(webRequest.args[0] as String)
                JsExecutor().executeSuccess(activity, webView, webRequest.callbackId, Arrays.toString(arrayOf(value)))
            }
            "putString" -> {
                // Both arguments must be strings here, while setItem below passes its second
                // argument on without a cast.
                SharedPreferencesUtil(activity).setString(webRequest.args[0] as String, webRequest.args[1] as String)
                JsExecutor().executeSuccess(activity, webView, webRequest.callbackId, Arrays.toString(arrayOf("")))
            }
            "setItem" -> {
                SharedPreferencesUtil(activity).setItem(webRequest.args[0] as String, webRequest.args[1])
                // An empty reply text becomes [].
                JsExecutor().executeSuccess(activity, webView, webRequest.callbackId, Arrays.toString(arrayOf("")))
            }
            else -> {
                throw  Exception()
            }
        }
    }
}
