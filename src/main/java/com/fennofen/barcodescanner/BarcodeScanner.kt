/*
 * Starts barcode reads from an Activity in two ways and reports each outcome to a
 * BarcodeScannerCallback. scan listens for one BARCODE_BROADCAST_ACTION broadcast, then opens
 * LiveBarcodeScanningActivity and reads the text from the BARCODE_RESULT_DATA extra.
 * scanBarcodeFromUri stores its callback in a shared field, decodes the image with ML Kit and
 * reports the first barcode's raw value. checkCameraPermission only tests the camera permission;
 * scan does not call it.
 */
package com.fennofen.barcodescanner

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.common.InputImage

class BarcodeScanner(
    private var activity: Activity,
) {
    private val TAG = "BarcodeScanner"

    /**
     * Registers the receiver before starting the scanning screen, so no result broadcast can
     * arrive while nothing is listening; RECEIVER_NOT_EXPORTED limits it to broadcasts from this
     * app.
     */
    private val scanBarcodePermissionGranted = { callback: BarcodeScannerCallback ->
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val barcodeResult =
                    intent.getStringExtra(BarCodeScannerConstants.BARCODE_RESULT_DATA)

                // A broadcast without the extra is reported as NO_BARCODE_DATA instead of a
                // result.
                barcodeResult?.let {
                    callback.onBarcodeResultFetched(it)
                } ?: callback.onBarcodeResultError(BarcodeErrors.NO_BARCODE_DATA)

                // Unregisters after the first broadcast, so each scan call gets a single result
                // and the receiver is not left registered on the activity.
                activity.unregisterReceiver(this)
            }
        }

        ContextCompat.registerReceiver(
            activity,
            receiver,
            IntentFilter(BarCodeScannerConstants.BARCODE_BROADCAST_ACTION),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )

        val intent = Intent(activity, LiveBarcodeScanningActivity::class.java)
        activity.startActivity(intent)
    }

    private fun hasPermissions(context: Context, vararg permissions: String): Boolean =
        permissions.all {
            ActivityCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }

    fun checkCameraPermission(context: Context): Boolean =
        hasPermissions(context, Manifest.permission.CAMERA)

    fun scan(barcodeScannerCallback: BarcodeScannerCallback) {
        scanBarcodePermissionGranted(barcodeScannerCallback)
    }

    /**
     * Read by the listeners when results arrive, so a newer call replaces the callback and a
     * pending earlier result goes to the newer one.
     */
    var barcodeScannerCallback: BarcodeScannerCallback? = null

    /**
     * Only records the callback for later results.
     */
    fun pickBarcodeImage(barcodeScannerCallback: BarcodeScannerCallback) {
        this.barcodeScannerCallback = barcodeScannerCallback
    }

    fun scanBarcodeFromUri(uri: Uri, barcodeScannerCallback: BarcodeScannerCallback) {
        this.barcodeScannerCallback = barcodeScannerCallback

        val scanner = BarcodeScanning.getClient()

        // Exceptions thrown while loading the image or starting processing become
        // FAILED_TO_PROCESS; failures inside the async task come through the failure listener
        // instead.
        runSafe(error = {
            this.barcodeScannerCallback?.onBarcodeResultError(BarcodeErrors.FAILED_TO_PROCESS)
        }) {
            val image = InputImage.fromFilePath(activity, uri)

            scanner.process(image)
                .addOnSuccessListener { barcodeList ->
                    val barcodes = barcodeList.map {
                        // A barcode with no raw value maps to an empty string.
                        it.rawValue ?: ""
                    }

                    // Only the first barcode counts: for ["", "ABC"] the result is FAILED_TO_SCAN
                    // even though a later entry has text.
                    if (barcodes.isEmpty() || barcodes.first().isEmpty()) {
                        this.barcodeScannerCallback?.onBarcodeResultError(BarcodeErrors.FAILED_TO_SCAN)
                    } else {
                        this.barcodeScannerCallback?.onBarcodeResultFetched(barcodes.first())
                    }
                }
                .addOnFailureListener { _ ->
                    this.barcodeScannerCallback?.onBarcodeResultError(
                        BarcodeErrors.FAILED_TO_SCAN
                    )
                }
        }
    }

    /**
     * Runs block on a non-null receiver, turning any Exception into a call to error and a null
     * result; a null receiver skips both.
     */
    private fun <T, R> T?.runSafe(
        error: (Throwable) -> Unit = {},
        block: T.() -> R
    ): R? = this?.let {
        try {
            it.block()
        } catch (e: Exception) {
            error.invoke(e)
            null
        }
    }
}
