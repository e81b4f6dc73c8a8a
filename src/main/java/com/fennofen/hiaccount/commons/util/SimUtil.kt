/*
 * Collects SIM and telephony details into one JSON object. getSimInfo casts the stored context to
 * an Activity and reads the phone count. When the subscription APIs and the phone-state permission
 * allow it, it also builds a per-subscription array through calcSims. calcResult then adds
 * device-wide TelephonyManager values and attaches that array. Fields gated by the permission are
 * read and written only when simPermissionGranted returns true. Exceptions raised while reading
 * subscriptions are printed and swallowed, so the caller still gets the device-wide part.
 */
package com.fennofen.hiaccount.commons.util

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import android.util.Log
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class SimUtil(@SuppressLint("StaticFieldLeak") var context: Context) {

    @Throws(JSONException::class)
    fun getSimInfo(): JSONObject {
        // The context must be an Activity; any other Context throws ClassCastException here,
        // outside the try block.
        val act = context as Activity
        val telManager = act.getSystemService("phone") as TelephonyManager
        // These start as null, and calcResult leaves out each one that is still null (cards is
        // also left out when empty).
        var cards: JSONArray? = null
        var phoneCount: Int? = null
        var activeSubscriptionInfoCount: Int? = null
        var activeSubscriptionInfoCountMax: Int? = null

        try {
            if (Build.VERSION.SDK_INT >= 23) {
                // phoneCount is read only on API 23 and above.
                phoneCount = telManager.phoneCount
            }

            // The subscription APIs need API 22+ and the phone-state permission, read only up to
            // API 28 (see simPermissionGranted). Otherwise cards stays null.
            if (Build.VERSION.SDK_INT >= 22 && simPermissionGranted("android.permission.READ_PHONE_STATE")) {
                val subscriptionManager =
                    act.getSystemService("telephony_subscription_service") as SubscriptionManager
                activeSubscriptionInfoCount = subscriptionManager.activeSubscriptionInfoCount
                activeSubscriptionInfoCountMax = subscriptionManager.activeSubscriptionInfoCountMax
                cards = JSONArray()
                // calcSims appends to the array it is given and returns that same array.
                cards = calcSims(cards, telManager, subscriptionManager)
            }
        } catch (e: JSONException) {
            // A failure keeps whatever was already assigned; if calcSims throws on the third
            // subscription, cards still holds the first two entries and the two counts stay set.
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // calcResult runs outside the try, so its JSONException reaches the caller, as @Throws
        // declares.
        return calcResult(cards, telManager, phoneCount, activeSubscriptionInfoCount, activeSubscriptionInfoCountMax)
    }

    @Throws(JSONException::class)
    private fun calcSims(
        cards: JSONArray,
        telManager: TelephonyManager,
        subscriptionManager: SubscriptionManager
    ): JSONArray {
        // Adds one JSONObject per active subscription, in the order the list returns them.
        subscriptionManager.activeSubscriptionInfoList.forEach { subInfo ->
            val carrierName = subInfo.carrierName
            val countryCode = subInfo.countryIso
            val isDataRoaming = subInfo.dataRoaming
            val displayName = subInfo.displayName
            val simSerialNumber = subInfo.iccId
            val mcc = subInfo.mcc
            val mnc = subInfo.mnc
            val phoneNumber = subInfo.number
            val simSlotIndex = subInfo.simSlotIndex
            val subscriptionId = subInfo.subscriptionId
            val isNetworkRoaming = subscriptionManager.isNetworkRoaming(simSlotIndex)
            var deviceId: String? = null
            if (Build.VERSION.SDK_INT >= 23) {
                // The per-slot device id needs API 23+; when it is null, the "deviceId" key is
                // left out.
                deviceId = telManager.getDeviceId(simSlotIndex)
            }

            val sim = JSONObject()
            // carrierName and displayName are CharSequence values, turned into plain strings for
            // the JSON.
            sim.put("carrierName", carrierName.toString())
            sim.put("displayName", displayName.toString())
            sim.put("countryCode", countryCode)
            sim.put("mcc", mcc)
            sim.put("mnc", mnc)
            sim.put("isNetworkRoaming", isNetworkRoaming)
            // dataRoaming is an int flag; only the value 1 becomes true, and any other value
            // becomes false.
            sim.put("isDataRoaming", isDataRoaming == 1)
            sim.put("simSlotIndex", simSlotIndex)
            sim.put("phoneNumber", phoneNumber)
            if (deviceId != null) {
                sim.put("deviceId", deviceId)
            }

            sim.put("simSerialNumber", simSerialNumber)
            sim.put("subscriptionId", subscriptionId)
            cards.put(sim)
        }

        return cards
    }

    @Throws(JSONException::class)
    private fun calcResult(
        cards: JSONArray?,
        telManager: TelephonyManager,
        phoneCount: Int?,
        activeSubscriptionInfoCount: Int?,
        activeSubscriptionInfoCountMax: Int?
    ): JSONObject {
        var callState: Int? = null
        var phoneNumber: String? = null
        var deviceId: String? = null
        var deviceSoftwareVersion: String? = null
        var simSerialNumber: String? = null
        var subscriberId: String? = null
        // These values need no permission check and are always written.
        val simCountryIso = telManager.simCountryIso
        val simOperator = telManager.simOperator
        val simOperatorName = telManager.simOperatorName
        val dataActivity = telManager.dataActivity
        val phoneType = telManager.phoneType
        val simState = telManager.simState
        val isNetworkRoaming = telManager.isNetworkRoaming
        // Without the permission, these six stay null.
        if (simPermissionGranted("android.permission.READ_PHONE_STATE")) {
            callState = telManager.callState
            phoneNumber = telManager.line1Number
            deviceId = telManager.deviceId
            deviceSoftwareVersion = telManager.deviceSoftwareVersion
            simSerialNumber = telManager.simSerialNumber
            subscriberId = telManager.subscriberId
        }

        var mcc = ""
        var mnc = ""
        // simOperator is the MCC followed by the MNC. For example, "310260" gives mcc "310" and
        // mnc "260". A value shorter than three characters leaves both blank.
        if (simOperator.length >= 3) {
            mcc = simOperator.substring(0, 3)
            mnc = simOperator.substring(3)
        }

        val json = JSONObject()
        json.put("carrierName", simOperatorName)
        json.put("countryCode", simCountryIso)
        json.put("mcc", mcc)
        json.put("mnc", mnc)
        // org.json drops a key whose value is null, so callState is missing when the permission
        // was not granted.
        json.put("callState", callState)
        json.put("dataActivity", dataActivity)
        json.put("phoneType", phoneType)
        json.put("simState", simState)
        json.put("isNetworkRoaming", isNetworkRoaming)
        if (phoneCount != null) {
            json.put("phoneCount", phoneCount)
        }

        if (activeSubscriptionInfoCount != null) {
            json.put("activeSubscriptionInfoCount", activeSubscriptionInfoCount)
        }

        if (activeSubscriptionInfoCountMax != null) {
            json.put("activeSubscriptionInfoCountMax", activeSubscriptionInfoCountMax)
        }

        // This is the same check as above, so the gated keys appear only when their values were
        // read.
        if (simPermissionGranted("android.permission.READ_PHONE_STATE")) {
            json.put("phoneNumber", phoneNumber)
            json.put("deviceId", deviceId)
            json.put("deviceSoftwareVersion", deviceSoftwareVersion)
            json.put("simSerialNumber", simSerialNumber)
            json.put("subscriberId", subscriberId)
        }

        // The cards array is attached only when it holds at least one subscription.
        if (cards != null && cards.length() != 0) {
            json.put("cards", cards)
        }

        return json
    }

    // Below API 23 the permission is granted at install; from 23 to 28 it is checked at runtime.
    // From 29 the identifiers it gates are closed to this app and reading them throws.
    private fun simPermissionGranted(permissionType: String): Boolean {
        Log.d("permissionType", permissionType)
        // && binds tighter than ||. On API 26 the result is the runtime check; on API 30 it is
        // always false, so every gated read is skipped.
        return Build.VERSION.SDK_INT < 23 || Build.VERSION.SDK_INT < 29 &&
            context.checkSelfPermission(permissionType) == PackageManager.PERMISSION_GRANTED
    }
}
