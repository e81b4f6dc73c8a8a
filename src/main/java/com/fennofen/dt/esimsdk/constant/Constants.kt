/*
 * Holds shared string constants: a default SM-DP host and the user-facing texts for unsupported
 * devices, installation outcomes and invalid input.
 */
package com.fennofen.dt.esimsdk.constant

object Constants {
    /**
     * The module's startActivation repeats this same host as a literal, so changing it here does
     * not change that call.
     */
    const val SMDP_ADDRESS = "sin.prod.ondemandconnectivity.com"

    object ErrorMessages {
        const val ESIM_FEATURE_NOT_SUPPORTED = "eSim feature not supported !"
        const val FAILED_TO_RESOLVE_ERRORS = "Failed to start resolve errors"
        const val ESIM_INSTALLATION_TIMEOUT = "eSim installation timeout !"
        const val ESIM_INSTALLATION_SUCCESS = "eSim installation success !"
        const val ESIM_INSTALLATION_FAILED = "eSim installation failed !"
        const val ESIM_INSTALLATION_TERMINATED = "Terminated eSIM installation!"
        const val INVALID_ACTIVATION_CODE = "Invalid activation code !"
        const val INVALID_SMDP_ADDRESS = "Invalid SMDP address !"
        const val NO_MATCHING_INTENT_FOUND = "No Matching Intent found!"
    }
}
