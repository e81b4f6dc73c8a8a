package com.fennofen.hiaccount.platform.reactnative.esim

import android.content.Intent
import com.dt.reactnativeesim.ReactNativeEsimPackage
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.uimanager.ViewManager
import com.fennofen.hiaccount.platform.reactnative.ReactContainerActivity

/**
 * The eSIM and eKYC screens (page service ESim.launchEsim, request code 1123): the eSIM bundle
 * with the app's modules, RNeSIMSdk among them, and ReactNativeEsim. The bundle ends the flow through
 * EsimNavigation.navigateToClient, which returns RESULT_OK with viewName, refNumber and verifyCode
 * for the page's "navigateToClient" event.
 */
class EsimContainerActivity : ReactContainerActivity() {
    override val bundleAssetName = "index.android.bundle.esim"
    override val mainComponentName = "RNeSIM"

    /**
     * The host packages plus two of its own; EsimNavigationPackage gives the bundle
     * navigateToClient.
     */
    override fun packages(): List<ReactPackage> = super.packages() + ReactNativeEsimPackage() + EsimNavigationPackage()

    /**
     * Null values are still put as extras; the result is set before finish so the caller receives
     * it.
     */
    fun navigateToClient(viewName: String?, refNumber: String?, verifyCode: String?) {
        setResult(RESULT_OK, Intent()
            .putExtra("viewName", viewName)
            .putExtra("refNumber", refNumber)
            .putExtra("verifyCode", verifyCode))
        finish()
    }

    class EsimNavigationModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
        /**
         * The name JS uses to reach this module.
         */
        override fun getName(): String = "EsimNavigation"

        /**
         * If the current activity is not an EsimContainerActivity, or there is none, the call does
         * nothing.
         */
        @ReactMethod
        fun navigateToClient(viewName: String?, refNumber: String?, verifyCode: String?) {
            (currentActivity as? EsimContainerActivity)?.navigateToClient(viewName, refNumber, verifyCode)
        }
    }

    class EsimNavigationPackage : ReactPackage {
        override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
            listOf(EsimNavigationModule(reactContext))

        override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> = emptyList()
    }
}
