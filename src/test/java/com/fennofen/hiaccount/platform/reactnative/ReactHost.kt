package com.fennofen.hiaccount.platform.reactnative

import android.app.Activity
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod

/**
 * What React Native does for a JS call: finds the module's @ReactMethod by name and invokes it.
 */
fun NativeModule.callReactMethod(method: String, vararg args: Any?) {
    // single() throws when no @ReactMethod has that name or more than one does. Arguments are
    // matched by position, and the method's own exceptions arrive wrapped in
    // InvocationTargetException.
    javaClass.methods.single { it.name == method && it.isAnnotationPresent(ReactMethod::class.java) }.invoke(this, *args)
}

/** The module that a package gives React Native under a JS name. */
fun ReactPackage.module(context: ReactApplicationContext, name: String): NativeModule =
    createNativeModules(context).single { it.name == name }

/** The app class of that name. */
@Suppress("UNCHECKED_CAST")
fun <T> appClass(name: String): Class<T> = Class.forName(name) as Class<T>

/**
 * The package class needs a public no-argument constructor.
 */
fun appPackage(name: String): ReactPackage = appClass<ReactPackage>(name).getDeclaredConstructor().newInstance()

fun activityClass(name: String): Class<Activity> = appClass(name)
