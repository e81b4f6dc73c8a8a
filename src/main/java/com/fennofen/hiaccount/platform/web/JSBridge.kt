/*
 * Serves as the object that a WebView's JavaScript calls into, and also receives the results of
 * permission requests. The permission callbacks map fixed request codes to RxBus events carrying a
 * granted, denied or never-ask status. The JavaScript-facing methods do four things: forward
 * plugin requests to a new PluginMediator, start the game activity, look up a key by name through
 * the vault wrapper, and report whether the device matches one fixed maker name. All of them share
 * the webView and activity given at construction.
 */
package com.fennofen.hiaccount.platform.web

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.fennofen.dt.mafvault.MAFVaultWrapper
import com.fennofen.hiaccount.commons.event.RxBus
import com.fennofen.hiaccount.commons.permissions.PermissionCallback
import com.fennofen.hiaccount.commons.permissions.PermissionStatus
import com.fennofen.hiaccount.commons.permissions.PermissionUserActionEvent
import com.fennofen.hiaccount.platform.web.plugins.PluginMediator
import com.fennofen.hiaccount.ui.game.WebViewGameActivity

class JSBridge(private val webView: WebView,
               private val activity: Activity
): PermissionCallback{

    /**
     * Each code is checked by its own if, so a code matches at most one branch. Codes 1358 and
     * 1359 both publish the camera event. Any other code publishes nothing.
     */
    override fun permissionGranted(requestCode: Int) {

        if (requestCode == 1358
                || requestCode == 1359) {
            RxBus.publish(PermissionUserActionEvent.Camera(PermissionStatus.GRANTED()))
        }

        if (requestCode == 1360) {
            RxBus.publish(PermissionUserActionEvent.Contact(PermissionStatus.GRANTED()))
        }

        if (requestCode == 1361) {
            RxBus.publish(PermissionUserActionEvent.PhoneCall(PermissionStatus.GRANTED()))
        }

        if (requestCode == 1362) {
            RxBus.publish(PermissionUserActionEvent.ExternalStorage(PermissionStatus.GRANTED()))
        }

    }

    /**
     * Only logs. No event is published, so subscribers get nothing for a partial grant.
     */
    override fun partialPermissionGranted(requestCode: Int, grantedPermissions: ArrayList<String>) {
        Log.d("IXREREX", "partialPermissionGranted")
    }

    /**
     * Uses the same code-to-event mapping as permissionGranted, with the DENIED status.
     */
    override fun permissionDenied(requestCode: Int) {

        if (requestCode == 1358
                || requestCode == 1359) {
            RxBus.publish(PermissionUserActionEvent.Camera(PermissionStatus.DENIED()))
        }

        if (requestCode == 1360) {
            RxBus.publish(PermissionUserActionEvent.Contact(PermissionStatus.DENIED()))
        }

        if (requestCode == 1361) {
            RxBus.publish(PermissionUserActionEvent.PhoneCall(PermissionStatus.DENIED()))
        }

        if (requestCode == 1362) {
            RxBus.publish(PermissionUserActionEvent.ExternalStorage(PermissionStatus.DENIED()))
        }
    }

    /**
     * Uses the same mapping again, with the NEVER_ASK status.
     */
    override fun neverAskAgain(requestCode: Int) {

        if (requestCode == 1358
                || requestCode == 1359) {
            RxBus.publish(PermissionUserActionEvent.Camera(PermissionStatus.NEVER_ASK()))
        }

        if (requestCode == 1360) {
            RxBus.publish(PermissionUserActionEvent.Contact(PermissionStatus.NEVER_ASK()))
        }

        if (requestCode == 1361) {
            RxBus.publish(PermissionUserActionEvent.PhoneCall(PermissionStatus.NEVER_ASK()))
        }

        if (requestCode == 1362) {
            RxBus.publish(PermissionUserActionEvent.ExternalStorage(PermissionStatus.NEVER_ASK()))
        }
    }

    /*
    * Passes a plugin request from the WebView on to the plugin mediator
    * */
    @JavascriptInterface
    fun invokeNativePlugin(params: String) {
        // Any exception from plugin execution is caught and printed here, so it never reaches the
        // JavaScript caller.
        try {
            println("activity: ${activity.toString()}")
            println("params:${params}")
            // A new mediator is built for each call and given the WebView and activity so it can
            // answer the page.
            PluginMediator().execute(webView, activity, params)
        } catch (e: Exception) {
            println("here is the exception: ")
            println(e)
        }
    }

    /**
     * Both strings go unchanged into the intent extras GAME_URL and GAME_OBJECT, which the game
     * activity has to read under those exact keys.
     */
    @JavascriptInterface
    fun openFishGameInAppBrowser(url: String, gameObj: String) {
        val intent: Intent = Intent(activity, WebViewGameActivity::class.java)
        intent.putExtra("GAME_URL", url)
        intent.putExtra("GAME_OBJECT", gameObj)
        activity.startActivity(intent)
    }


    @JavascriptInterface
    fun keyFor(keyName: String): String {
        // A new wrapper is made on each call, and its result is returned to JavaScript as a
        // string.
        return MAFVaultWrapper().loadKeyFor(keyName)
    }

    @JavascriptInterface
    fun isHuawei(): Boolean{
        val manufacturer = Build.MANUFACTURER
        val brand = Build.BRAND
        // Either field alone is enough, and the check ignores case, so an all-capitals value still
        // returns true.
        return manufacturer.equals("Huawei", ignoreCase = true) || brand.equals("Huawei",ignoreCase = true)
    }

}
