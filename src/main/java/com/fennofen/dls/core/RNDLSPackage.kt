package com.fennofen.dls.core

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * The design-system (DLS) UI kit's package. Its components are drawn by the kit's JavaScript in
 * the bundles, so the native side registers no modules or view managers of its own.
 */
class RNDLSPackage : ReactPackage {
    /**
     * Both lists are empty, so adding this package to a React host adds no native code.
     */
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> = emptyList()

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> = emptyList()
}
