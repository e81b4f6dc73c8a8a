/*
 * Serves the page's contacts "search" by asking for READ_CONTACTS over RxBus and answering once
 * the user's choice comes back. execute subscribes to PermissionUserActionEvent.Contact first and
 * only then publishes RequestPermissionEvent, so the listener is in place before the request goes
 * out. On a grant, contacts are read on the IO dispatcher, turned into JSON with Gson and sent
 * back on the Main dispatcher. On DENIED or NEVER_ASK, an error goes back instead.
 */
package com.fennofen.hiaccount.platform.web.plugins.executors

import android.Manifest
import android.app.Activity
import android.webkit.WebView

import com.google.gson.Gson
import com.fennofen.hiaccount.R
import com.fennofen.hiaccount.commons.event.RxBus
import com.fennofen.hiaccount.commons.permissions.PermissionStatus
import com.fennofen.hiaccount.commons.permissions.PermissionUserActionEvent
import com.fennofen.hiaccount.commons.permissions.RequestPermissionEvent
import com.fennofen.hiaccount.commons.util.ContactsUtil
import com.fennofen.hiaccount.platform.web.JsExecutor
import com.fennofen.hiaccount.platform.web.WebError
import com.fennofen.hiaccount.platform.web.WebRequest

import io.reactivex.disposables.Disposable

import java.util.Arrays

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ContactsWebPluginExecutor(activity: Activity, webView: WebView) :
    BaseExecutor(activity, webView) {

    /**
     * Reassigned on every search and disposed by its own handler after the first permission answer
     * arrives.
     */
    private lateinit var busSubscription: Disposable

    /**
     * Message carried in the WebError returned to the page when permission is denied or blocked.
     */
    private val MISSING_CONTACTS_PERMISSION = "Missing contacts permission"

    override fun execute(webRequest: WebRequest) {

        when (webRequest.action) {
            "search" -> subscribeAndListenToPermissionEvents(webRequest)
            else -> throw Exception()
        }

    }


    private fun subscribeAndListenToPermissionEvents(webRequest: WebRequest) {

        // A status other than GRANTED, DENIED or NEVER_ASK gets no reply, but it still ends the
        // subscription below.
        busSubscription = RxBus.listen(PermissionUserActionEvent.Contact::class.java).subscribe { it ->
            when (it.status) {
                is PermissionStatus.GRANTED -> GlobalScope.launch(Dispatchers.IO) {
                    val contactsResult = ContactsUtil(activity).search()
                    val jsonString = Gson().toJson(contactsResult)

                    // The reply switches to Dispatchers.Main because JsExecutor drives the
                    // WebView, and WebView calls belong on the main thread.
                    launch(Dispatchers.Main) {
                        JsExecutor().executeSuccess(
                            activity,
                            webView,
                            webRequest.callbackId,
                            Arrays.toString(arrayOf(jsonString))
                        )
                    }
                }
                is PermissionStatus.DENIED, is PermissionStatus.NEVER_ASK ->
                    JsExecutor().executeError(
                        activity,
                        webView,
                        webRequest.callbackId,
                        Arrays.toString(arrayOf(WebError(MISSING_CONTACTS_PERMISSION).toString()))
                    )

            }

            // Only the first permission answer is handled
            if (!busSubscription.isDisposed) busSubscription.dispose()
        }

        RxBus.publish(
            RequestPermissionEvent(
                Manifest.permission.READ_CONTACTS,
                activity.resources.getString(R.string.contacts_perm_required),
                1360
            )
        )

    }

    override fun getPluginName(): String {
        return "Contacts"
    }
}
