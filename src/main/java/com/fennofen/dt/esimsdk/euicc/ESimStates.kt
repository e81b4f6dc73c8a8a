/*
 * Download outcomes that ESimApi26Model passes to ESimModel's callback, each carrying a message;
 * ESimModel ignores the terminated state.
 */
package com.fennofen.dt.esimsdk.euicc

sealed class ESimStates {
    data class ESimInstallationSuccess(val message: String) : ESimStates()
    data class ESimInstallationFailed(val message: String) : ESimStates()
    data class ESimInstallationTerminated(val message: String) : ESimStates()
}
