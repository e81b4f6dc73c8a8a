package com.fennofen.geolocator.utils

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Parcel
import android.util.Base64
import android.util.Log
import androidx.annotation.IntegerRes
import androidx.fragment.app.FragmentActivity
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Data
import com.google.gson.Gson
import com.fennofen.geolocator.BuildConfig
import com.fennofen.geolocator.tracking.service.LocationTrackerUpdateWorker
import com.tbruyelle.rxpermissions3.Permission
import com.tbruyelle.rxpermissions3.RxPermissions
import io.reactivex.rxjava3.disposables.Disposable

/**
 * One tag for all log lines, so a single logcat filter shows them.
 */
private const val TAG = "GeoLocator"

val gson: Gson get() = DebugExtensions.gson

/**
 * The property gson above compiles to a static getGson(); this JVM name keeps the two from
 * clashing.
 */
@JvmName("gson")
fun getGson(): Gson = DebugExtensions.gson

fun log(message: String) {
    // Debug builds only; loge below also writes in release builds.
    if (BuildConfig.DEBUG) Log.d(TAG, message)
}

fun log(any: Any, message: String) = DebugExtensions.log(any, message)

fun loge(message: String) {
    Log.e(TAG, message)
}

fun loge(any: Any, message: String) = DebugExtensions.loge(any, message)

fun getSharedPrefs(context: Context): SharedPreferences = DebugExtensions.getSharedPrefs(context)

/**
 * Without this name, the extension and getSharedPrefs(Context) above would both compile to
 * getSharedPrefs(Context).
 */
@JvmName("sharedPrefs")
fun Context.getSharedPrefs(): SharedPreferences = DebugExtensions.getSharedPrefs(this)

fun Context.getRes(@IntegerRes id: Int): Int = resources.getInteger(id)

/**
 * Runs [LocationTrackerUpdateWorker] once for the tracker class [className]. The intent that
 * carried the locations is handed over parcelled (Base64), so its extras reach the worker whole.
 */
fun Context.enqueueOneTimeLocationUpdateWorkRequest(className: String, intent: Intent) {
    val parcel = Parcel.obtain()
    intent.writeToParcel(parcel, 0)
    val intentString = Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP)
    // marshall() has already copied the bytes, so the parcel can be recycled here.
    parcel.recycle()
    // Data holds at most 10240 bytes, and Base64 adds a third; a larger intent makes build()
    // throw.
    val request = OneTimeWorkRequest.Builder(LocationTrackerUpdateWorker::class.java)
        .setInputData(
            Data.Builder()
                .putString("location_update_worker_name", className)
                .putString("location_update_intent_string", intentString)
                .build()
        )
        .build()
    WorkManager.getInstance(this).enqueue(request)
}

/**
 * Asks for fine and coarse location together; block gets one combined Permission. The caller may
 * dispose the returned Disposable to stop listening.
 */
fun requestLocationPermission(activity: FragmentActivity, block: (Permission) -> Unit): Disposable {
    // Emits one Permission that is granted only if both are granted.
    return RxPermissions(activity)
        .requestEachCombined(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
        .subscribe({
            block(it)
        }, {
            // On error, block is never called; the failure is only logged.
            loge("location permission $it")
        })
}
