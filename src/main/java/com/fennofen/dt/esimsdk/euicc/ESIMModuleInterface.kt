/*
 * Contract for the eSIM module: a support check, starting and cancelling an installation reported
 * through ESimInstallationCallback, and parsing scanned activation codes.
 */
package com.fennofen.dt.esimsdk.euicc

import com.fennofen.dt.esimsdk.data.ESimProfile

interface ESIMModuleInterface {
    fun isESimSupported(): Boolean
    fun addESIM(
        smdpAddress: String,
        matchingId: String,
        switchAfterDownload: Boolean?,
        rnCallback: ESimInstallationCallback
    )

    fun terminateInstallation(rnCallback: ESimInstallationCallback)

    fun parseEsimBarcodeData(barcodeData: String): ESimProfile?
}
