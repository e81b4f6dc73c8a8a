/*
 * Requests the camera permission from a FragmentActivity with RxPermissions and passes the
 * combined Permission result to block; the returned Disposable lets the caller cancel the request.
 */
@file:JvmName("BarcodeScannerKt")

package com.fennofen.barcodescanner

import android.Manifest
import android.util.Log
import androidx.fragment.app.FragmentActivity
import com.tbruyelle.rxpermissions3.Permission
import com.tbruyelle.rxpermissions3.RxPermissions
import io.reactivex.rxjava3.disposables.Disposable

fun FragmentActivity.requestCameraPermission(block: (Permission) -> Unit): Disposable {
    return RxPermissions(this)
        .requestEachCombined(Manifest.permission.CAMERA)
        .subscribe({
            block(it)
        }, {
            // Errors from the request stream are only logged and never reach block.
            Log.v("req", "location permission $it")
        })
}
