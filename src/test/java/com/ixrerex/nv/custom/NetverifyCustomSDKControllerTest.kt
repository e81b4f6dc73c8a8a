package com.ixrerex.nv.custom

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.util.Base64
import com.ixrerex.core.data.document.ScanSide
import com.ixrerex.core.enums.IxrerexDataCenter
import com.ixrerex.jallelor.custom.JallelorCustomScanPresenter
import com.ixrerex.nv.models.JallelorTokenModel
import com.ixrerex.nv.models.ServerSettingsModel
import com.ixrerex.persistence.DataAccess
import com.ixrerex.sdk.models.CredentialsModel
import com.jalvolia.zoom.sdk.ZoomSDK
import jalvolia.license.ZoomLicenseServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.security.KeyPairGenerator

/** ID verification in custom views: the face part of a scan in the integrator's own views, with each face provider. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NetverifyCustomSDKControllerTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val credentials = CredentialsModel().apply { setApiTokenSecret("api-token", "api-secret"); setDataCenter(IxrerexDataCenter.SG) }
    private val errors = ArrayList<String>()
    private val events = ArrayList<String>()
    private val sdkInterface = object : NetverifyCustomSDKInterface {
        override fun onNetverifyError(errorCode: String, errorMessage: String, retryPossible: Boolean, scanReference: String?) { errors.add(errorCode) }
        override fun onNetverifyFinished(result: Intent) {}
    }
    private val scanInterface = object : NetverifyCustomScanInterface {
        override fun onNetverifyPrepareScanning() { events.add("prepare") }
        override fun onNetverifyExtractionStarted() { events.add("extraction") }
        override fun onNetverifyScanForPartFinished(side: ScanSide, allPartsFinished: Boolean) { events.add("finished $side") }
        override fun onNetverifyScanForPartCanceled(side: ScanSide, reason: NetverifyCancelReason) { events.add("canceled $side $reason") }
        override fun onNetverifyFaceInLandscape() { events.add("landscape") }
    }

    private fun faceSettings(settings: JSONObject) = DataAccess.update(activity, ServerSettingsModel::class.java,
        ServerSettingsModel().apply { parseResponse(settings) })

    @After
    fun tearDown() = DataAccess.clear()

    @Test
    fun theJallelorPartEndsWithTheEnginesErrorAndItsHelpText() {
        faceSettings(JSONObject().put("faceProvider", "JALLELOR"))
        DataAccess.update(activity, JallelorTokenModel::class.java, JallelorTokenModel("session-token", "http://127.0.0.1/jallelor"))

        val presenter = NetverifyCustomSDKController(activity, credentials, sdkInterface).startScan(NetverifyCustomScanView(activity), scanInterface)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(NetverifyScanMode.FACE_JALLELOR, presenter.scanMode)
        // The liveness engine is not on this device: the part is cancelled with the engine's help text.
        assertEquals(listOf("prepare", "canceled FACE ERROR_GENERIC"), events)
        assertEquals("Face verification is not supported on this device.", presenter.helpText)
        // A custom UI that activates before it has a presenter (or after destroy) gets a no-op.
        object : JallelorCustomScanPresenter() {}.activateCustomPresenter()
    }

    @Test
    fun theZoomPartEndsWithTheLicenceServersRefusal() {
        val licenceServer = ZoomLicenseServer()
        System.setProperty(ZoomSDK.LICENSE_SERVER_URL, licenceServer.start())
        try {
            val publicKey = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.genKeyPair().public
            faceSettings(JSONObject().put("faceProvider", "ZOOM").put("zoomKey", "device-key").put("zoomToken", "licence").put("maxAttempts", 3)
                .put("zoomPublicKey", "-----BEGIN PUBLIC KEY-----\n" + Base64.encodeToString(publicKey.encoded, Base64.DEFAULT) + "-----END PUBLIC KEY-----"))

            val presenter = NetverifyCustomSDKController(activity, credentials, sdkInterface).startScan(NetverifyCustomScanView(activity), scanInterface)
            shadowOf(Looper.getMainLooper()).idle()

            assertEquals(NetverifyScanMode.FACE_ZOOM, presenter.scanMode)
            assertEquals(listOf("N901110"), errors)
        } finally {
            licenceServer.stop()
            System.clearProperty(ZoomSDK.LICENSE_SERVER_URL)
        }
    }
}
