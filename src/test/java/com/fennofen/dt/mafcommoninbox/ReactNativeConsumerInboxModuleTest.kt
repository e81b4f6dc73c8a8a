package com.fennofen.dt.mafcommoninbox

import android.app.Application
import android.content.pm.PackageManager
import android.os.Bundle
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.fennofen.hiaccount.platform.reactnative.ShadowArguments
import com.fennofen.hiaccount.platform.reactnative.TestPromise
import com.google.firebase.messaging.RemoteMessage
import com.google.firebase.provider.FirebaseInitProvider
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubserver.InboxMessageServer

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, shadows = [ShadowArguments::class], instrumentedPackages = ["com.facebook.react.bridge"])
class ReactNativeConsumerInboxModuleTest {
    private lateinit var server: InboxMessageServer

    private val config = JavaOnlyMap.of(
        "appName", "HiApp", "platformName", "android", "platform_type", "GCM", "apiKey", "key-8",
        "apiHost", "unused", "googleProjectId", "project-8", "accountToken", "account-8",
        "conversionUrl", "https://conversion.example/", "riAppId", "ri-8")

    @Before
    fun setUp() {
        server = InboxMessageServer("key-8", "account-8")
        System.setProperty("evdenor.server.url", server.url())
        server.addMessage("user-8", "Primary", "m1", "Rates", "New rates today", "hiapp://rates", 1_700_000_000_000, "<p>Rates</p>")
    }

    @After
    fun tearDown() {
        server.close()
        System.clearProperty("evdenor.server.url")
    }

    private fun call(block: (TestPromise) -> Unit): Any? = TestPromise().also(block).await()

    @Test
    fun inboxThroughTheSdkAndItsServer() {
        val inbox = ReactNativeConsumerInboxPackage()
            .createNativeModules(ReactApplicationContext(RuntimeEnvironment.getApplication()))[0] as ReactNativeConsumerInboxModule
        assertEquals("RNConsumerInbox", inbox.name)

        val wrongAccount = JavaOnlyMap().apply { merge(config); putString("accountToken", "other") }
        val refused = call { inbox.initialise(wrongAccount, JavaOnlyMap.of("logEnabled", true, "logLevel", "debug"), it) } as ReadableMap
        assertFalse(refused.getBoolean("success"))
        val configured = call { inbox.initialise(config, JavaOnlyMap.of("logEnabled", true, "logLevel", "debug"), it) } as ReadableMap
        assertEquals("OK", configured.getString("message"))

        assertEquals(true, (call { inbox.registerUserID("user-8", config, it) } as ReadableMap).getBoolean("success"))
        val messages = call { inbox.fetchMessages(it) } as ReadableArray
        assertEquals(1, messages.size())
        val message = messages.getMap(0)
        assertEquals("m1", message.getString("messageID"))
        assertEquals("hiapp://rates", message.getString("deeplinkURL"))
        assertEquals(1.7e12, message.getDouble("sentTimestamp"), 0.0)
        // The server's null expiry (a message that does not expire) stays null.
        assertTrue(message.isNull("expiryTimestamp"))
        assertEquals("Primary", message.getString("messageCenterName"))

        // The second fetch reads the cached file; the server sends the content once.
        assertEquals("<p>Rates</p>", (call { inbox.fetchRichContent("m1", it) } as ReadableMap).getString("content"))
        val cached = File(RuntimeEnvironment.getApplication().applicationInfo.dataDir, "MAFCachedHTMLFolder/m1.html")
        while (!cached.exists()) Thread.sleep(10)
        assertEquals("<p>Rates</p>", (call { inbox.fetchRichContent("m1", it) } as ReadableMap).getString("content"))
        assertEquals(1, server.richContentServed.get())
        assertEquals(null, (call { inbox.fetchRichContent("m9", it) } as ReadableMap).getString("content"))

        val session = call { inbox.fetchSessionInfo(it) } as ReadableMap
        assertEquals("user-8", session.getString("userID"))
        assertEquals("ri-8", session.getString("riAppId"))
        // An inbox push received by the app's messaging service keeps its deeplink for the inbox.
        Robolectric.buildService(MAFCommonInboxFirebaseMessagingService::class.java).create().get()
            .onMessageReceived(RemoteMessage(Bundle().apply { putString("evdenor_id", "m2"); putString("deeplink", "hiapp://bills") }))
        assertEquals("hiapp://bills", (call { inbox.getDeeplinkUrl(it) } as ReadableMap).getString("deeplink"))
    }

    @Test
    fun pushRegistrationGoesToFirebaseWhichHasNoTokenToGiveHere() {
        // Android starts the manifest's providers before the application; Robolectric does not (robolectric#8461).
        val app = RuntimeEnvironment.getApplication()
        val firebaseStart = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers
            .single { it.name == FirebaseInitProvider::class.java.name }
        Robolectric.buildContentProvider(FirebaseInitProvider::class.java).create(firebaseStart)
        val inbox = ReactNativeConsumerInboxPackage()
            .createNativeModules(ReactApplicationContext(RuntimeEnvironment.getApplication()))[0] as ReactNativeConsumerInboxModule
        assertEquals("", call { inbox.registerRemotePushNotification(it) })
    }
}
