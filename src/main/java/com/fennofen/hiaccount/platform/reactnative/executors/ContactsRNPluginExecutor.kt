/*
 * Returns the device contacts to React Native as JSON, asking for READ_CONTACTS first when it is
 * not held. getContacts checks the permission directly, and if it is granted it serializes a
 * Contacts wrapper around ContactsUtil.search() with Gson and passes the result to
 * successCallback. Otherwise it publishes a RequestPermissionEvent with request code 1360 and
 * waits for one Contact permission-action event. On GRANTED it calls successCallback, and on
 * DENIED or NEVER_ASK it calls failureCallback.
 */
package com.fennofen.hiaccount.platform.reactnative.executors

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.facebook.react.bridge.Callback
import com.google.gson.Gson
import com.fennofen.hiaccount.R
import com.fennofen.hiaccount.commons.event.RxBus
import com.fennofen.hiaccount.commons.permissions.PermissionStatus
import com.fennofen.hiaccount.commons.permissions.PermissionUserActionEvent
import com.fennofen.hiaccount.commons.permissions.RequestPermissionEvent
import com.fennofen.hiaccount.commons.util.ContactInfo
import com.fennofen.hiaccount.commons.util.ContactsUtil
import io.reactivex.disposables.Disposable
import java.util.ArrayList

class ContactsRNPluginExecutor constructor(
    private var activity: Activity,
    private var successCallback: Callback,
    private var failureCallback: Callback
) {

    private lateinit var busSubscription: Disposable


    fun getContacts() {
        if (ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.READ_CONTACTS
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // Gson writes the wrapper as an object with one field, so the JS side receives
            // {"contacts":[...]} rather than a bare array.
            successCallback.invoke(Gson().toJson(Contacts(ContactsUtil(activity).search())))
        } else {
            RxBus.publish(
                RequestPermissionEvent(
                    Manifest.permission.READ_CONTACTS,
                    activity.resources.getString(R.string.contacts_perm_required),
                    1360
                )
            )

            this.busSubscription =
                RxBus.listen(PermissionUserActionEvent.Contact::class.java)
                    .subscribe {
                        when (it.status) {
                            is PermissionStatus.GRANTED -> {
                                successCallback.invoke(Gson().toJson(Contacts(ContactsUtil(activity).search())))
                            }
                            is PermissionStatus.DENIED -> {
                                // DENIED and NEVER_ASK send the same message, so the JS side
                                // cannot tell a one-time refusal from a permanent one.
                                failureCallback.invoke("contacts permission denied")
                            }
                            is PermissionStatus.NEVER_ASK -> {
                                failureCallback.invoke("contacts permission denied")
                            }
                        }

                        // One-shot: the subscription ends after the first Contact event, so each
                        // getContacts call answers at most once through this listener.
                        if (!this.busSubscription.isDisposed)
                            this.busSubscription.dispose()
                    }
        }

    }

    data class Contacts(
        val contacts: ArrayList<ContactInfo>
    )

}
