/*
 * Receives a QR scan's outcome as a text message, success or failure.
 */
package com.fennofen.dt.esimsdk.euicc

interface ESimQRScanCallback {
    fun onESimQRScanSuccess(message: String)
    fun onESimQRScanFailed(message: String)
}
