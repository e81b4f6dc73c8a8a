package com.fennofen.hiaccount.platform.reactnative

import android.app.Activity
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import org.junit.Assume.assumeTrue

/**
 * What React Native does for a JS call: finds the module's @ReactMethod by name and invokes it.
 */
fun NativeModule.callReactMethod(method: String, vararg args: Any?) {
    javaClass.methods.single { it.name == method && it.isAnnotationPresent(ReactMethod::class.java) }.invoke(this, *args)
}

/** The module that a package gives React Native under a JS name. */
fun ReactPackage.module(context: ReactApplicationContext, name: String): NativeModule =
    createNativeModules(context).single { it.name == name }

/**
 * The app class of that name. The containers and RemittanceModule compile once the web area's
 * ScreenShotUtil and Util join; until then their tests are skipped.
 */
@Suppress("UNCHECKED_CAST")
fun <T> appClass(name: String): Class<T> {
    val found = runCatching { Class.forName(name) }.getOrNull()
    assumeTrue("$name is not compiled yet", found != null)
    return found as Class<T>
}

fun appPackage(name: String): ReactPackage = appClass<ReactPackage>(name).getDeclaredConstructor().newInstance()

fun activityClass(name: String): Class<Activity> = appClass(name)
