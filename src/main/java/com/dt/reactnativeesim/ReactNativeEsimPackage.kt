package com.dt.reactnativeesim

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import com.fennofen.dt.esimsdk.eSIMSdkModule

/**
 * The eSIM modules for a React Native host: ReactNativeEsim and the eSIM SDK's RNeSIMSdk.
 */
class ReactNativeEsimPackage : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
    return listOf(ReactNativeEsimModule(reactContext), eSIMSdkModule(reactContext))
  }

  override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
    return emptyList()
  }
}
