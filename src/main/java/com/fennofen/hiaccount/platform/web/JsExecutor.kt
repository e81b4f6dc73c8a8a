/*
 * Builds javascript: URLs and loads them into a WebView on the UI thread. One kind completes a
 * page callback by id with a success or error flag. The other dispatches a named DOM CustomEvent.
 * Data and payloads are placed into the script text through toString, so they must already be
 * valid JavaScript.
 */
package com.fennofen.hiaccount.platform.web

import android.app.Activity
import android.webkit.WebView

class JsExecutor{

    private fun execute(activity: Activity, webView: WebView, url: String){
        // loadUrl must run on the UI thread, so this lets callers be on any thread.
        activity.runOnUiThread {
            webView.loadUrl(url)
        }
    }

    fun executeSuccess(activity: Activity, webView: WebView, guid: String, data: Any, keepCallback: Boolean = false){
        // For example, a WebError as data becomes its JSON text.
        execute(activity, webView, "javascript:window.cordova.callbackFromNative('$guid' , true , $data, $keepCallback);")
    }

    fun executeError(activity: Activity, webView: WebView, guid: String, data: Any, keepCallback: Boolean = false){
        execute(activity, webView, "javascript:window.cordova.callbackFromNative('$guid' , false , $data, $keepCallback);")
    }

    /**
     * With no payload, the event has no options. Otherwise the payload text becomes the
     * CustomEvent options argument.
     */
    fun callWebListener(activity: Activity, webView: WebView, listerName: String, listenerPayLoad: Any?=null){
        if (listenerPayLoad == null){
            execute(activity,webView, "javascript:document.dispatchEvent(new CustomEvent(\"$listerName\"));")
        }else{
            execute(activity,webView, "javascript:document.dispatchEvent(new CustomEvent(\"$listerName\", $listenerPayLoad));")
        }

    }

}
