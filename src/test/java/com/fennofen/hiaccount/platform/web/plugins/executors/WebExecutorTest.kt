package com.fennofen.hiaccount.platform.web.plugins.executors

import android.content.Intent
import android.webkit.WebView

import com.fennofen.hiaccount.pages.StartedPage
import com.fennofen.hiaccount.platform.web.JSBridge
import com.fennofen.hiaccount.ui.HiAppActivity

import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController

/**
 * Starts HiAppActivity through the real application, sends the page's request JSON to its HIAPPBRIDGE
 * and reads the JavaScript that the bridge loaded into the WebView.
 */
@RunWith(RobolectricTestRunner::class)
abstract class WebExecutorTest {
    /**
     * Replaced before every test by start. The getters below read through it, so they are only
     * valid after startTheApp has run.
     */
    lateinit var started: StartedPage
    val controller: ActivityController<HiAppActivity> get() = started.controller
    val activity: HiAppActivity get() = started.activity
    val webView: WebView get() = started.webView
    val bridge: JSBridge get() = started.bridge

    @Before
    fun startTheApp() {
        start(Intent(RuntimeEnvironment.getApplication(), HiAppActivity::class.java))
    }

    @After
    fun stopTheApp() {
        // Runs the activity down through its lifecycle, so nothing from one test's activity is
        // left running into the next.
        controller.pause().stop().destroy()
    }

    /** Starts HiAppActivity with this intent and waits until it has added HIAPPBRIDGE to its WebView. */
    fun start(intent: Intent) {
        // A test may call this again with its own intent. That replaces the page all the getters
        // read.
        started = StartedPage(intent)
    }

    /** The page's call: the request JSON through JSBridge.invokeNativePlugin. */
    fun page(json: String) = bridge.invokeNativePlugin(json)

    /** The last JavaScript loaded into the app's WebView, after the main thread has run. */
    fun lastJs(): String? = started.lastJs()

    /**
     * Tests compare whole strings, so the spacing around each comma must match the bridge's output
     * exactly.
     */
    fun success(id: String, data: String) = "javascript:window.cordova.callbackFromNative('$id' , true , $data, false);"

    fun error(id: String, data: String) = "javascript:window.cordova.callbackFromNative('$id' , false , $data, false);"

    /** The data argument of the last callback, e.g. [{"value":"en"}]. */
    fun lastData(): String = lastJs()!!.substringAfter("true , ").substringBeforeLast(", false);")
}
