package com.fennofen.dt.esimsdk

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.telephony.euicc.DownloadableSubscription
import android.os.Looper
import android.telephony.euicc.EuiccManager
import android.widget.Button
import androidx.activity.ComponentActivity
import com.fennofen.barcodescanner.LiveBarcodeScanningActivity
import com.fennofen.barcodescanner.demo.DemoActivity
import com.fennofen.dt.esimsdk.ui.ESimActivity
import com.facebook.react.bridge.ReactApplicationContext
import com.fennofen.dt.esimsdk.data.ESimSDKError
import com.fennofen.dt.esimsdk.euicc.ESimApi26Model
import com.fennofen.dt.esimsdk.euicc.ESimInstallationCallback
import com.fennofen.dt.esimsdk.euicc.ESimModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import com.facebook.react.bridge.ReadableMap
import com.fennofen.hiaccount.platform.reactnative.ShadowArguments
import com.fennofen.hiaccount.platform.reactnative.TestPromise
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowEuiccManager
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The device's eUICC controller: takes the download (no SM-DP+ is contacted), its answer comes from the test. */
@Implements(EuiccManager::class)
class DeviceEuiccManager : ShadowEuiccManager() {
    @Implementation
    protected fun downloadSubscription(
        subscription: DownloadableSubscription, switchAfterDownload: Boolean, callbackIntent: PendingIntent
    ) {
        downloads += subscription.encodedActivationCode!!
    }

    @Implementation
    protected fun startResolutionActivity(activity: Activity, requestCode: Int, resultIntent: Intent, callbackIntent: PendingIntent) {
        resolvedOver += activity
    }

    companion object { val downloads = mutableListOf<String>(); val resolvedOver = mutableListOf<Activity>() }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceEuiccManager::class, ShadowArguments::class])
class ESimSdkTest {

    private val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
    private val outcomes = mutableListOf<String>()
    private val callback = object : ESimInstallationCallback {
        override fun onESimInstallationSuccess(data: String) { outcomes += "success" }
        override fun onESimInstallationFailed(data: ESimSDKError) { outcomes += "${data.code}" }
        override fun onESimInstallationTerminated(message: String) { outcomes += "terminated" }
    }

    private fun euicc(enabled: Boolean) = shadowOf(
        activity.getSystemService(Context.EUICC_SERVICE) as EuiccManager
    ).setIsEnabled(enabled)

    /** Plays the platform's answer to the download's PendingIntent. */
    private fun platformResult(code: Int) {
        activity.sendOrderedBroadcast(
            android.content.Intent(ESimApi26Model.ACTION_DOWNLOAD_SUBSCRIPTION).setPackage(activity.packageName),
            null, null, null, code, null, null
        )
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun addESIM_reportsEachOutcomeWithItsCode() {
        val host = "sin.prod.ondemandconnectivity.com"
        euicc(false)
        ESimModel(activity).addESIM(host, "ID", true, callback)
        euicc(true)
        val model = ESimModel(activity)
        model.addESIM("smdp.other.example", "ID", true, callback)
        model.addESIM(host, " ", true, callback)
        model.addESIM(host, "ID", true, callback)
        platformResult(EuiccManager.EMBEDDED_SUBSCRIPTION_RESULT_OK)
        model.addESIM(host, "ID", null, callback)
        platformResult(EuiccManager.EMBEDDED_SUBSCRIPTION_RESULT_ERROR)
        model.addESIM(host, "ID", false, callback)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2))
        // The timed-out install's late answer is still the timeout; the next install is not.
        platformResult(EuiccManager.EMBEDDED_SUBSCRIPTION_RESULT_OK)
        model.addESIM(host, "ID", true, callback)
        platformResult(EuiccManager.EMBEDDED_SUBSCRIPTION_RESULT_OK)
        assertEquals(listOf("-1001", "-1002", "-1003", "success", "-1005", "-1004", "-1004", "success"), outcomes)
        assertEquals("LPA:1\$$host\$ID", DeviceEuiccManager.downloads.first())
    }

    @Test
    fun eSimScreen_scannedQrCodeInstallsTheProfile() {
        euicc(true)
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        // Both library screens are declared (not exported), so a device can start them.
        for (screen in listOf(ESimActivity::class.java, DemoActivity::class.java))
            assertFalse(activity.packageManager.getActivityInfo(ComponentName(activity, screen), 0).exported)
        val screen = Robolectric.buildActivity(ESimActivity::class.java).setup().get()
        screen.findViewById<Button>(R.id.scanQrBtn).performClick()
        Robolectric.buildActivity(LiveBarcodeScanningActivity::class.java, shadowOf(screen).nextStartedActivity)
            .setup().get().onBarcodeDetected("LPA:1\$sin.prod.ondemandconnectivity.com\$QR-7")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("LPA:1\$sin.prod.ondemandconnectivity.com\$QR-7", DeviceEuiccManager.downloads.last())

        platformResult(EuiccManager.EMBEDDED_SUBSCRIPTION_RESULT_OK)
        assertEquals("eSim installation success !", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun rnModule_resolvesOrRejectsAsTheModelAnswers() {
        euicc(true)
        val reactContext = ReactApplicationContext(activity)
        reactContext.onHostResume(activity)
        val module = eSIMSdkModule(reactContext)
        val supported = TestPromise().also { module.isESIMSupported(it) }
        val installed = TestPromise().also { module.addESIM("sin.prod.ondemandconnectivity.com", "RN-1", true, it) }
        platformResult(EuiccManager.EMBEDDED_SUBSCRIPTION_RESULT_OK)
        val refused = TestPromise().also { module.addESIM("smdp.other.example", "RN-2", true, it) }
        val parsed = TestPromise().also { module.parseEsimBarcodeData("LPA:1\$sin.prod.ondemandconnectivity.com\$RN-3", it) }
        assertEquals(listOf<Any?>(true, true), listOf(supported.await(), installed.await()))
        assertEquals("Invalid SMDP address !", refused.error)
        assertEquals("RN-3", (parsed.await() as ReadableMap).getString("matchingId"))

        // The activity recreated after a configuration change is the one that shows the platform's resolution.
        val recreated = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        reactContext.onHostResume(recreated)
        module.addESIM("sin.prod.ondemandconnectivity.com", "RN-4", true, TestPromise())
        platformResult(EuiccManager.EMBEDDED_SUBSCRIPTION_RESULT_RESOLVABLE_ERROR)
        assertSame(recreated, DeviceEuiccManager.resolvedOver.last())
    }

    @Test
    fun parseEsimBarcodeData_splitsTheActivationCode() {
        val model = ESimModel(activity)
        val profile = model.parseEsimBarcodeData("LPA:1\$sin.prod.ondemandconnectivity.com\$MATCH-1")!!
        assertEquals("sin.prod.ondemandconnectivity.com", profile.smdpAddress)
        assertEquals("MATCH-1", profile.matchingId)
        assertNull(model.parseEsimBarcodeData("LPA:1\$host\$id\$extra"))
    }

    @Test
    fun rnModule_rejectsWhenThereIsNoActivity() {
        val module = eSIMSdkModule(ReactApplicationContext(activity))
        val installed = TestPromise().also { module.addESIM("sin.prod.ondemandconnectivity.com", "RN-9", true, it) }
        assertNotNull(installed.error)
    }
}
