package com.evdenor.manager.iam.ui

import android.view.ViewGroup
import android.widget.ImageButton
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactApplicationContext
import com.fennofen.dt.mafcommoninbox.ReactNativeConsumerInboxModule
import com.fennofen.dt.mafcommoninbox.ReactNativeConsumerInboxPackage
import com.fennofen.hiaccount.pages.StartedPage
import com.fennofen.hiaccount.platform.reactnative.ShadowArguments
import com.fennofen.hiaccount.platform.reactnative.TestPromise
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import stubserver.InboxMessageServer

/** In-app messages: with in-app fetch on (the inbox module's initialise), the signed-in user's in-app message shows over the page. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowArguments::class], instrumentedPackages = ["com.facebook.react.bridge"])
class PIOMessageInterstitialFragmentTest {
    /**
     * The server URL property is set while the field is built, before any page or module reads it.
     */
    private val server = InboxMessageServer("key-8", "account-8").also { System.setProperty("evdenor.server.url", it.url()) }

    @After
    fun tearDown() {
        server.close()
        System.clearProperty("evdenor.server.url")
    }

    @Test
    fun theUsersInAppMessageShowsOverHiAppActivityAndItsCloseButtonRemovesIt() {
        server.addInAppMessage("user-8", "iam-1", "<h1>Rates</h1>")
        // A message for another user, which must not show for user-8.
        server.addInAppMessage("user-9", "iam-2", "<h1>Not yours</h1>")
        val page = StartedPage()
        val inbox = ReactNativeConsumerInboxPackage()
            .createNativeModules(ReactApplicationContext(page.activity.application))[0] as ReactNativeConsumerInboxModule
        val config = JavaOnlyMap.of("appName", "HiApp", "platformName", "android", "platform_type", "GCM", "apiKey", "key-8",
            "apiHost", "unused", "googleProjectId", "project-8", "accountToken", "account-8",
            "conversionUrl", "https://conversion.example/", "riAppId", "ri-8")
        // await blocks until the promise is settled, so setup is done before the user is
        // registered.
        TestPromise().also { inbox.initialise(config, JavaOnlyMap.of("logEnabled", false, "logLevel", "none"), it) }.await()
        // Registering user-8 selects which in-app message the fetch returns.
        TestPromise().also { inbox.registerUserID("user-8", config, it) }.await()

        // Back from the inbox screen, the page comes to the front again.
        page.controller.pause().resume()
        val fragments = page.activity.supportFragmentManager
        // Waits up to five seconds while idling the main looper, since the message arrives after
        // the resume.
        val end = System.currentTimeMillis() + 5000
        while (fragments.findFragmentByTag("PIOMessageInterstitialFragment") == null && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            ShadowLooper.idleMainLooper()
        }
        val root = fragments.findFragmentByTag("PIOMessageInterstitialFragment")!!.requireView() as ViewGroup
        // The web view gets user-8's message as loaded data, not the other user's.
        assertEquals("<h1>Rates</h1>", shadowOf(root.getChildAt(0) as EvdeNorWebView).lastLoadDataWithBaseURL.data)
        (root.getChildAt(1) as ImageButton).performClick()
        // The close takes effect once the main looper runs, so idle before the check.
        ShadowLooper.idleMainLooper()
        assertNull(fragments.findFragmentByTag("PIOMessageInterstitialFragment"))
    }
}
