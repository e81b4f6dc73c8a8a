package com.fennofen.dt.mafcommoninbox

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import com.fennofen.hiaccount.platform.reactnative.appClass
import com.fennofen.hiaccount.ui.IntentNavigationProcessor
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MAFCommonInboxFirebaseMessagingServiceTest {

    /**
     * The entries become the message's data, as FCM keys arrive in a Bundle.
     */
    private fun message(vararg entries: Pair<String, String>) = RemoteMessage(Bundle().apply {
        entries.forEach { (key, value) -> putString(key, value) }
    })

    @Test
    fun oneServiceShowsTheAppsPushAndHandsInboxPushesToTheSdk() {
        // The service class is looked up by its name at run time.
        val service = Robolectric.buildService(
            appClass<FirebaseMessagingService>("com.fennofen.dt.mafcommoninbox.MAFCommonInboxFirebaseMessagingService")
        ).create().get()
        val notifications = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

        // The gcm.n.* keys carry the notification part of an FCM message; deeplink must reach the
        // tap intent.
        service.onMessageReceived(message("gcm.n.e" to "1", "gcm.n.title" to "Rates", "gcm.n.body" to "New rates", "deeplink" to "hiapp://rates"))
        // single() also checks that exactly one notification was posted.
        val appNotification = notifications.allNotifications.single()
        val tap = shadowOf(appNotification.contentIntent).savedIntent
        assertEquals("com.fennofen.hiaccount.ui.HiAppActivity", tap.component!!.className)
        assertTrue(IntentNavigationProcessor.isFCMDeepLink(tap))
        assertEquals("hiapp://rates", tap.getStringExtra("deeplink"))

        // evdenor_id marks an inbox push; it is handed to the SDK, which posts a second
        // notification.
        service.onMessageReceived(message("evdenor_id" to "m7", "title" to "Inbox", "alert" to "You have a message", "deeplink" to "hiapp://inbox"))
        assertEquals(2, notifications.allNotifications.size)
        val inboxTap = notifications.allNotifications.map { shadowOf(it.contentIntent).savedIntent }
            .single { it.getStringExtra("deeplink") == "hiapp://inbox" }
        // The inbox tap intent is limited to this app's package.
        assertEquals(RuntimeEnvironment.getApplication().packageName, inboxTap.`package`)
    }
}
