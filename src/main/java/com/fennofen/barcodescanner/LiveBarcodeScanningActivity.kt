package com.fennofen.barcodescanner

import android.content.Intent
import android.hardware.Camera
import android.os.Bundle
import android.util.Log
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import androidx.activity.ComponentActivity
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.barcode.BarcodeScanner as MlKitBarcodeScanner

/**
 * Camera preview whose frames go to ML Kit's barcode detector. The first value found is broadcast
 * with BARCODE_BROADCAST_ACTION to this app's own package and the screen closes; leaving without
 * a value broadcasts the action with no BARCODE_RESULT_DATA, which BarcodeScanner reports as
 * NO_BARCODE_DATA.
 */
@Suppress("DEPRECATION")
class LiveBarcodeScanningActivity : ComponentActivity(), SurfaceHolder.Callback,
    Camera.PreviewCallback {

    private val TAG = "LiveBarcodeScanning"

    private var camera: Camera? = null
    private var detector: MlKitBarcodeScanner? = null
    private var rotation = 0
    private var detecting = false
    private var resultSent = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_barcode_scanning)
        findViewById<SurfaceView>(R.id.cameraPreview).holder.addCallback(this)
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        try {
            val info = Camera.CameraInfo()
            Camera.getCameraInfo(0, info)
            // Adding 360 keeps the result non-negative. Example: sensor at 90 and display at 0
            // gives 90; display at 90 gives (90 - 90 + 360) % 360 = 0.
            rotation = (info.orientation - displayDegrees() + 360) % 360
            detector = BarcodeScanning.getClient()
            camera = Camera.open(0).apply {
                setDisplayOrientation(rotation)
                setPreviewDisplay(holder)
                setPreviewCallback(this@LiveBarcodeScanningActivity)
                startPreview()
            }
        } catch (e: Exception) {
            Log.e(TAG, "camera failed to start", e)
            // Finishing here still reports: onDestroy broadcasts the action with no value.
            finish()
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        camera?.apply {
            // The callback is cleared before stopping, so no frame reaches a released camera.
            setPreviewCallback(null)
            stopPreview()
            release()
        }
        camera = null
    }

    /**
     * One frame is processed at a time; frames arriving meanwhile are skipped.
     */
    override fun onPreviewFrame(data: ByteArray, camera: Camera) {
        val scanner = detector ?: return
        // After a result is sent, further frames are ignored.
        if (detecting || resultSent) return
        detecting = true
        val size = camera.parameters.previewSize
        val image = InputImage.fromByteArray(
            data, size.width, size.height, rotation, InputImage.IMAGE_FORMAT_NV21
        )
        scanner.process(image)
            .addOnSuccessListener { barcodes ->
                barcodes.firstOrNull { !it.rawValue.isNullOrEmpty() }?.let {
                    onBarcodeDetected(it.rawValue!!)
                }
            }
            .addOnFailureListener { Log.e(TAG, "detection failed", it) }
            .addOnCompleteListener { detecting = false }
    }

    fun onBarcodeDetected(value: String) {
        // A second detection finishing after the first sends no second broadcast.
        if (resultSent) return
        sendResult(value)
        finish()
    }

    private fun sendResult(value: String?) {
        // Set before broadcasting, so onDestroy does not send an empty result as well.
        resultSent = true
        // setPackage limits delivery to receivers in this app.
        val intent = Intent(BarCodeScannerConstants.BARCODE_BROADCAST_ACTION).setPackage(packageName)
        value?.let { intent.putExtra(BarCodeScannerConstants.BARCODE_RESULT_DATA, it) }
        sendBroadcast(intent)
    }

    private fun displayDegrees(): Int = when (windowManager.defaultDisplay.rotation) {
        Surface.ROTATION_90 -> 90
        Surface.ROTATION_180 -> 180
        Surface.ROTATION_270 -> 270
        else -> 0
    }

    override fun onDestroy() {
        // Only when finishing: a destroy for a configuration change reports nothing.
        if (isFinishing && !resultSent) sendResult(null)
        // The camera is already released in surfaceDestroyed; only the detector is left to close.
        detector?.close()
        super.onDestroy()
    }
}
