package com.fennofen.hiaccount.platform.web

import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.fennofen.hiaccount.pages.StartedPage
import com.fennofen.hiaccount.ui.game.WebViewGameActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.Locale

/** The page's side of HIAPPBRIDGE in a started HiAppActivity: calls, replies and the page events. */
@RunWith(RobolectricTestRunner::class)
class JSBridgeTest {
    private lateinit var page: StartedPage
    private val controller get() = page.controller
    private val bridge get() = page.bridge

    @Before
    fun startTheApp() {
        // Each test starts the app on this deep link; theActivityFiresThePageEvents expects this
        // exact URL in universalLink.
        page = StartedPage(Intent(Intent.ACTION_VIEW, Uri.parse("hiapp://pay/card")))
    }

    private fun lastJs(): String = page.lastJs()

    @Test
    fun aPageCallIsAnsweredThroughCallbackFromNativeAndAnUnknownServiceIsNot() {
        // The language answer follows the default locale, so the locale is fixed to English for
        // the expected "en".
        Locale.setDefault(Locale.ENGLISH)
        bridge.invokeNativePlugin("""{"callbackId":"g1","service":"Globalization","action":"getPreferredLanguage","args":[]}""")
        val answer = "javascript:window.cordova.callbackFromNative('g1' , true , [{\"value\":\"en\"}], false);"
        assertEquals(answer, lastJs())
        // An unknown service sends nothing back: the last script is still the g1 answer.
        bridge.invokeNativePlugin("""{"callbackId":"u1","service":"NoSuchService","action":"x","args":[]}""")
        assertEquals(answer, lastJs())
    }

    @Test
    fun theGameOpensInItsOwnScreenAndThisDeviceIsNoHuawei() {
        bridge.openFishGameInAppBrowser("https://game.example/fish", "window.start()")
        val started = shadowOf(controller.get()).nextStartedActivity
        assertEquals(WebViewGameActivity::class.java.name, started.component!!.className)
        assertEquals("https://game.example/fish", started.getStringExtra("GAME_URL"))
        assertEquals("window.start()", started.getStringExtra("GAME_OBJECT"))
        assertFalse(bridge.isHuawei())
    }

    @Test
    fun theActivityFiresThePageEvents() {
        // The universalLink event goes out after a delay; 4250 ms of main-looper time lets it fire
        // here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4250))
        assertEquals("javascript:document.dispatchEvent(new CustomEvent(\"universalLink\", {\"detail\":{\"url\":\"hiapp://pay/card\"}}));", lastJs())
        // A pause followed by a resume is what makes the activity send the resume event.
        controller.pause().resume()
        assertEquals("javascript:document.dispatchEvent(new CustomEvent(\"resume\"));", lastJs())
        controller.get().onBackPressed()
        assertEquals("javascript:document.dispatchEvent(new CustomEvent(\"onbackbutton\"));", lastJs())
    }
}
