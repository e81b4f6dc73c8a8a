package com.fennofen.hiaccount.platform.web.plugins.executors

import android.app.Application
import android.os.Bundle
import android.os.Looper
import android.webkit.WebView

import androidx.appcompat.app.AppCompatActivity

import com.fennofen.hiaccount.R
import com.fennofen.hiaccount.commons.util.SplashScreenCallback
import com.fennofen.hiaccount.platform.web.WebRequest
import com.google.gson.Gson

import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Host of the executors under test: an activity with the app's WebView layout that, like the app's
 * main activity, shows and hides its splash for the SplashScreen service.
 */
class WebHostActivity : AppCompatActivity(), SplashScreenCallback {
    lateinit var webView: WebView
    var splashShown: Boolean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.webview_view)
        webView = findViewById(R.id.mainWV)
    }

    override fun show() {
        splashShown = true
    }

    override fun hide() {
        splashShown = false
    }
}

/**
 * Sends the page's request JSON to an executor and reads the JavaScript that JsExecutor loaded.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
abstract class WebExecutorTest {
    lateinit var activity: WebHostActivity
    val webView: WebView get() = activity.webView

    @Before
    fun startHost() {
        activity = Robolectric.buildActivity(WebHostActivity::class.java).setup().get()
    }

    fun request(json: String): WebRequest = Gson().fromJson(json, WebRequest::class.java)

    /** The last JavaScript loaded into the host's WebView, after the main thread has run. */
    fun lastJs(): String? {
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(webView).lastLoadedUrl
    }

    fun success(id: String, data: String) = "javascript:window.cordova.callbackFromNative('$id' , true , $data, false);"

    fun error(id: String, data: String) = "javascript:window.cordova.callbackFromNative('$id' , false , $data, false);"

    /** The data argument of the last callback, e.g. [{"value":"en"}]. */
    fun lastData(): String = lastJs()!!.substringAfter("true , ").substringBeforeLast(", false);")
}
