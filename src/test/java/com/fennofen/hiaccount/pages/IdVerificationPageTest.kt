package com.fennofen.hiaccount.pages

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.FrameLayout
import com.fennofen.mobile.poc.jumiomodule.IxrerexVerificationActivity
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.ixrerex.nv.NetverifyActivity
import com.ixrerex.nv.view.fragment.LoadingView
import com.ixrerex.nv.zoom.view.fragment.NVZoomFragment
import com.jalvolia.zoom.sdk.ZoomSDK
import ixrerex.backend.NetverifyBackendServer
import ixrerex.nv.core.NVCall
import jalvolia.license.ZoomLicenseServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.security.KeyPairGenerator
import java.util.Base64
import javax.crypto.Cipher

/** ID verification: the page service IxrerexMobileSDK in a started HiAppActivity, against the backend's replacement. */
@RunWith(RobolectricTestRunner::class)
class IdVerificationPageTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = NetverifyBackendServer("api-token", "api-secret")

    @Before
    fun setUp() {
        System.setProperty(NVCall.SERVER_URL, server.start())
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
    }

    @After
    fun tearDown() {
        server.stop()
        System.clearProperty(NVCall.SERVER_URL)
    }

    /** The page calls HIAPPBRIDGE from the WebView's bridge thread, not the main thread. */
    private fun call(page: StartedPage, action: String, args: String = "[]", id: String = "c1") {
        val bridgeThread = Thread { page.call("IxrerexMobileSDK", action, args, id) }
        bridgeThread.start()
        bridgeThread.join()
    }

    private fun init(page: StartedPage, token: String, encrypted: Boolean) = call(page, "initNetverify",
        """["$token", "", "SG", {"documentTypes":["PASSPORT"],"preselectedCountry":"SGP"}, null, $encrypted]""")

    private fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /**
     * Runs the verification screen that the page started, photographing the passport (after the screen is recreated, if
     * [recreated]), and hands its result back.
     */
    private fun verify(page: StartedPage, recreated: Boolean = false, faceStep: (NetverifyActivity) -> Unit = {}) {
        val request = shadowOf(page.activity).nextStartedActivityForResult
        assertEquals(1122, request.requestCode)
        val activity = Robolectric.buildActivity(IxrerexVerificationActivity::class.java, request.intent).setup().get()
        val sdkIntent = shadowOf(activity).nextStartedActivityForResult.intent
        val scanScreen = Robolectric.buildActivity(NetverifyActivity::class.java, sdkIntent).setup()
        var scan = scanScreen.get()
        await { shadowOf(scan).peekNextStartedActivityForResult() != null }
        val camera = shadowOf(scan).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        if (recreated) scan = scanScreen.recreate().get()
        shadowOf(scan).receiveResult(camera, Activity.RESULT_OK, Intent().putExtra("data", Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888)))
        faceStep(scan)
        await { scan.isFinishing }
        shadowOf(activity).receiveResult(sdkIntent, shadowOf(scan).resultCode, shadowOf(scan).resultIntent)
        shadowOf(page.activity).receiveResult(request.intent, shadowOf(activity).resultCode, shadowOf(activity).resultIntent)
    }

    @Test
    fun plainAndEncryptedTokensAnswerTheBackendsScanReference() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.genKeyPair()
        val cipher = Cipher.getInstance("RSA").apply { init(Cipher.ENCRYPT_MODE, keys.public) }
        val encrypted = Base64.getEncoder().encodeToString(cipher.doFinal("merchant|api-token|api-secret".toByteArray()))
        StartedPage.keyFile("keys.file", "PROD_KEY" to Base64.getEncoder().encodeToString(keys.private.encoded))
        val page = StartedPage()

        for ((id, token) in listOf("plain" to "api-token|api-secret", "encrypted" to encrypted)) {
            init(page, token, token == encrypted)
            call(page, "startNetverify", id = id)
            // The encrypted run's screen is rotated while the camera app is open.
            verify(page, recreated = token == encrypted)
            assertEquals("""javascript:window.cordova.callbackFromNative('$id' , true , [{"scanReference":"${server.finalizedScans.last()}"}], false);""", page.lastJs())
        }
        assertEquals(2, server.finalizedScans.size)
    }

    /**
     * Runs a verification whose face step is the zoom SDK, behind the licence server's refusal, and hands the scan screen
     * to [faceStep] once the zoom face fragment shows.
     */
    private fun zoomFaceStep(faceStep: (NetverifyActivity) -> Unit): StartedPage {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val licenceServer = ZoomLicenseServer()
        System.setProperty(ZoomSDK.LICENSE_SERVER_URL, licenceServer.start())
        try {
            val publicKey = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.genKeyPair().public
            val pem = "-----BEGIN PUBLIC KEY-----\n" + Base64.getMimeEncoder().encodeToString(publicKey.encoded) + "\n-----END PUBLIC KEY-----"
            server.setFaceProvider("ZOOM", "device-key", "licence", pem, 3)
            val page = StartedPage()
            init(page, "api-token|api-secret", false)
            call(page, "startNetverify", id = "z1")
            verify(page) { scan ->
                await { scan.supportFragmentManager.findFragmentById(com.ixrerex.nv.R.id.netverify_fragment_container) is NVZoomFragment }
                faceStep(scan)
            }
            return page
        } finally {
            licenceServer.stop()
            System.clearProperty(ZoomSDK.LICENSE_SERVER_URL)
        }
    }

    @Test
    fun theZoomFaceStepAnswersTheLicenceServersRefusal() {
        val page = zoomFaceStep {
            // The licence is refused: the face screen shows the error, and the user can only cancel.
            await { ShadowDialog.getLatestDialog()?.isShowing == true }
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        }
        assertEquals("""javascript:window.cordova.callbackFromNative('z1' , false , [{"errorCode":"N901110","errorMessage":"The scan could not be processed."}], false);""", page.lastJs())
        assertTrue(server.finalizedScans.isEmpty())
    }

    @Test
    fun aReplacedZoomFaceStepNoLongerStartsTheScanOnWindowFocus() {
        zoomFaceStep { scan ->
            val container = com.ixrerex.nv.R.id.netverify_fragment_container
            val zoom = scan.supportFragmentManager.findFragmentById(container) as NVZoomFragment
            // Another screen replaces the face step; the window regaining focus must not start its scan.
            scan.supportFragmentManager.beginTransaction().replace(container, Fragment()).addToBackStack(null).commit()
            scan.supportFragmentManager.executePendingTransactions()
            ReflectionHelpers.callInstanceMethod<Any>(scan.window.decorView.viewTreeObserver, "dispatchOnWindowFocusChange",
                ClassParameter.from(java.lang.Boolean.TYPE, true))
            assertTrue(zoom.zoomPending.get())
            scan.finish()
        }
    }

    @Test
    fun aDeniedCameraAnswersMissingPermission() {
        val page = StartedPage()
        init(page, "api-token|api-secret", false)
        call(page, "startNetverify", id = "n1")
        page.answerPermission(1358, granted = false)
        assertEquals("""javascript:window.cordova.callbackFromNative('n1' , false , [{"errorCode":"missing-permission","errorMessage":"You need to grant all required permissions to start the Ixrerex SDK"}], false);""", page.lastJs())
    }

    @Test
    fun aLoadingOverlayHiddenTwiceBeforeItsHideRunsIsRemovedOnce() {
        val screen = FrameLayout(app)
        val overlay = LoadingView(screen, object : LoadingView.LoadingCallback {
            override fun getDescription(currentState: LoadingView.ViewState) = "Uploading"
            override fun getRetryButtonOnClickListener(): View.OnClickListener? = null
            override fun getRetryButtonTitle() = 0
            override fun getTitle(currentState: LoadingView.ViewState) = "Please wait"
        }, LoadingView.ViewState.WAIT)
        overlay.build(true, false)
        overlay.show(true, null)
        // Two back presses in a row.
        overlay.show(false, null)
        overlay.show(false, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, screen.childCount)
    }
}
