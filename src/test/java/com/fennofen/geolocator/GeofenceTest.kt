package com.fennofen.geolocator

import android.Manifest
import android.app.Application
import android.content.Intent
import android.location.Location
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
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
import org.robolectric.Robolectric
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

    @Test
    fun pnPermissionRequestFromAResumedActivityReportsTheAnswer() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        shadowOf(context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val answers = mutableListOf<String>()
        val callback = object : GeoFencePermissionCallback {
            override fun onSuccess() { answers += "granted" }
            override fun onFailure(permissionEnum: PermissionResult) { answers += permissionEnum.name }
        }
        GeoFenceModel().requestPNPermissions(activity, callback)
        shadowOf(Looper.getMainLooper()).idle()
        GeoFenceModel().requestPNPermissions(activity, callback)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("granted", "granted"), answers)
    }
}
