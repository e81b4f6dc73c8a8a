package com.fennofen.barcodescanner

import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import com.fennofen.barcodescanner.demo.DemoActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class BarcodeScannerTest {

    /**
     * JUnit makes a new test instance for each test, so every test starts with its own
     * DemoActivity.
     */
    private val demo = Robolectric.buildActivity(DemoActivity::class.java).setup().get()

    /** Starts the scanner screen the way the last scan request did. */
    private fun scannerScreen(): LiveBarcodeScanningActivity {
        // Each read takes the next started intent off the queue, so call this once per scan
        // request.
        val started = shadowOf(demo).nextStartedActivity
        assertEquals(LiveBarcodeScanningActivity::class.java.name, started.component!!.className)
        return Robolectric.buildActivity(LiveBarcodeScanningActivity::class.java, started).setup().get()
    }

    @Test
    fun scan_broadcastResultReachesTheCallbackOnce() {
        val results = mutableListOf<String>()
        val callback = object : BarcodeScannerCallback {
            override fun onBarcodeResultFetched(result: String) { results += result }
            override fun onBarcodeResultError(error: BarcodeErrors) { results += error.name }
        }
        val barcodeScanner = BarcodeScanner(demo)

        barcodeScanner.scan(callback)
        val screen = scannerScreen()
        screen.onBarcodeDetected("HELLO-123")
        // A second detection on the same screen must not reach the callback: only HELLO-123 is
        // expected from this scan.
        screen.onBarcodeDetected("AGAIN")
        // Idling the main looper delivers the posted result before the asserts.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(screen.isFinishing)

        // Leaving the next scan without a code reports NO_BARCODE_DATA.
        barcodeScanner.scan(callback)
        val left = Robolectric.buildActivity(LiveBarcodeScanningActivity::class.java, shadowOf(demo).nextStartedActivity).setup()
        left.get().onBackPressedDispatcher.onBackPressed()
        // Driving the screen through pause, stop and destroy ends it without a code.
        left.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("HELLO-123", BarcodeErrors.NO_BARCODE_DATA.name), results)
    }

    @Test
    fun demoScanButton_showsTheScannedText() {
        demo.findViewById<Button>(R.id.scanButton).performClick()
        scannerScreen().onBarcodeDetected("DEMO-42")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("DEMO-42", demo.findViewById<TextView>(R.id.barcodeText).text.toString())
    }
}
