/*
 * Failure reasons for scanning, image processing and camera permission handling.
 */
package com.fennofen.barcodescanner

enum class BarcodeErrors {
    NO_BARCODE_DATA,
    FAILED_TO_PROCESS,
    FAILED_TO_SCAN,

    SHOW_CAMERA_PERMISSION_RATIONALE,
    UNKNOWN_PERMISSION_ERROR,
    ACTIVITY_CAST_ERROR,
}
