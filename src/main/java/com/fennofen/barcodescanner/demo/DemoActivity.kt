/*
 * Wires two buttons to a BarcodeScanner: one starts a live scan, the other opens the system
 * content picker for an image whose Uri is handed to scanBarcodeFromUri. The activity is the
 * callback for both paths, so a decoded value arrives in onBarcodeResultFetched and is shown in
 * the text view.
 */
package com.fennofen.barcodescanner.demo

import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.fennofen.barcodescanner.BarcodeErrors
import com.fennofen.barcodescanner.BarcodeScanner
import com.fennofen.barcodescanner.BarcodeScannerCallback
import com.fennofen.barcodescanner.R

class DemoActivity : ComponentActivity(), BarcodeScannerCallback {


    private lateinit var barcodeScanner: BarcodeScanner
    private lateinit var scanButton: Button
    private lateinit var pickButton: Button
    private lateinit var barcodeText: TextView

    /**
     * Registered in a property initializer so the launcher exists before the activity starts, as
     * the result API requires.
     */
    private val getContent: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
            if (uri == null) {
                // GetContent yields a null Uri when the user backs out of the picker without
                // choosing anything.
                Toast.makeText(applicationContext, "Failed to get Image uri", Toast.LENGTH_SHORT)
                    .show()
            } else {
                barcodeScanner.scanBarcodeFromUri(uri, this)
            }

        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Assigned before any listener is attached, because touching the lateinit field earlier
        // would throw.
        barcodeScanner = BarcodeScanner(this)
        setContentView(R.layout.activity_demo)

        scanButton = findViewById(R.id.scanButton)
        pickButton = findViewById(R.id.pickButton)
        barcodeText = findViewById(R.id.barcodeText)

        scanButton.setOnClickListener {
            barcodeScanner.scan(this)
        }

        pickButton.setOnClickListener {
            // The MIME filter limits the picker to images of any type.
            getContent.launch("image/*")
        }
    }

    override fun onBarcodeResultFetched(result: String) {
        println("onBarcodeResultFetched :: $result")
        barcodeText.text = result
    }

    override fun onBarcodeResultError(error: BarcodeErrors) {
        println("onBarcodeResultError ")
    }
}
