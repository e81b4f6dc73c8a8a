/*
 * Routes a JSON request from a web page to one native executor. execute parses the params string
 * with Gson into a WebRequest, switches on its service field, builds a new executor from the same
 * activity and web view, and hands it the whole request. The executor then reads the action and
 * replies to the page through the request's callback id. No state survives between calls, so every
 * request gets its own executor instance, and a service name that matches no branch throws instead
 * of replying.
 */
package com.fennofen.hiaccount.platform.web.plugins

import android.app.Activity
import android.webkit.WebView

import com.google.gson.Gson
import com.fennofen.hiaccount.platform.web.WebRequest
import com.fennofen.hiaccount.platform.web.plugins.executors.AnalyticsExecutor
import com.fennofen.hiaccount.platform.web.plugins.executors.AndroidIDFAWebPluginExecutor
import com.fennofen.hiaccount.platform.web.plugins.executors.BarcodeWebPluginExecutor
import com.fennofen.hiaccount.platform.web.plugins.executors.BrightnessWebPluginExecutor
import com.fennofen.hiaccount.platform.web.plugins.executors.CalendarWebPluginExecutor
import com.fennofen.hiaccount.platform.web.plugins.executors.ContactsWebPluginExecutor
import com.fennofen.hiaccount.platform.web.plugins.executors.CookiesWebPluginExecutor
import com.fennofen.hiaccount.platform.web.plugins.executors.CoreAndroidPluginExecutor
import com.fennofen.hiaccount.platform.web.plugins.executors.DeviceWebPluginExecutor
import com.fennofen.hiaccount.platform.web.plugins.executors.DialogWebPluginExecutor
import com.fennofen.hiaccount.platform.web.plugins.executors.EsimWebPluginExecutor
import com.fennofen.hiaccount.platform.web.plugins.executors.ExternalAppLauncherExecutor
import com.fennofen.hiaccount.platform.web.plugins.executors.GeoFencePluginExecutor
import com.fennofen.hiaccount.platform.web.plugins.executors.GlobalizationWebPluginExecutor
import com.fennofen.hiaccount.platform.web.plugins.executors.IRootWebPluginExecutor
import com.fennofen.hiaccount.platform.web.plugins.executors.InAppBrowserWebPluginExecutor
import com.fennofen.hiaccount.platform.web.plugins.executors.InboxWebPluginExecutor
import com.fennofen.hiaccount.platform.web.plugins.executors.IxrerexWebPluginExecutor
import com.fennofen.hiaccount.platform.web.plugins.executors.NativeSettingsExecutor
import com.fennofen.hiaccount.platform.web.plugins.executors.NetsClickExecutor
import com.fennofen.hiaccount.platform.web.plugins.executors.NetworkStatusWebPluginExecutor
import com.fennofen.hiaccount.platform.web.plugins.executors.RemittanceWebPluginExecutor
import com.fennofen.hiaccount.platform.web.plugins.executors.SharedPreferencesWebPluginExecutor
import com.fennofen.hiaccount.platform.web.plugins.executors.SimWebPluginExecutor
import com.fennofen.hiaccount.platform.web.plugins.executors.SocialSharingWebPluginExecutor
import com.fennofen.hiaccount.platform.web.plugins.executors.SplashScreenWebPluginExecutor
import com.fennofen.hiaccount.platform.web.plugins.executors.StatusbarWebPluginExecutor

/**
 * Has no fields, so one instance can serve any number of execute calls.
 */
class PluginMediator {

    /**
     * The params text must be a JSON object carrying a service name; an empty params string makes
     * Gson return null, so reading service fails with a NullPointerException before any branch
     * runs.
     */
    fun execute(webView: WebView, activity: Activity, params: String) {
        // Malformed JSON makes Gson throw here, before any executor is created.
        val webRequest = Gson().fromJson(params, WebRequest::class.java)
        // Matching is exact and case-sensitive, so "Sim" and "ESim" are separate services. For
        // example, {"service":"Notification"} reaches DialogWebPluginExecutor, and
        // "UniversalAnalytics" reaches AnalyticsExecutor, whose getPluginName returns that same
        // string.
        when (webRequest.service) {
            "NativeStorage" -> {
                // Every branch passes activity first, then webView, and forwards the parsed
                // request unchanged.
                val sharedPreferenceWrapper = SharedPreferencesWebPluginExecutor(activity, webView)
                sharedPreferenceWrapper.execute(webRequest)
            }
            "NetsMobileSDK" -> {
                val netsclickWapper = NetsClickExecutor(activity, webView)
                netsclickWapper.execute(webRequest)
            }
            "SplashScreen" -> {
                val splashWapper = SplashScreenWebPluginExecutor(activity, webView)
                splashWapper.execute(webRequest)
            }
            "AndroidIDFA" -> {
                val adInfoWapper = AndroidIDFAWebPluginExecutor(activity, webView)
                adInfoWapper.execute(webRequest)
            }
            "Cookies" -> {
                val cookieWapper = CookiesWebPluginExecutor(activity, webView)
                cookieWapper.execute(webRequest)
            }
            "Brightness" -> {
                val brightnessWebPluginExecutor = BrightnessWebPluginExecutor(activity, webView)
                brightnessWebPluginExecutor.execute(webRequest)
            }
            "Launcher" -> {
                val launcherWebPluginExecutor = ExternalAppLauncherExecutor(activity, webView)
                launcherWebPluginExecutor.execute(webRequest)
            }
            "Contacts" -> {
                ContactsWebPluginExecutor(activity, webView).execute(webRequest)
            }
            "InAppBrowser" -> {
                InAppBrowserWebPluginExecutor(activity, webView).execute(webRequest)
            }
            "NetworkStatus" -> {
                NetworkStatusWebPluginExecutor(activity, webView).execute(webRequest)
            }
            "Calendar" -> {
                CalendarWebPluginExecutor(activity, webView).execute(webRequest)
            }
            "StatusBar" -> {
                // The service key is "StatusBar", while the executor class spells it Statusbar.
                StatusbarWebPluginExecutor(activity, webView).execute(webRequest)
            }
            "Sim" -> {
                SimWebPluginExecutor(activity, webView).execute(webRequest)
            }
            "ESim" -> {
                EsimWebPluginExecutor(activity, webView).execute(webRequest)
            }
            "Globalization" -> {
                GlobalizationWebPluginExecutor(activity, webView).execute(webRequest)
            }
            "IRoot" -> {
                IRootWebPluginExecutor(activity, webView).execute(webRequest)
            }

            "Inbox" -> {
                InboxWebPluginExecutor(activity, webView).execute(webRequest)
            }

            "CoreAndroid" -> {
                CoreAndroidPluginExecutor(activity, webView).execute(webRequest)
            }

            "IxrerexMobileSDK" -> {
                IxrerexWebPluginExecutor(activity, webView).execute(webRequest)
            }

            "Notification" -> {
                // The "Notification" service is served by the dialog executor.
                DialogWebPluginExecutor(activity, webView).execute(webRequest)
            }

            "UniversalAnalytics" -> {
                AnalyticsExecutor(activity, webView).execute(webRequest)
            }

            "NativeSettings" -> {
                NativeSettingsExecutor(activity, webView).execute(webRequest)
            }

            "BarcodeScanner" -> {
                BarcodeWebPluginExecutor(activity, webView).execute(webRequest)
            }

            "SocialSharing" -> {
                SocialSharingWebPluginExecutor(activity, webView).execute(webRequest)
            }

            "GeoFence" -> {
                GeoFencePluginExecutor(activity, webView).execute(webRequest)
            }

            "Remittance" -> {
                RemittanceWebPluginExecutor(activity, webView).execute(webRequest)
            }

            "Device" -> {
                DeviceWebPluginExecutor(activity, webView).execute(webRequest)
            }
            else -> {
                // An unknown service throws a bare Exception with no message to the caller of
                // execute; no success or error callback reaches the page.
                throw Exception()
            }
        }
    }
}
