/*
 * Serves the "launch" action by copying values from the first request argument, a map, into a
 * Bundle and starting InboxContainerActivity with it. Any other action throws with the action in
 * its message, and the plugin name it reports is "SplashScreen".
 */
package com.fennofen.hiaccount.platform.web.plugins.executors

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.webkit.WebView

import com.fennofen.hiaccount.platform.reactnative.inbox.InboxContainerActivity
import com.fennofen.hiaccount.platform.web.JsExecutor
import com.fennofen.hiaccount.platform.web.WebRequest

class InboxWebPluginExecutor(activity: Activity, webView: WebView) : BaseExecutor(activity, webView) {
    override fun getPluginName(): String {
        return "SplashScreen"
    }

    override fun execute(webRequest: WebRequest) {
        when (webRequest.action) {
            "launch" -> {
                // Success is sent before the bundle is built, so the page is told the launch
                // worked even if a cast below then throws.
                JsExecutor().executeSuccess(activity, webView, webRequest.callbackId, arrayOf("").contentToString())

                val bundle = Bundle()
                val intent = Intent(activity, InboxContainerActivity::class.java)

                // Keys absent from the map yield null strings in the bundle, and a non-String
                // value throws on its cast.
                val map = webRequest.args!![0] as Map<*, *>

                bundle.putString("token", map["appToken"] as String?)
                bundle.putString("channelId", map["channelId"] as String?)
                bundle.putString("msisdn", map["msisdn"] as String?)
                bundle.putString("apigeeKey", map["apigeeKey"] as String?)
                bundle.putString("apigeeSecret", map["apigeeSecret"] as String?)
                bundle.putString("locale", map["languageId"] as String?)

                // A null or empty env falls back to "uat"; for example env "" gives "uat", while
                // env "prod" is kept.
                bundle.putString("env", if ((map["env"] as CharSequence?).isNullOrEmpty()) "uat" else map["env"] as String?)
                bundle.putString("baseUrl", if ((map["baseUrl"] as CharSequence?).isNullOrEmpty()) "https://uat-api.example" else map["baseUrl"] as String?    )


                bundle.putString("appVersion", map["X-APP-VERSION"] as String?)
                bundle.putString("devicePlatform", "Android")
                bundle.putString("deviceId", map["X-APP-DEVICE-ID"] as String?)
                bundle.putString("deviceModel", map["X-APP-DEVICE-MODEL"] as String?)
                bundle.putString("deviceVersion", Build.VERSION.RELEASE)


                // The activity receives everything under the one extra "hiAppBundle".
                intent.putExtra("hiAppBundle", bundle)
                activity.startActivity(intent)
            }
            else -> {
                throw Exception("No matching action for ${webRequest.action}")
            }
        }
    }
}
