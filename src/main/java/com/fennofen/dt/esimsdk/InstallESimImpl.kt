/*
 * Turns eSIM installation outcomes into the settling of one React Native promise. Success and
 * termination both resolve it with true and drop the data or message. Failure rejects it with the
 * error code as text plus a map holding the code and message.
 */
package com.fennofen.dt.esimsdk

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.fennofen.dt.esimsdk.data.ESimSDKError
import com.fennofen.dt.esimsdk.euicc.ESimInstallationCallback

class InstallESimImpl(private val promise: Promise) : ESimInstallationCallback {
    override fun onESimInstallationSuccess(data: String) {
        promise.resolve(true)
    }

    override fun onESimInstallationFailed(error: ESimSDKError) {
        val errorMap = Arguments.createMap().apply {
            putInt("code", error.code)
            putString("message", error.message)
        }
        promise.reject(error.code.toString(), error.message, errorMap)
    }

    override fun onESimInstallationTerminated(message: String) {
        promise.resolve(true)
    }

}
