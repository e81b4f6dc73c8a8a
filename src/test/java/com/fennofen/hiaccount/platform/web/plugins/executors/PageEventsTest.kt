package com.fennofen.hiaccount.platform.web.plugins.executors

import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Looper

import com.fennofen.hiaccount.commons.util.MAFFirebaseMessagingService
import com.fennofen.hiaccount.platform.reactnative.esim.EsimContainerActivity
import com.google.firebase.messaging.RemoteMessage

import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

import java.time.Duration

/** The page events HiAppActivity fires beside those of JSBridgeTest: network, a notification's deeplink, the e-KYC result. */
class PageEventsTest : WebExecutorTest() {

    /**
     * The script HiAppActivity sends for a page event. Any detail is JSON placed as the
     * CustomEvent's second argument.
     */
    private fun event(name: String, detail: String? = null) =
        "javascript:document.dispatchEvent(new CustomEvent(\"$name\"${if (detail == null) "" else ", $detail"}));"

    @Test
    fun networkChangesReachThePage() {
        val connectivity = activity.getSystemService(ConnectivityManager::class.java)
        val network = connectivity.activeNetwork!!
        // Every registered callback is driven, so the test does not depend on which one
        // HiAppActivity registered.
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(network) }
        assertEquals(event("networkonline"), lastJs())
        shadowOf(connectivity).networkCallbacks.forEach { it.onLost(network) }
        assertEquals(event("networkoffline"), lastJs())
    }

    @Test
    fun aNotificationsDeeplinkReachesThePageAsUniversalLink() {
        val message = Bundle().apply {
            putString("deeplink", "hiapp://rewards/offer")
            putString("gcm.n.e", "1")
            putString("gcm.n.title", "Rewards")
            putString("gcm.n.body", "A new offer")
        }
        Robolectric.setupService(MAFFirebaseMessagingService::class.java).onMessageReceived(RemoteMessage(message))
        // single() fails unless the service posted exactly one notification.
        val notification = shadowOf(activity.getSystemService(NotificationManager::class.java)).allNotifications.single()
        // The app is stopped, then started again from the notification's intent, as a tap would
        // do.
        stopTheApp()
        start(shadowOf(notification.contentIntent).savedIntent)
        // As in JSBridgeTest, 4250 ms of main-looper time lets the delayed universalLink event
        // fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4250))
        assertEquals(event("universalLink", """{"detail":{"url":"hiapp://rewards/offer"}}"""), lastJs())
    }

    @Test
    fun anEKycResultNavigatesThePageToTheClient() {
        // As ESim.launchEsim does (not called here: its libkeys may already be loaded by another test sandbox).
        activity.startActivityForResult(Intent(activity, EsimContainerActivity::class.java), 1123)
        // The result's three extras reach the page as the navigateToClient detail.
        val ekyc = shadowOf(activity).nextStartedActivityForResult
        val result = Intent().putExtra("viewName", "kycDone").putExtra("refNumber", "R42").putExtra("verifyCode", "9911")
        shadowOf(activity).receiveResult(ekyc.intent, Activity.RESULT_OK, result)
        assertEquals(event("navigateToClient", """{"detail":{"viewName":"kycDone","refNumber":"R42","verifyCode":"9911"}}"""), lastJs())
    }
}
