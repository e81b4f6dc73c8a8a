package com.fennofen.hiaccount.commons.util

import android.content.Context
import android.os.Build
import android.provider.Settings

import com.google.gson.Gson

class DeviceUtil(private var context: Context) {

    /**
     * uuid is the ANDROID_ID of this app on this device; platform is always "Android".
     */
    val deviceInfoModel: DeviceInfo
        get() = DeviceInfo(
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: "",
            Build.VERSION.RELEASE,
            "Android",
            Build.MODEL,
            Build.MANUFACTURER
        )

    /**
     * The device info as JSON text, e.g. {"uuid":"…","version":"14","platform":"Android",…}.
     */
    fun getDeviceInfo(): String {
        // deviceInfoModel is rebuilt on each read, so values are current; a null ANDROID_ID
        // becomes "".
        return Gson().toJson(deviceInfoModel)
    }
}
