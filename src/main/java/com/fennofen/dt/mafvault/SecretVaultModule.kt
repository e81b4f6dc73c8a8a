/*
 * Exposes a React Native module named SecretVault; keyFor looks up the key through the native
 * wrapper and resolves the JavaScript promise with the string.
 */
package com.fennofen.dt.mafvault

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class SecretVaultModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {
    @ReactMethod
    fun keyFor(keyName: String, promise: Promise) {
        // A new wrapper is made on each call, but its companion init loads the library only once.
        val string = MAFVaultWrapper().loadKeyFor(keyName)
        promise.resolve(string)
    }

    override fun getName(): String {
        return "SecretVault"
    }
}
