package com.fennofen.dt.esimsdk.utils

import com.fennofen.dt.esimsdk.BuildConfig
import com.fennofen.dt.esimsdk.data.ESimProfile
import kotlin.jvm.javaObjectType
import kotlin.reflect.KClass

fun <T> T.runSafe(block: T.() -> Unit, error: Exception.() -> Unit = {}): Unit {
    if (this == null) {
        error(Exception("Object is null"))
        return
    }

    try {
        block()
    } catch (ex: Exception) {
        error(ex)
    }
}
fun <T : Any> cast(any: Any?, clazz: KClass<out T>): T {
    if(any == null)
        println(" any is null ")
    else
        println(" any name "+any.javaClass.simpleName+" ")
    return clazz.javaObjectType.cast(any)
}


fun getEsimProfileFromBarcode(encodedBarcode: String): ESimProfile? {
  var esimProfile : ESimProfile? = null
    val splitResult = encodedBarcode.split("$")
    if(splitResult.isNotEmpty() && splitResult.size == 3) {
        esimProfile = ESimProfile(splitResult[1], splitResult[2])
    }
    return esimProfile
}

fun getEncodedEsimProfileData(profile : ESimProfile):String{
    return "LPA:1$${profile.smdpAddress}$${profile.matchingId}"
}


internal fun logD(clazzName: String, message: String) {
    if (BuildConfig.DEBUG) {
        println(" $clazzName $message ")
    }
}

internal fun logW(clazzName: String, message: String) {
    if (BuildConfig.DEBUG) {
        println(" $clazzName $message ")
    }
}

internal fun logE(clazzName: String, message: String) {
    if (BuildConfig.DEBUG) {
        println(" $clazzName $message ")
    }
}
