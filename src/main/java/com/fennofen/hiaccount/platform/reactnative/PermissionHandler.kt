/*
 * Turns permission-request outcomes, identified by request code, into PermissionUserActionEvent
 * messages published on RxBus. The status, GRANTED, DENIED or NEVER_ASK, depends on which callback
 * fired. Codes 1358, 1359 and 1363 all map to Camera, 1360 to Contact, 1361 to PhoneCall and 1362
 * to ExternalStorage, and any other code publishes nothing. Subscribers therefore see the kind of
 * permission but not the exact code.
 */
package com.fennofen.hiaccount.platform.reactnative

import android.util.Log
import com.fennofen.hiaccount.commons.event.RxBus
import com.fennofen.hiaccount.commons.permissions.PermissionCallback
import com.fennofen.hiaccount.commons.permissions.PermissionStatus
import com.fennofen.hiaccount.commons.permissions.PermissionUserActionEvent

class PermissionHandler : PermissionCallback {
    override fun permissionGranted(requestCode: Int) {


        // The checks are separate ifs, not else-if, but the codes are distinct, so each call
        // publishes at most one event; for example, permissionGranted(1359) publishes
        // Camera(GRANTED()).
        if (requestCode == 1358 ||
            requestCode == 1359 ||
            requestCode == 1363 ) {
            RxBus.publish(PermissionUserActionEvent.Camera(PermissionStatus.GRANTED()))
        }

        if (requestCode == 1360) {
            RxBus.publish(PermissionUserActionEvent.Contact(PermissionStatus.GRANTED()))
        }

        if (requestCode == 1361) {
            RxBus.publish(PermissionUserActionEvent.PhoneCall(PermissionStatus.GRANTED()))
        }

        if (requestCode == 1362) {
            RxBus.publish(PermissionUserActionEvent.ExternalStorage(PermissionStatus.GRANTED()))
        }


    }

    override fun permissionDenied(requestCode: Int) {
        if (requestCode == 1358 ||
            requestCode == 1359 ||
            requestCode == 1363
        ) {
            RxBus.publish(PermissionUserActionEvent.Camera(PermissionStatus.DENIED()))
        }

        if (requestCode == 1360) {
           RxBus.publish(PermissionUserActionEvent.Contact(PermissionStatus.DENIED()))
        }

        if (requestCode == 1361) {
            RxBus.publish(PermissionUserActionEvent.PhoneCall(PermissionStatus.DENIED()))
        }

        if (requestCode == 1362) {
            RxBus.publish(PermissionUserActionEvent.ExternalStorage(PermissionStatus.DENIED()))
        }
    }

    /**
     * Uses the same code mapping as the two callbacks above, so a change to the mapping must be
     * made in all three; for example, neverAskAgain(1363) publishes Camera(NEVER_ASK()).
     */
    override fun neverAskAgain(requestCode: Int) {
        if (requestCode == 1358 ||
            requestCode == 1359 ||
            requestCode == 1363) {
           RxBus.publish(PermissionUserActionEvent.Camera(PermissionStatus.NEVER_ASK()))
        }

        if (requestCode == 1360) {
           RxBus.publish(PermissionUserActionEvent.Contact(PermissionStatus.NEVER_ASK()))
        }

        if (requestCode == 1361) {
            RxBus.publish(PermissionUserActionEvent.PhoneCall(PermissionStatus.NEVER_ASK()))
        }

        if (requestCode == 1362) {
            RxBus.publish(PermissionUserActionEvent.ExternalStorage(PermissionStatus.NEVER_ASK()))
        }
    }

    /**
     * Only logs: it publishes no event and does not read grantedPermissions, so subscribers learn
     * nothing about a partial grant.
     */
    override fun partialPermissionGranted(requestCode: Int, grantedPermissions: ArrayList<String>) {
        Log.d("PermissionHandler", "partialPermissionGranted")
    }
}
