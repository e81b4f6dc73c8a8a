package com.fennofen.mobile.poc.jumiomodule

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Looper
import android.provider.MediaStore
import org.robolectric.RuntimeEnvironment
import android.widget.Button
import android.widget.TextView
import com.ixrerex.nv.NetverifyActivity
import com.ixrerex.nv.jallelor.view.fragment.NVJallelorFragment
import ixrerex.backend.NetverifyBackendServer
import ixrerex.nv.core.NVCall
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class IxrerexVerificationActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = NetverifyBackendServer("api-token", "api-secret")

    @Before
    fun setUp() {
        System.setProperty(NVCall.SERVER_URL, server.start())
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
    }

    @After
    fun tearDown() {
        server.stop()
        System.clearProperty(NVCall.SERVER_URL)
    }

    private fun extras(token: String, encrypted: Boolean) =
        Intent(app, IxrerexVerificationActivity::class.java)
            .putExtra("ixrerex_auth_token", token)
            .putExtra("documentTypes", "PASSPORT")
            .putExtra("preselectedCountry", "SGP")
            .putExtra("region", "SG")
            .putExtra("ixrerexTokenEncrypted", encrypted)

    private fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** Runs the verification activity through the SDK's scan, photographing the passport. */
    private fun verify(intent: Intent, faceStep: (NetverifyActivity) -> Unit = {}): Activity {
        val activity = Robolectric.buildActivity(IxrerexVerificationActivity::class.java, intent).setup().get()
        val sdkIntent = shadowOf(activity).nextStartedActivityForResult
        assertEquals(NetverifyActivity::class.java.name, sdkIntent.intent.component!!.className)
        val scan = Robolectric.buildActivity(NetverifyActivity::class.java, sdkIntent.intent).setup().get()
        await { shadowOf(scan).peekNextStartedActivityForResult() != null || scan.isFinishing }
        if (!scan.isFinishing) {
            val camera = shadowOf(scan).nextStartedActivityForResult
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
            val photo = Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888)
            shadowOf(scan).receiveResult(camera.intent, Activity.RESULT_OK, Intent().putExtra("data", photo))
            faceStep(scan)
            await { scan.isFinishing }
        }
        shadowOf(activity).receiveResult(sdkIntent.intent, shadowOf(scan).resultCode, shadowOf(scan).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
        return activity
    }

    @Test
    fun refusedCredentialsComeBackAsTheSdksErrorCodeAndMessage() {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
        val refused = verify(extras("api-token|wrong", false))
        assertEquals(Activity.RESULT_CANCELED, shadowOf(refused).resultCode)
        assertEquals("N210401", shadowOf(refused).resultIntent.getStringExtra("errorCode"))
        assertEquals("The verification credentials were refused.", shadowOf(refused).resultIntent.getStringExtra("errorMessage"))
    }

    @Test
    fun jallelorFaceStepEndsWithTheEnginesErrorThenTheUsersCancel() {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
        server.setFaceProvider("JALLELOR", "", "", "", 3)
        val activity = verify(extras("api-token|api-secret", false)) { scan ->
            await { scan.supportFragmentManager.findFragmentById(com.ixrerex.nv.R.id.netverify_fragment_container) is NVJallelorFragment }
            val face = scan.supportFragmentManager.findFragmentById(com.ixrerex.nv.R.id.netverify_fragment_container)!!.requireView()
            face.findViewById<Button>(com.ixrerex.jallelor.R.id.btn_start)!!.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // The liveness engine is not on this device: the retry screen says so.
            assertEquals("Face verification is not supported on this device.",
                face.findViewById<TextView>(com.ixrerex.jallelor.R.id.tv_description)!!.text.toString())
            scan.onBackPressed()
        }
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        assertEquals("N500000", shadowOf(activity).resultIntent.getStringExtra("errorCode"))
        assertTrue(server.finalizedScans.isEmpty())
    }

    @Test
    fun unsupportedPlatformAndRootedDeviceAreRefused() {
        // No camera: the platform is not supported.
        val unsupported = Robolectric.buildActivity(IxrerexVerificationActivity::class.java, extras("a|b", false)).setup().get()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unsupported).resultCode)
        assertEquals("This platform is not supported.", shadowOf(unsupported).resultIntent.getStringExtra("errorMessage"))

        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
        shadowOf(app.packageManager).installPackage(
            android.content.pm.PackageInfo().apply { packageName = "com.topjohnwu.magisk" })
        val rooted = Robolectric.buildActivity(IxrerexVerificationActivity::class.java, extras("a|b", false)).setup().get()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(rooted).resultCode)
        assertEquals("Device is rooted", shadowOf(rooted).resultIntent.getStringExtra("errorMessage"))
        assertTrue(shadowOf(rooted).nextStartedActivity == null)
    }

    @Test
    fun encryptedTokenWithoutItsKeyEndsWithMissingParameters() {
        val activity = Robolectric.buildActivity(IxrerexVerificationActivity::class.java, extras("api-token|api-secret", true)).setup().get()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        assertEquals("Missing required parameters apiToken, apiSecret or dataCenter.", shadowOf(activity).resultIntent.getStringExtra("errorMessage"))
    }
}
