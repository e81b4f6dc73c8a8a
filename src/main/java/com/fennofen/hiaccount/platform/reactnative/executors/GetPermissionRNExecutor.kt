/*
 * Resolves a React Native Promise with whether a named permission is granted, asking the user when
 * it is not yet held. getPermission maps the JS name CAMERA, CONTACTS or CALL_PHONE to the Android
 * permission, a rationale string, a request code and the PermissionUserActionEvent subclass that
 * answers it. If the permission is already held, the promise resolves true at once. Otherwise it
 * publishes a RequestPermissionEvent and resolves from the first matching event on RxBus. The
 * promise is only ever resolved here, never rejected.
 */
package com.fennofen.hiaccount.platform.reactnative.executors

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.facebook.react.bridge.Promise
import com.fennofen.hiaccount.R
import com.fennofen.hiaccount.commons.event.RxBus
import com.fennofen.hiaccount.commons.permissions.PermissionStatus
import com.fennofen.hiaccount.commons.permissions.PermissionUserActionEvent
import com.fennofen.hiaccount.commons.permissions.RequestPermissionEvent
import io.reactivex.disposables.Disposable

class GetPermissionRNExecutor constructor(private var activity: Activity) {

    private lateinit var busSubscription: Disposable

    fun getPermission(permission: String, promise: Promise) {

        // These are declared as vals and assigned exactly once in each branch of the when below,
        // which the compiler checks before they are read.
        val permissionName: String
        val rationale: String
        val requestCode: Int
        val eventType: Class<out PermissionUserActionEvent>

        // Matching is exact and case-sensitive, so "camera" in lower case falls to the else
        // branch.
        when (permission) {
            "CAMERA" -> {
                permissionName = Manifest.permission.CAMERA
                rationale = activity.resources.getString(R.string.camera_perm_required)
                requestCode = 1363
                eventType = PermissionUserActionEvent.Camera::class.java
            }
            "CONTACTS" -> {
                permissionName = Manifest.permission.READ_CONTACTS
                rationale = activity.resources.getString(R.string.contacts_perm_required)
                requestCode = 1360
                eventType = PermissionUserActionEvent.Contact::class.java
            }
            "CALL_PHONE" -> {
                permissionName = Manifest.permission.CALL_PHONE
                rationale = activity.resources.getString(R.string.call_phone_perm_required)
                requestCode = 1361
                eventType = PermissionUserActionEvent.PhoneCall::class.java
            }
            else -> {
                permissionName = ""
                rationale = ""
                requestCode = 0
                eventType = PermissionUserActionEvent.Contact::class.java
            }
        }

        if (ContextCompat.checkSelfPermission(
                activity,
                permissionName
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            promise.resolve(true)
        } else {
            RxBus.publish(
                RequestPermissionEvent(
                    permissionName,
                    rationale,
                    requestCode
                )
            )

            // Listens for the action event of the permission asked for.
            this.busSubscription =
                RxBus.listen(eventType)
                    .subscribe {
                        // Each subclass exposes status, so this when pulls it out for whichever
                        // subtype arrived. Because it is used as an expression without else, it
                        // must cover every subclass, which is why ExternalStorage appears even
                        // though no name maps to it.
                        val status = when (it) {
                            is PermissionUserActionEvent.Camera -> it.status
                            is PermissionUserActionEvent.Contact -> it.status
                            is PermissionUserActionEvent.PhoneCall -> it.status
                            is PermissionUserActionEvent.ExternalStorage -> it.status
                        }
                        when (status) {
                            is PermissionStatus.GRANTED -> {
                                promise.resolve(true)
                            }
                            is PermissionStatus.DENIED -> {
                                // DENIED and NEVER_ASK both resolve false, so the caller learns
                                // only granted or not granted.
                                promise.resolve(false)
                            }
                            is PermissionStatus.NEVER_ASK -> {
                                promise.resolve(false)
                            }
                        }

                        // Disposes after the first answer, so one request settles its promise once
                        // and later events of the same type are ignored.
                        if (!this.busSubscription.isDisposed)
                            this.busSubscription.dispose()
                    }
        }
    }
}
