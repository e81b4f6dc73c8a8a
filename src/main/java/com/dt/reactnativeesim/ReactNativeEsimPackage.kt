package com.dt.reactnativeesim

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * The ReactNativeEsim module for a React Native host (the eSIM SDK's RNeSIMSdk comes with the app's ReactNativePackage).
 */
class ReactNativeEsimPackage : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
    // A new module for each React context passed in.
    return listOf(ReactNativeEsimModule(reactContext))
  }

  override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
    // No native views; the module is the only export.
    return emptyList()
  }
}
