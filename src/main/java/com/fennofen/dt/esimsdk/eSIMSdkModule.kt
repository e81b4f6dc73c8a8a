/*
 * Exposes eSIM operations to JavaScript as the native module RNeSIMSdk. Each method takes a
 * promise and gets an ESimModel from the cached getter. The support check and the barcode parse
 * settle the promise at once. Installation calls instead wrap the promise in InstallESimImpl, and
 * the model's callbacks settle it later. Any exception thrown before that, including from building
 * the model, rejects the promise.
 */
package com.fennofen.dt.esimsdk

import android.app.Activity
import androidx.activity.ComponentActivity
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.fennofen.dt.esimsdk.euicc.ESimModel

class eSIMSdkModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {
    private var model: ESimModel? = null
    private var modelActivity: Activity? = null

    /**
     * Built on first use from whatever activity is current then, and built again when a new
     * activity (one recreated after a configuration change) has become current.
     */
    private val eSimModel: ESimModel
        get() {
            val activity = currentActivity
            // A cached model is reused while the current activity is the same instance, and also
            // while there is no current activity.
            model?.let { if (activity == null || activity === modelActivity) return it }
            val clazz = ComponentActivity::class
            if (activity == null) {
                println(" any is null ")
            } else {
                println(" any name ${activity::class.java.simpleName} ")
            }
            // Fails if there is no current activity or it is not a ComponentActivity
            return ESimModel(clazz.javaObjectType.cast(activity)).also { model = it; modelActivity = activity }
        }


    @ReactMethod
    fun isESIMSupported(promise: Promise) {
        try {
            promise.resolve(eSimModel.isESimSupported())
        } catch (e: Exception) {
            promise.reject(e)
        }
    }

    @ReactMethod
    fun startActivation(promise: Promise) {
        val smdpAddress = "sin.prod.ondemandconnectivity.com"
        val matchingId = "MATCHING_ID_PLACEHOLDER"

        try {
            eSimModel.addESIM(smdpAddress, matchingId, true, InstallESimImpl(promise))
        } catch (e: Exception) {
            promise.reject(e)
        }
    }

    @ReactMethod
    fun addESIM(
        smdpAddress: String,
        matchingId: String,
        switchAfterDownload: Boolean? = true,
        promise: Promise
    ) {
        try {
            eSimModel.addESIM(smdpAddress, matchingId, switchAfterDownload, InstallESimImpl(promise))
        } catch (e: Exception) {
            promise.reject(e)
        }
    }


    @ReactMethod
    fun parseEsimBarcodeData(barcodeData: String, promise: Promise) {
        // A failed parse rejects and returns before the map is built, so the promise is settled
        // only once.
        val profile = try {
            eSimModel.parseEsimBarcodeData(barcodeData)
        } catch (e: Exception) {
            promise.reject(e)
            return
        }
        val profileMap = Arguments.createMap().apply {
            // If the parse gives null, the map still carries both keys with null values.
            putString("matchingId", profile?.matchingId)
            putString("smdpAddress", profile?.smdpAddress)
        }
        promise.resolve(profileMap)
    }

    @ReactMethod
    fun terminateInstallation(promise: Promise) {
        try {
            // The same callback type is used here, so a termination settles this promise with
            // true.
            eSimModel.terminateInstallation(InstallESimImpl(promise))
        } catch (e: Exception) {
            promise.reject(e)
        }
    }

    override fun getName(): String {
        // JavaScript reaches these methods through NativeModules under this name.
        return "RNeSIMSdk"
    }
}
