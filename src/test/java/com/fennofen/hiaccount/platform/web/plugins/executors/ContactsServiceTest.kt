package com.fennofen.hiaccount.platform.web.plugins.executors

import android.Manifest
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.Contacts

import com.fennofen.hiaccount.commons.event.RxBus
import com.fennofen.hiaccount.commons.permissions.PermissionStatus
import com.fennofen.hiaccount.commons.permissions.PermissionUserActionEvent
import com.fennofen.hiaccount.commons.permissions.RequestPermissionEvent

import io.reactivex.disposables.Disposable

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Contacts.search: a permission request on RxBus, then the address book or an error. */
class ContactsServiceTest : WebExecutorTest() {

    /** The device's address book: one contact with a number, one without. */
    class AddressBook : ContentProvider() {
        override fun onCreate() = true

        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?): Cursor {
            if (uri == Contacts.CONTENT_URI) {
                return MatrixCursor(arrayOf(Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER, Contacts.PHOTO_THUMBNAIL_URI)).apply {
                    addRow(arrayOf("7", "Ann Tan", "1", null))
                    addRow(arrayOf("8", "No Number", "0", null))
                }
            }
            return MatrixCursor(arrayOf(Phone.NUMBER, Phone.TYPE)).apply {
                if (args?.get(0) == "7") {
                    addRow(arrayOf<Any>("+65 8123 4567", Phone.TYPE_MOBILE))
                    addRow(arrayOf<Any>("+65 6123 4567", Phone.TYPE_WORK))
                }
            }
        }

        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    private var host: Disposable? = null

    /** Plays the host activity's part: answers each contacts permission request with the user's choice. */
    private fun userAnswers(status: PermissionStatus) {
        host = RxBus.listen(RequestPermissionEvent::class.java).subscribe {
            assertEquals(Manifest.permission.READ_CONTACTS, it.permissionName)
            assertEquals(1360, it.requestCode)
            RxBus.publish(PermissionUserActionEvent.Contact(status))
        }
    }

    @After
    fun stopHost() {
        host?.dispose()
    }

    private val search = """{"callbackId":"ct1","service":"Contacts","action":"search","args":[]}"""

    @Test
    fun grantedSearchSendsContactsWithNumbers() {
        Robolectric.setupContentProvider(AddressBook::class.java, "com.android.contacts")
        shadowOf(activity.application as Application).grantPermissions(Manifest.permission.READ_CONTACTS)
        userAnswers(PermissionStatus.GRANTED())
        ContactsWebPluginExecutor(activity, webView).execute(request(search))
        val deadline = System.currentTimeMillis() + 10_000
        while (shadowOf(webView).lastLoadedUrl == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(success("ct1", """[[{"displayName":"Ann Tan","phoneNumbers":[{"type":"mobile","number":"+65 8123 4567"},""" +
            """{"type":"work","number":"+65 6123 4567"}]}]]"""), lastJs())
    }

    @Test
    fun deniedSearchSendsTheMissingPermissionError() {
        userAnswers(PermissionStatus.DENIED())
        ContactsWebPluginExecutor(activity, webView).execute(request(search))
        assertEquals(error("ct1", """[{"message":"Missing contacts permission"}]"""), lastJs())
    }
}
