/*
 * Starts a phone call for the React Native side once the CALL_PHONE permission is reported
 * granted. initiatePhoneCallRequest subscribes to PhoneCall permission-action events on RxBus,
 * then publishes a RequestPermissionEvent carrying the permission, a rationale string and request
 * code 1361. Whatever listens for that request lives outside this class. On a GRANTED answer,
 * callPhone shows a confirmation dialog whose positive button fires an ACTION_CALL intent. The
 * subscription in busSubscription handles one event only.
 */
package com.fennofen.hiaccount.platform.reactnative.executors

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import com.fennofen.hiaccount.R
import com.fennofen.hiaccount.commons.event.RxBus
import com.fennofen.hiaccount.commons.permissions.PermissionStatus
import com.fennofen.hiaccount.commons.permissions.PermissionUserActionEvent
import com.fennofen.hiaccount.commons.permissions.RequestPermissionEvent
import io.reactivex.disposables.Disposable

/**
 * Init call to phone request, via event bus
 */
class CallPhoneRNPluginExecutor(private var activity: Activity) {

    /**
     * Holds the current one-shot permission listener, and is read inside that listener's own
     * handler so it can dispose itself.
     */
    private lateinit var busSubscription: Disposable

    fun initiatePhoneCallRequest(number: String) {
        // Subscribes before publishing the request, so an answer given at once (permission already
        // held) is not missed.
        this.busSubscription = RxBus.listen(PermissionUserActionEvent.PhoneCall::class.java)
            .subscribe {
                when (it.status) {
                    is PermissionStatus.GRANTED -> {
                        callPhone(number)
                    }
                    is PermissionStatus.DENIED -> {

                    }
                    is PermissionStatus.NEVER_ASK -> {

                    }
                }

                // Disposes after the first PhoneCall event whatever its status, so later PhoneCall
                // events published elsewhere do not open another dialog.
                if (!this.busSubscription.isDisposed)
                    this.busSubscription.dispose()
            }

        RxBus.publish(
            RequestPermissionEvent(
                Manifest.permission.CALL_PHONE,
                activity.getResources().getString(R.string.call_phone_perm_required),
                1361
            )
        )
    }

    /**
     * Asks for confirmation, then starts a phone call to the given number
     * @param number number to call
     */
    private fun callPhone(number: String) {
        val alert: AlertDialog.Builder = AlertDialog.Builder(activity)
        alert.setIcon(R.drawable.ic_baseline_call_24)
        alert.setTitle(activity.getResources().getString(R.string.call_dash_support))
        alert.setPositiveButton("call") { dialogInterface: DialogInterface, i: Int ->
            val callIntent: Intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:$number"))
            activity.startActivity(callIntent)
        }
        alert.setNegativeButton("cancel") { dialogInterface: DialogInterface, i: Int ->
        }
        val dialog: AlertDialog = alert.create()
        dialog.show()
    }
}
