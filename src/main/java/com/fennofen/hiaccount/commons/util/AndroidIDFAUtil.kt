/*
 * Fetches the Google Play services advertising ID and the limit-ad-tracking flag, and returns them
 * as a JSON object string. The stored context must be an Activity. Play services and I/O failures
 * reach the caller as the declared exceptions.
 */
package com.fennofen.hiaccount.commons.util

import android.app.Activity
import android.content.Context

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.gson.Gson
import com.google.gson.internal.LinkedTreeMap

import java.io.IOException

class AndroidIDFAUtil(private var context: Context) {
    @Throws(
        GooglePlayServicesNotAvailableException::class,
        GooglePlayServicesRepairableException::class,
        IOException::class
    )
    fun getAdInfo(): String {
        // Play services rejects this blocking lookup on the main thread, so getAdInfo has to be
        // called from a background thread.
        val idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context as Activity)
        val advertId: String = idInfo.id.toString()
        val limitAdTracking: Boolean = idInfo.isLimitAdTrackingEnabled

        var adInfo: MutableMap<String, Any> = LinkedTreeMap()
        with(adInfo) {
            this["adId"] = advertId
            this["limitAd"] = limitAdTracking
        }

        // LinkedTreeMap keeps insertion order, so the output looks like
        // {"adId":"…","limitAd":false}.
        return Gson().toJson(adInfo)
    }
}
