/*
 * String keys shared by the scanner code: the result broadcast action, the extra that holds the
 * decoded text, and permission and abort outcome labels.
 */
package com.fennofen.barcodescanner

object BarCodeScannerConstants {
    const val BARCODE_BROADCAST_ACTION = "BARCODE_BROADCAST_ACTION"
    const val BARCODE_RESULT_DATA = "BARCODE_RESULT_DATA"

    const val PERMISSION_DENIED = "PERMISSION_DENIED"
    const val PERMISSION_NEVER_ASK_AGAIN = "PERMISSION_NEVER_ASK_AGAIN"
    const val SIMPLE_ABORT = "SIMPLE_ABORT"
}
