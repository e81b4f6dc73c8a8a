package com.fennofen.hiaccount.pages

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.fennofen.barcodescanner.LiveBarcodeScanningActivity
import com.fennofen.hiaccount.platform.reactnative.esim.EsimContainerActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Barcode scanning and eSIM: the page services BarcodeScanner and ESim in a started HiAppActivity. */
@RunWith(RobolectricTestRunner::class)
class BarcodeAndESimPageTest {
    /**
     * Each test gets a freshly started page.
     */
    private val page = StartedPage()

    @Test
    fun scanAsksForTheCameraThenReturnsTheScannedText() {
        page.call("BarcodeScanner", "scan", id = "b1")
        // After a first refusal the platform offers a rationale: the refusal is a plain denial.
        val packageManager = shadowOf(page.activity.packageManager)
        // Rationale shown at the time of refusal: the page reports PERMISSION_DENIED. It is reset
        // afterwards so the granted request is not affected.
        packageManager.setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        // 1359 must match the request code of the page's camera permission request.
        page.answerPermission(1359, granted = false)
        packageManager.setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false)
        assertEquals("""javascript:window.cordova.callbackFromNative('b1' , false , [{"message":"PERMISSION_DENIED"}], false);""", page.lastJs())

        page.call("BarcodeScanner", "scan", id = "b2")
        page.answerPermission(1359, granted = true)
        val started = shadowOf(page.activity).nextStartedActivity
        assertEquals(LiveBarcodeScanningActivity::class.java.name, started.component!!.className)
        // ML Kit's detector does not load on the JVM: the code it finds comes through the screen's detector-result call.
        Robolectric.buildActivity(LiveBarcodeScanningActivity::class.java, started).setup().get().onBarcodeDetected("PAY:SG:4711")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("""javascript:window.cordova.callbackFromNative('b2' , true , [{"text":"PAY:SG:4711"}], false);""", page.lastJs())
    }

    @Test
    fun launchEsimStartsTheContainerWithThePagesBundleAndItsResultReachesThePage() {
        page.call("ESim", "launchEsim", """[{"initialPath":"ekyc","apiKey":"esim-key","env":"uat"}]""")
        // The container is started for a result with request code 1123, which is where its result
        // comes back.
        val started = shadowOf(page.activity).nextStartedActivityForResult
        assertEquals(1123, started.requestCode)
        assertEquals(EsimContainerActivity::class.java.name, started.intent.component!!.className)
        val bundle = started.intent.getBundleExtra("hiAppBundle")!!
        assertEquals(listOf("ekyc", "esim-key", "uat"), listOf("initialPath", "apiKey", "env").map { bundle.getString(it) })

        // The result extras come back to the page as the detail of a navigateToClient event.
        shadowOf(page.activity).receiveResult(started.intent, Activity.RESULT_OK,
            Intent().putExtra("viewName", "eKycDone").putExtra("refNumber", "REF-1").putExtra("verifyCode", "V-9"))
        assertEquals("""javascript:document.dispatchEvent(new CustomEvent("navigateToClient", {"detail":{"viewName":"eKycDone","refNumber":"REF-1","verifyCode":"V-9"}}));""", page.lastJs())
    }

    @Test
    fun getESimKeyAnswersLibkeysKey() {
        // The key file must exist before the call; the page answers with PROD_KEY's value, not
        // UAT_KEY's.
        StartedPage.keyFile("keys.file", "PROD_KEY" to "esim-prod-key", "UAT_KEY" to "esim-uat-key")
        page.call("ESim", "getESimKey", id = "k1")
        assertEquals("""javascript:window.cordova.callbackFromNative('k1' , true , [{"key":"esim-prod-key"}], false);""", page.lastJs())
    }
}
