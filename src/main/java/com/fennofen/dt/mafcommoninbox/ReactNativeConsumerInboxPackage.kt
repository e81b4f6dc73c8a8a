package com.fennofen.dt.mafcommoninbox

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * Registers the inbox module RNConsumerInbox with a React instance.
 */
class ReactNativeConsumerInboxPackage : ReactPackage {
    /**
     * Each React instance gets its own module, built with that instance's context.
     */
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        listOf(ReactNativeConsumerInboxModule(reactContext))

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> = emptyList()
}
