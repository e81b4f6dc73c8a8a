/*
 * Exposes a React Native bridge module whose one method multiplies two doubles and resolves the
 * caller's promise with the product.
 */
package com.dt.reactnativeesim

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class ReactNativeEsimModule(reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {

  override fun getName(): String {
    return NAME
  }

  @ReactMethod
  fun multiply(a: Double, b: Double, promise: Promise) {
    promise.resolve(a * b)
  }

  companion object {
    /**
     * JavaScript finds the module by this name, which getName returns.
     */
    const val NAME = "ReactNativeEsim"
  }
}
