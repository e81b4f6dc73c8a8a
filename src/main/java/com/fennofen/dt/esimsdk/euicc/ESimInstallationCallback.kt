/*
 * Receives an installation's outcome: a success message, an ESimSDKError on failure, or a
 * termination message.
 */
package com.fennofen.dt.esimsdk.euicc

import com.fennofen.dt.esimsdk.data.ESimSDKError

interface ESimInstallationCallback {
    fun onESimInstallationSuccess(data: String)
    fun onESimInstallationFailed(data: ESimSDKError)
    fun onESimInstallationTerminated(message: String)
}
