package com.fennofen.hiaccount.platform.web.plugins.executors

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.Contacts
import androidx.appcompat.app.AlertDialog

import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Contacts.search: a RequestPermissionEvent on RxBus, which HiAppActivity turns into the system permission
 * request; the result comes back as a PermissionUserActionEvent, then the address book or an error.
 */
class ContactsServiceTest : WebExecutorTest() {

    /** The device's address book: one contact with a number, one without. */
    class AddressBook : ContentProvider() {
        override fun onCreate() = true

        /**
         * Answers both queries the search makes: contacts for CONTENT_URI, otherwise phones for
         * the contact id in the first selection argument.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?): Cursor {
            if (uri == Contacts.CONTENT_URI) {
                return MatrixCursor(arrayOf(Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER, Contacts.PHOTO_THUMBNAIL_URI)).apply {
                    addRow(arrayOf("7", "Ann Tan", "1", null))
                    // Has no number; the expected result leaves this contact out.
                    addRow(arrayOf("8", "No Number", "0", null))
                }
            }
            return MatrixCursor(arrayOf(Phone.NUMBER, Phone.TYPE)).apply {
                // Only contact 7 has phone rows; any other id gets an empty cursor.
                if (args?.get(0) == "7") {
                    addRow(arrayOf<Any>("+65 8123 4567", Phone.TYPE_MOBILE))
                    addRow(arrayOf<Any>("+65 6123 4567", Phone.TYPE_WORK))
                }
            }
        }

        /**
         * The search never writes, so these answer nothing.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    private val search = """{"callbackId":"ct1","service":"Contacts","action":"search","args":[]}"""

    /** The user's answer in the system dialog that the page's search opened: HiAppActivity gets the result. */
    private fun userAnswers(result: Int) {
        // Checks the request HiAppActivity made: READ_CONTACTS alone, under request code 1360.
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_CONTACTS), asked.requestedPermissions.toList())
        assertEquals(1360, asked.requestCode)
        val application = shadowOf(activity.application)
        // The grant is set on the application before the result is delivered, so a later
        // permission check agrees with the callback.
        if (result == PackageManager.PERMISSION_GRANTED) application.grantPermissions(Manifest.permission.READ_CONTACTS)
        else application.denyPermissions(Manifest.permission.READ_CONTACTS)
        activity.onRequestPermissionsResult(1360, asked.requestedPermissions, intArrayOf(result))
    }

    @Test
    fun deniedSearchSendsTheMissingPermissionErrorAndGrantedSearchSendsContactsWithNumbers() {
        page(search)
        userAnswers(PackageManager.PERMISSION_DENIED)
        assertEquals(error("ct1", """[{"message":"Missing contacts permission"}]"""), lastJs())

        // Asked again after the refusal (from the bridge thread), the app first says why, on the UI thread.
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, true)
        // Registered under the contacts authority so the granted search reads AddressBook.
        Robolectric.setupContentProvider(AddressBook::class.java, "com.android.contacts")
        started.callFromBridge("Contacts", "search", id = "ct2")
        // Runs the dialog that was posted to the main thread, so it exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        userAnswers(PackageManager.PERMISSION_GRANTED)
        // The answer arrives asynchronously, so the test polls up to ten seconds for a script
        // naming ct2.
        val deadline = System.currentTimeMillis() + 10_000
        while (lastJs()?.contains("'ct2'") != true && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
        }
        // Contact 8, which has no number, is absent; the phone types show as mobile and work.
        assertEquals(success("ct2", """[[{"displayName":"Ann Tan","phoneNumbers":[{"type":"mobile","number":"+65 8123 4567"},""" +
            """{"type":"work","number":"+65 6123 4567"}]}]]"""), lastJs())
    }
}
