/*
 * Receives either the decoded barcode text or a BarcodeErrors reason from BarcodeScanner.
 */
package com.fennofen.barcodescanner

interface BarcodeScannerCallback {
    fun onBarcodeResultFetched(result: String)
    fun onBarcodeResultError(error: BarcodeErrors)
}
