package com.ixrerex.auth

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Looper
import android.util.Base64
import androidx.appcompat.app.AlertDialog
import com.ixrerex.core.enums.IxrerexDataCenter
import com.ixrerex.core.network.ApiCall
import com.ixrerex.zoom.utils.RestartCondition
import com.jalvolia.zoom.sdk.ZoomSDK
import ixrerex.backend.AuthenticationBackendServer
import jalvolia.license.ZoomLicenseServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.security.KeyPairGenerator

/** Authentication: the Authentication SDK as its caller starts it, against the backend and licence replacements. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AuthenticationSDKTest {

    private fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun theFaceStepEndsWithTheLicenceServersRefusal() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val backend = AuthenticationBackendServer("api-token", "api-secret")
        val licenceServer = ZoomLicenseServer()
        System.setProperty(ApiCall.SERVER_URL, backend.start())
        System.setProperty(ZoomSDK.LICENSE_SERVER_URL, licenceServer.start())
        try {
            val publicKey = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.genKeyPair().public
            backend.setZoomConfiguration("device-key", "licence",
                "-----BEGIN PUBLIC KEY-----\n" + Base64.encodeToString(publicKey.encoded, Base64.DEFAULT) + "-----END PUBLIC KEY-----", 3)
            val caller = Robolectric.buildActivity(Activity::class.java).setup().get()

            val sdk = AuthenticationSDK.create(caller, "api-token", "api-secret", IxrerexDataCenter.SG)
            sdk.setEnrollmentTransactionReference("enrollment-1")
            var initiated: String? = null
            sdk.initiate(object : AuthenticationCallback {
                override fun onAuthenticationInitiateSuccess() { initiated = "ok" }
                override fun onAuthenticationInitiateError(errorCode: String, errorMessage: String, retryable: Boolean) { initiated = errorCode }
            })
            await { initiated != null }
            assertEquals("ok", initiated)
            sdk.start()

            val started = shadowOf(caller).nextStartedActivityForResult
            assertEquals(AuthenticationSDK.REQUEST_CODE, started.requestCode)
            val screen = Robolectric.buildActivity(AuthenticationActivity::class.java, started.intent).setup().get()
            // The licence is refused: the face screen shows the error, and the user can only cancel.
            await { ShadowDialog.getLatestDialog()?.isShowing == true }
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()

            assertTrue(screen.isFinishing)
            assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).resultCode)
            val result = shadowOf(screen).resultIntent
            assertEquals("A901110", result.getStringExtra(AuthenticationSDK.EXTRA_ERROR_CODE))
            assertEquals("The scan could not be processed.", result.getStringExtra(AuthenticationSDK.EXTRA_ERROR_MESSAGE))
            assertEquals(backend.transactions.single(), result.getStringExtra(AuthenticationSDK.EXTRA_TRANSACTION_REFERENCE))
        } finally {
            backend.stop()
            licenceServer.stop()
            System.clearProperty(ApiCall.SERVER_URL)
            System.clearProperty(ZoomSDK.LICENSE_SERVER_URL)
        }
    }

    @Test
    fun aLateFinishFromAnEarlierFaceRunLeavesTheCurrentRunFinished() {
        // The face step's restart condition, as its presenter checks each run's finish and start.
        val condition = RestartCondition()
        assertTrue(condition.canStart())
        val current = condition.startedTimestamp
        assertTrue(condition.canFinish(current))
        assertFalse(condition.canFinish(current - 1))
        assertTrue(condition.isFinished)
        assertFalse(condition.canStart())
    }
}
