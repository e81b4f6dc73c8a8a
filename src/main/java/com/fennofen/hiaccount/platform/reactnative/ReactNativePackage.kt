package com.fennofen.hiaccount.platform.reactnative

import com.BV.LinearGradient.LinearGradientPackage
import com.airbnb.android.react.lottie.LottiePackage
import com.dylanvann.fastimage.FastImageViewPackage
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.shell.MainReactPackage
import com.facebook.react.uimanager.ViewManager
import com.fennofen.dls.core.RNDLSPackage
import com.fennofen.dt.esimsdk.eSIMSdkModule
import com.fennofen.dt.mafvault.SecretVaultModule
import com.fennofen.mobile.maf_security_module.module.SecurityModuleBridge
import com.horcrux.svg.SvgPackage
import com.imagepicker.ImagePickerPackage
import com.oblador.keychain.KeychainPackage
import com.reactnativecommunity.asyncstorage.AsyncStoragePackage
import com.reactnativecommunity.cameraroll.CameraRollPackage
import com.reactnativecommunity.netinfo.NetInfoPackage
import com.reactnativecommunity.webview.RNCWebViewPackage
import com.rnfs.RNFSPackage
import com.swmansion.gesturehandler.react.RNGestureHandlerPackage
import com.swmansion.reanimated.ReanimatedPackage
import com.swmansion.rnscreens.RNScreensPackage
import com.th3rdwave.safeareacontext.SafeAreaContextPackage
import fr.greweb.reactnativeviewshot.RNViewShotPackage
import org.reactnative.camera.RNCameraPackage
import org.reactnative.maskedview.RNCMaskedViewPackage

/**
 * The app's own native modules: RemittanceModule, RNeSIMSdk, SecretVault and RNMAFSecurity.
 */
class ReactNativePackage : ReactPackage {

    /**
     * Module names must be unique across every hosted package, or React Native refuses to start.
     */
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> = listOf(
        RemittanceModule(reactContext),
        eSIMSdkModule(reactContext),
        SecretVaultModule(reactContext),
        SecurityModuleBridge(reactContext)
    )

    /**
     * These packages provide no native views.
     */
    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> = emptyList()

    companion object {
        /**
         * The packages every container hosts besides its own: React Native's, the community
         * packages the bundles use, the UI kit's and the app's, in the inbox container's order.
         */
        fun hostPackages(): List<ReactPackage> = listOf(
            MainReactPackage(), RNGestureHandlerPackage(), RNCameraPackage(), RNFSPackage(), LottiePackage(),
            LinearGradientPackage(), RNScreensPackage(), SafeAreaContextPackage(), RNViewShotPackage(),
            ReactNativePackage(), RNCMaskedViewPackage(), CameraRollPackage(), AsyncStoragePackage(),
            RNCWebViewPackage(), ImagePickerPackage(), SvgPackage(), RNDLSPackage(), FastImageViewPackage(),
            KeychainPackage(), ReanimatedPackage(), NetInfoPackage()
        )
    }
}
