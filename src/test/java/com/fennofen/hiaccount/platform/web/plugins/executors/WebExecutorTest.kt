package com.fennofen.hiaccount.platform.web.plugins.executors

import android.content.Intent
import android.os.Looper
import android.webkit.WebView

import com.fennofen.hiaccount.R
import com.fennofen.hiaccount.platform.web.JSBridge
import com.fennofen.hiaccount.ui.HiAppActivity

import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Starts HiAppActivity through the real application, sends the page's request JSON to its HIAPPBRIDGE
 * and reads the JavaScript that the bridge loaded into the WebView.
 */
@RunWith(RobolectricTestRunner::class)
abstract class WebExecutorTest {
    lateinit var controller: ActivityController<HiAppActivity>
    val activity: HiAppActivity get() = controller.get()
    lateinit var webView: WebView
    lateinit var bridge: JSBridge

    @Before
    fun startTheApp() {
        start(Intent(RuntimeEnvironment.getApplication(), HiAppActivity::class.java))
    }

    @After
    fun stopTheApp() {
        controller.pause().stop().destroy()
    }

    /** Starts HiAppActivity with this intent and waits until it has added HIAPPBRIDGE to its WebView. */
    fun start(intent: Intent) {
        // A device always has a native library folder; SoLoader.init in HiAppActivity reads it.
        RuntimeEnvironment.getApplication().applicationInfo.nativeLibraryDir = RuntimeEnvironment.getApplication().getDir("lib", 0).path
        controller = Robolectric.buildActivity(HiAppActivity::class.java, intent).setup()
        webView = activity.findViewById(R.id.mainWV)
        val deadline = System.currentTimeMillis() + 5000
        while (shadowOf(webView).getJavascriptInterface("HIAPPBRIDGE") == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        bridge = shadowOf(webView).getJavascriptInterface("HIAPPBRIDGE") as JSBridge
    }

    /** The page's call: the request JSON through JSBridge.invokeNativePlugin. */
    fun page(json: String) = bridge.invokeNativePlugin(json)

    /** The last JavaScript loaded into the app's WebView, after the main thread has run. */
    fun lastJs(): String? {
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(webView).lastLoadedUrl
    }

    fun success(id: String, data: String) = "javascript:window.cordova.callbackFromNative('$id' , true , $data, false);"

    fun error(id: String, data: String) = "javascript:window.cordova.callbackFromNative('$id' , false , $data, false);"

    /** The data argument of the last callback, e.g. [{"value":"en"}]. */
    fun lastData(): String = lastJs()!!.substringAfter("true , ").substringBeforeLast(", false);")
}
