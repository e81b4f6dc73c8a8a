package com.fennofen.geolocator

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.fennofen.geolocator.geofencer.Geofencer
import com.fennofen.geolocator.geofencer.models.GeoFenceUpdateModule
import com.fennofen.geolocator.geofencer.models.Geofence
import com.fennofen.geolocator.tracking.LocationTracker
import com.fennofen.geolocator.tracking.service.LocationTrackerUpdateBroadcastReceiver
import com.fennofen.hiaccount.geofence.LocationTrackerWorker
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer
import com.google.android.gms.location.LocationResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class GeofenceTest {

    private val context: Application = RuntimeEnvironment.getApplication()

    @Before
    fun startWorkManager() {
        val config = Configuration.Builder().setDefaultProcessName(Application.getProcessName()).build()
        WorkManagerImpl.setDelegate(WorkManagerImpl(context, config, WorkManagerTaskExecutor(config.taskExecutor), true))
    }

    /** Waits until every work request of [worker] has finished. */
    private fun awaitWork(worker: String) {
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idle()
            val infos = WorkManager.getInstance(context).getWorkInfosByTag(worker).get()
            if (infos.isNotEmpty() && infos.all { it.state.isFinished }) return
            Thread.sleep(20)
        }
        fail("$worker did not finish")
    }

    /** The intent Play services sends for a transition of [fence]. */
    private fun transitionIntent(fence: Geofence): Intent {
        val playFence = com.google.android.gms.location.Geofence.Builder()
            .setRequestId(fence.id)
            .setCircularRegion(fence.latitude, fence.longitude, fence.radius.toFloat())
            .setExpirationDuration(com.google.android.gms.location.Geofence.NEVER_EXPIRE)
            .setTransitionTypes(com.google.android.gms.location.Geofence.GEOFENCE_TRANSITION_ENTER)
            .build() as Parcelable
        val parcel = Parcel.obtain()
        playFence.writeToParcel(parcel, 0)
        val bytes = parcel.marshall().also { parcel.recycle() }
        return Intent(context, com.fennofen.geolocator.geofencer.service.GeofenceBroadcastReceiver::class.java)
            .putExtra("com.google.android.location.intent.extra.transition",
                com.google.android.gms.location.Geofence.GEOFENCE_TRANSITION_ENTER)
            .putExtra("com.google.android.location.intent.extra.geofence_list", arrayListOf(bytes))
    }

    @Test
    fun setUpGeoFence_storesFences_aTransitionPostsThatFencesNotification_andBootReAddsThem() {
        // The app's module for fence transitions (it joins the build with HiAppActivity).
        val notificationWorker = Class.forName("com.fennofen.hiaccount.geofence.NotificationWorker")
            .asSubclass(GeoFenceUpdateModule::class.java)
        val fences = listOf(
            Geofence("home", 1.3521, 103.8198, 150.0, "Home", "Welcome home"),
            Geofence("office", 1.2800, 103.8500, 100.0, "Office", "Welcome to the office")
        )
        fences.forEach {
            GeoFenceModel().setUpGeoFence(
                GeoFenceConfig(
                    context = context,
                    geoFence = it,
                    notificationClazz = notificationWorker,
                    trackerClazz = LocationTrackerWorker::class.java,
                    callback = object : SetUpGeoFenceCallback {
                        override fun onSuccess() {}
                        override fun onFailure(error: Exception) {} // no Play services here
                    }
                )
            )
        }
        shadowOf(Looper.getMainLooper()).idle()
        val stored = Geofencer(context).getAll().sortedBy { it.id }
        assertEquals(listOf("home", "office"), stored.map { it.id })
        assertTrue(stored.all { it.intentClassName == notificationWorker.name })

        context.sendBroadcast(transitionIntent(fences[1]))
        awaitWork("com.fennofen.geolocator.geofencer.service.GeoFenceUpdateWorker")

        val posted = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications
        assertEquals(listOf("Welcome to the office"),
            posted.map { it.extras.getCharSequence("android.text").toString() })

        context.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        awaitWork("com.fennofen.geolocator.geofencer.service.GeofenceBootWorker")
        val reAdded = ShadowLog.getLogsForTag("GeoLocator").map { it.msg }.filter { it.startsWith("GeofenceRepository: reAddAll: [") }
        assertEquals(1, reAdded.size)
        assertTrue(reAdded[0].contains("home") && reAdded[0].contains("office"))
    }

    @Test
    fun locationUpdate_reachesTheTrackerModule() {
        LocationTracker.requestLocationUpdates(context, LocationTrackerWorker::class.java)
        val location = Location("fused").apply { latitude = 1.3521; longitude = 103.8198 }
        val intent = Intent(context, LocationTrackerUpdateBroadcastReceiver::class.java)
            .setAction("com.fennofen.geolocator.tracking.service.PROCESS_UPDATES")
        SafeParcelableSerializer.serializeToIntentExtra(
            LocationResult.create(listOf(location)), intent,
            "com.google.android.gms.location.EXTRA_LOCATION_RESULT_BYTES"
        )
        context.sendBroadcast(intent)
        awaitWork("com.fennofen.geolocator.tracking.service.LocationTrackerUpdateWorker")

        assertTrue(ShadowLog.getLogsForTag("GeoLocator").any {
            it.msg == "LocationTrackerWorker: onLocationResult 1 locations, last 1.3521,103.8198"
        })
    }
}
