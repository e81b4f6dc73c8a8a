package com.fennofen.hiaccount.pages

import android.app.Application
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.fennofen.geolocator.geofencer.Geofencer
import com.fennofen.geolocator.geofencer.service.GeofenceBroadcastReceiver
import com.fennofen.hiaccount.geofence.NotificationWorker
import com.google.android.gms.location.Geofence
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Geofencing: the page service GeoFence in a started HiAppActivity, then the platform's transition and boot intents. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowLocationServices::class], instrumentedPackages = ["com.google.android.gms.location"])
class GeoFencePageTest {
    private val context: Application = RuntimeEnvironment.getApplication()

    @Before
    fun startWorkManagerAndThePage() {
        // Names this process WorkManager's default process, the one Application.getProcessName()
        // reports under the test.
        val config = Configuration.Builder().setDefaultProcessName(Application.getProcessName()).build()
        // Installs a real WorkManagerImpl as the instance WorkManager.getInstance returns. Work
        // runs on the config's executor, off the main thread, so awaitWork has to poll for it.
        WorkManagerImpl.setDelegate(WorkManagerImpl(context, config, WorkManagerTaskExecutor(config.taskExecutor), true))
        // Only "gate" has no radius, and the assertions expect it never to be stored. The call
        // goes through the bridge thread, as the page makes it.
        StartedPage().callFromBridge("GeoFence", "launchGeoFence", """[[
            {"id":"home","latitude":1.3521,"longitude":103.8198,"radius":150,"title":"Home","message":"Welcome home"},
            {"id":"office","latitude":1.28,"longitude":103.85,"radius":100,"title":"Office","message":"Welcome to the office"},
            {"id":"gate","latitude":1.29,"longitude":103.85,"title":"Gate","message":"No radius"}]]""")
        // Runs what the launch posted to the main looper before any test looks at the stored
        // fences.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Polls up to 250 times at 20 ms, about 5 s. An empty result counts as not finished, so the
     * work has to be enqueued before this can return.
     */
    private fun awaitWork(worker: String) {
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idle()
            val infos = WorkManager.getInstance(context).getWorkInfosByTag(worker).get()
            // Returns only when every WorkInfo under the tag is finished, whether it succeeded,
            // failed or was cancelled.
            if (infos.isNotEmpty() && infos.all { it.state.isFinished }) return
            Thread.sleep(20)
        }
        fail("$worker did not finish")
    }

    /** The intent Play services sends when the device enters the fence [id]. */
    private fun transitionIntent(id: String): Intent {
        // A real Geofence, parcelled the way the transition intent carries it: a list of
        // marshalled fences. The request id has to match a stored fence for its notification to be
        // found.
        val playFence = Geofence.Builder().setRequestId(id).setCircularRegion(1.28, 103.85, 100f)
            .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER).build() as Parcelable
        val parcel = Parcel.obtain()
        playFence.writeToParcel(parcel, 0)
        // marshall() returns the parcel's bytes before the parcel is recycled.
        val bytes = parcel.marshall().also { parcel.recycle() }
        return Intent(context, GeofenceBroadcastReceiver::class.java)
            .putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_ENTER)
            .putExtra("com.google.android.location.intent.extra.geofence_list", arrayListOf(bytes))
    }

    @Test
    fun launchGeoFenceStoresBothFencesAndRegistersThemForTheReceiver() {
        // Sorted by id, so the order of storage doesn't matter.
        val stored = Geofencer(context).getAll().sortedBy { it.id }
        assertEquals(listOf("home", "office"), stored.map { it.id })
        assertEquals(listOf(150.0, 100.0), stored.map { it.radius })
        assertTrue(stored.all { it.intentClassName == NotificationWorker::class.java.name })
        // Handed to Play services' GeofencingClient with the PendingIntent to the transition receiver.
        assertNotNull(PendingIntent.getBroadcast(context, 0, Intent(context, GeofenceBroadcastReceiver::class.java),
            PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_MUTABLE))
    }

    @Test
    fun aTransitionPostsThatFencesNotificationAndBootReAddsBoth() {
        context.sendBroadcast(transitionIntent("office"))
        awaitWork("com.fennofen.geolocator.geofencer.service.GeoFenceUpdateWorker")
        val posted = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications
        // "android.text" is the key of Notification.EXTRA_TEXT. Only the entered fence's message
        // is posted.
        assertEquals(listOf("Welcome to the office"), posted.map { it.extras.getCharSequence("android.text").toString() })

        // A fresh boot broadcast; the receiver re-adds what Geofencer stored.
        context.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        awaitWork("com.fennofen.geolocator.geofencer.service.GeofenceBootWorker")
        // Play services gets both again: the fence without a radius never registered, so it was not kept.
        assertEquals(listOf("home", "office"), ShadowLocationServices.requests.last().sorted())
    }
}
