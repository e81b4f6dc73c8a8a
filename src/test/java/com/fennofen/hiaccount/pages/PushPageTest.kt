package com.fennofen.hiaccount.pages

import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import android.os.Looper
import com.fennofen.dt.mafcommoninbox.MAFCommonInboxFirebaseMessagingService
import com.fennofen.hiaccount.ui.splash.view.SplashActivity
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Push notifications: a tapped push brings its own deeplink to the page as the universalLink event. */
@RunWith(RobolectricTestRunner::class)
class PushPageTest {
    private val app = RuntimeEnvironment.getApplication()
    private val service = Robolectric.buildService(MAFCommonInboxFirebaseMessagingService::class.java).create().get()

    private fun push(vararg entries: Pair<String, String>) =
        service.onMessageReceived(RemoteMessage(Bundle().apply { entries.forEach { (key, value) -> putString(key, value) } }))

    /** The user taps the one notification shown; Android starts what its PendingIntent holds. */
    private fun tap() = shadowOf(app).run {
        (app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).activeNotifications.single().notification.contentIntent.send()
        nextStartedActivity
    }

    private fun universalLink(url: String) =
        "javascript:document.dispatchEvent(new CustomEvent(\"universalLink\", {\"detail\":{\"url\":\"$url\"}}));"

    @Test
    fun aTappedInboxPushOpensTheSplashWhichHandsItsDeeplinkToThePage() {
        push("evdenor_id" to "m7", "title" to "Inbox", "alert" to "You have a message", "deeplink" to "hiapp://inbox/m7")
        val opened = tap()
        assertEquals(SplashActivity::class.java.name, opened.component!!.className)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, opened).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val page = StartedPage(shadowOf(splash).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4250))
        assertEquals(universalLink("hiapp://inbox/m7"), page.lastJs())
    }

    @Test
    fun aTappedAppPushOpensItsOwnLinkNotAnEarlierPushs() {
        push("gcm.n.e" to "1", "gcm.n.title" to "Rates", "gcm.n.body" to "New rates", "deeplink" to "hiapp://rates")
        push("gcm.n.e" to "1", "gcm.n.title" to "Bill", "gcm.n.body" to "Your bill is due", "deeplink" to "hiapp://bills")
        val page = StartedPage(tap())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4250))
        assertEquals(universalLink("hiapp://bills"), page.lastJs())
    }

    @Test
    fun aPushWithABodyButNoTitleIsShownAndOpensItsLink() {
        push("gcm.n.e" to "1", "gcm.n.body" to "Your bill is due", "deeplink" to "hiapp://bills")
        val page = StartedPage(tap())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4250))
        assertEquals(universalLink("hiapp://bills"), page.lastJs())
    }
}
