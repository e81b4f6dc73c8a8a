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

    /**
     * Resolves the promise with true or false; it is never rejected.
     */
    fun getPermission(permission: String, promise: Promise) {

        val permissionName: String
        val rationale: String
        val requestCode: Int

        // Maps the JS names CAMERA, CONTACTS and CALL_PHONE to Android permissions and request
        // codes.
        when (permission) {
            "CAMERA" -> {
                permissionName = Manifest.permission.CAMERA
                rationale = activity.resources.getString(R.string.camera_perm_required)
                requestCode = 1363
            }
            "CONTACTS" -> {
                permissionName = Manifest.permission.READ_CONTACTS
                rationale = activity.resources.getString(R.string.contacts_perm_required)
                requestCode = 1360
            }
            "CALL_PHONE" -> {
                permissionName = Manifest.permission.CALL_PHONE
                rationale = activity.resources.getString(R.string.call_phone_perm_required)
                requestCode = 1361
            }
            else -> {
                // Unknown names fall through with an empty permission, a blank rationale and
                // request code 0.
                permissionName = ""
                rationale = ""
                requestCode = 0
            }
        }

        // When the permission is already granted, the promise resolves true at once and no request
        // is published.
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

            // Listens for Contact action events for every permission kind, not a per-permission
            // event.
            this.busSubscription =
                RxBus.listen(PermissionUserActionEvent.Contact::class.java)
                    .subscribe {
                        when (it.status) {
                            is PermissionStatus.GRANTED -> {
                                promise.resolve(true)
                            }
                            is PermissionStatus.DENIED -> {
                                // Denied and never-ask both resolve false.
                                promise.resolve(false)
                            }
                            is PermissionStatus.NEVER_ASK -> {
                                promise.resolve(false)
                            }
                        }

                        // One event settles the promise; disposing prevents a second resolve.
                        if (!this.busSubscription.isDisposed)
                            this.busSubscription.dispose()
                    }
        }
    }
}
