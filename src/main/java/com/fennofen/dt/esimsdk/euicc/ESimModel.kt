/*
 * Checks an eSIM request, builds an "LPA:1$host$id" activation code, hands it to ESimApi26Model
 * and reports each outcome to the caller's ESimInstallationCallback. A two-minute timer on the
 * main looper runs alongside every download. The download callback cancels the timer. If the timer
 * fires first, it sets hasTimeoutOccurred so the late result is reported as a timeout. Barcode
 * scanner results are forwarded to a separate ESimQRScanCallback.
 */
package com.fennofen.dt.esimsdk.euicc

import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.activity.ComponentActivity
import com.fennofen.barcodescanner.BarcodeErrors
import com.fennofen.barcodescanner.BarcodeScannerCallback
import com.fennofen.dt.esimsdk.data.ESimProfile
import com.fennofen.dt.esimsdk.data.ESimSDKError

class ESimModel(activity: ComponentActivity) : ESIMModuleInterface, BarcodeScannerCallback {

    private val eSimApi26Model = ESimApi26Model(activity.applicationContext, activity)
    private var eSimInstallationCallback: ESimInstallationCallback? = null
    private var rnCallback: ESimQRScanCallback? = null
    private val handler = Handler(Looper.getMainLooper())
    /**
     * 2 × 60 × 1000 = 120000 ms.
     */
    private val twoMinutesTimeout = 2 * 60 * 1000L // 2 minutes
    /**
     * Set when an install times out, so its late result is reported as the timeout; reset when the
     * next install starts.
     */
    private var hasTimeoutOccurred = false

    /**
     * Runs on the main looper unless eSimCallback or terminateInstallation removes it first.
     */
    private val timeoutRunnable = Runnable {
        hasTimeoutOccurred = true
        eSimInstallationCallback?.onESimInstallationFailed(
            ESimSDKError(-1004, "eSim installation timeout !")
        )
    }

    private fun isAboveApi28(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
    }

    override fun isESimSupported(): Boolean {
        // Requires SDK level 28 (P) or higher as well as the feature check in ESimApi26Model.
        return isAboveApi28() && eSimApi26Model.iseSimFeatureEnabled()
    }

    override fun addESIM(
        smdpAddress: String,
        matchingId: String,
        switchAfterDownload: Boolean?,
        rnCallback: ESimInstallationCallback
    ) {
        // Stored before validation, so early failures and later async results both reach this
        // callback; a later addESIM or terminateInstallation replaces it.
        eSimInstallationCallback = rnCallback
        // A null choice means the profile is switched to after download.
        val switchAfter = switchAfterDownload ?: true
        if (!isESimSupported()) {
            rnCallback.onESimInstallationFailed(
                ESimSDKError(-1001, "eSim feature not supported !")
            )
            return
        }

        // Only this one fixed SM-DP+ host is accepted; any other value, blank included, fails with
        // -1002.
        if (smdpAddress.isNotBlank() && smdpAddress == "sin.prod.ondemandconnectivity.com") {
            if (matchingId.isBlank()) {
                rnCallback.onESimInstallationFailed(
                    ESimSDKError(-1003, "Invalid activation code !")
                )
                return
            }

            val profile = ESimProfile(smdpAddress, matchingId)
            // For example, host "a.b" and id "X1" give "LPA:1$a.b$X1".
            val activationCode = "LPA:1$" + profile.smdpAddress + "$" + profile.matchingId

            // Cleared before the new download so an earlier timeout does not turn this result into
            // -1004.
            hasTimeoutOccurred = false
            eSimApi26Model.downloadSubscription(activationCode, switchAfter, eSimCallback)
            handler.postDelayed(timeoutRunnable, twoMinutesTimeout)
        } else {
            rnCallback.onESimInstallationFailed(
                ESimSDKError(-1002, "Invalid SMDP address !")
            )
        }
    }

    override fun terminateInstallation(rnCallback: ESimInstallationCallback) {
        eSimInstallationCallback = rnCallback
        // A null token drops every pending runnable and message on this handler, including the
        // timeout.
        handler.removeCallbacksAndMessages(null)
        eSimInstallationCallback?.onESimInstallationTerminated("Terminated eSIM installation!")
    }

    /**
     * Nothing is forwarded while rnCallback is null.
     */
    override fun onBarcodeResultError(error: BarcodeErrors) {
        rnCallback?.onESimQRScanFailed(error.name)
    }

    override fun onBarcodeResultFetched(result: String) {
        rnCallback?.onESimQRScanSuccess(result)
    }

    override fun parseEsimBarcodeData(barcodeData: String): ESimProfile? {
        // For example, "LPA:1$a.b$X1" splits into ["LPA:1", "a.b", "X1"]; the first part is not
        // checked. Any other number of parts returns null.
        val data = barcodeData.split("$")
        if (data.isEmpty() || data.size != 3) {
            return null
        }
        // Expected format: LPA:1$<smdpAddress>$<matchingId>
        return ESimProfile(data[1], data[2])
    }

    /**
     * Each state cancels the pending timeout first. After a timeout, both success and failure are
     * reported as -1004 again, so the caller sees that code twice. Terminated states are ignored.
     */
    private val eSimCallback: (ESimStates) -> Unit = { state ->
        handler.removeCallbacks(timeoutRunnable)
        when (state) {
            is ESimStates.ESimInstallationSuccess -> {
                if (hasTimeoutOccurred) {
                    eSimInstallationCallback?.onESimInstallationFailed(
                        ESimSDKError(-1004, "eSim installation timeout !")
                    )
                } else {
                    eSimInstallationCallback?.onESimInstallationSuccess(
                        "eSim installation success !"
                    )
                }
            }

            is ESimStates.ESimInstallationFailed -> {
                if (hasTimeoutOccurred) {
                    eSimInstallationCallback?.onESimInstallationFailed(
                        ESimSDKError(-1004, "eSim installation timeout !")
                    )
                } else {
                    eSimInstallationCallback?.onESimInstallationFailed(
                        ESimSDKError(-1005, state.message)
                    )
                }
            }

            else -> {}
        }
    }
}
