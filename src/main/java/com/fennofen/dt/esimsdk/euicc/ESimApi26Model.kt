package com.fennofen.dt.esimsdk.euicc

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.telephony.euicc.DownloadableSubscription
import android.telephony.euicc.EuiccManager
import androidx.activity.ComponentActivity
import androidx.core.content.ContextCompat
import com.fennofen.dt.esimsdk.constant.Constants.ErrorMessages
import com.fennofen.dt.esimsdk.utils.logE

/**
 * Downloads an eSIM profile with the platform's EuiccManager. The outcome comes back to the
 * download's PendingIntent as a broadcast; a resolvable error (user consent) is handed to the
 * system's resolution screen over [activity], after which the result arrives the same way.
 */
class ESimApi26Model(private val appContext: Context, private val activity: ComponentActivity) {

    /**
     * Null when the device has no eUICC service; downloadSubscription then reports the feature as
     * unsupported.
     */
    private val euiccManager: EuiccManager? =
        appContext.getSystemService(Context.EUICC_SERVICE) as EuiccManager?

    fun iseSimFeatureEnabled(): Boolean = euiccManager?.isEnabled == true

    fun downloadSubscription(
        activationCode: String,
        switchAfterDownload: Boolean,
        callback: (ESimStates) -> Unit
    ) {
        val manager = euiccManager
        if (manager == null) {
            callback(ESimStates.ESimInstallationFailed(ErrorMessages.ESIM_FEATURE_NOT_SUPPORTED))
            return
        }
        // FLAG_MUTABLE lets the system add the result extras, such as the detailed code, when it
        // sends this intent.
        val callbackIntent = PendingIntent.getBroadcast(
            appContext,
            DOWNLOAD_REQUEST_CODE,
            Intent(ACTION_DOWNLOAD_SUBSCRIPTION).setPackage(appContext.packageName),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        )

        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // On a resolvable error the receiver stays registered, because the result after
                // the consent screen comes back to the same callbackIntent.
                if (resultCode == EuiccManager.EMBEDDED_SUBSCRIPTION_RESULT_RESOLVABLE_ERROR) {
                    try {
                        manager.startResolutionActivity(
                            activity, RESOLUTION_REQUEST_CODE, intent, callbackIntent
                        )
                        return
                    } catch (e: Exception) {
                        logE(javaClass.name, "startResolutionActivity: ${e.message}")
                        // Every final outcome unregisters the receiver, so the callback runs once
                        // per download.
                        appContext.unregisterReceiver(this)
                        callback(ESimStates.ESimInstallationFailed(ErrorMessages.FAILED_TO_RESOLVE_ERRORS))
                        return
                    }
                }
                appContext.unregisterReceiver(this)
                if (resultCode == EuiccManager.EMBEDDED_SUBSCRIPTION_RESULT_OK) {
                    callback(ESimStates.ESimInstallationSuccess(ErrorMessages.ESIM_INSTALLATION_SUCCESS))
                } else {
                    val detailedCode = intent.getIntExtra(
                        EuiccManager.EXTRA_EMBEDDED_SUBSCRIPTION_DETAILED_CODE, 0
                    )
                    callback(
                        ESimStates.ESimInstallationFailed(
                            "${ErrorMessages.ESIM_INSTALLATION_FAILED} ($detailedCode)"
                        )
                    )
                }
            }
        }
        // Registered before the download starts, so no result can be missed; NOT_EXPORTED together
        // with setPackage keeps the broadcast inside this app.
        ContextCompat.registerReceiver(
            appContext,
            receiver,
            IntentFilter(ACTION_DOWNLOAD_SUBSCRIPTION),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )

        manager.downloadSubscription(
            DownloadableSubscription.forActivationCode(activationCode),
            switchAfterDownload,
            callbackIntent
        )
    }

    companion object {
        const val ACTION_DOWNLOAD_SUBSCRIPTION = "com.fennofen.dt.esimsdk.DOWNLOAD_SUBSCRIPTION"
        private const val DOWNLOAD_REQUEST_CODE = 0
        private const val RESOLUTION_REQUEST_CODE = 0
    }
}
