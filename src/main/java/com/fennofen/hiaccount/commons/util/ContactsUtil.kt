/*
 * Reads the device contacts through the content resolver and returns each contact that has at
 * least one phone row, with its name, thumbnail URI and labelled numbers. search checks the
 * READ_CONTACTS permission and only then calls getContacts. getContacts walks the contacts cursor
 * and, for each contact, queries the phone table and passes that cursor to arrangePhoneNumbers,
 * which maps each type code to a label. The result is kept in the contacts field, so a search
 * without permission returns the list from the last granted search, or an empty list.
 */
package com.fennofen.hiaccount.commons.util

import android.Manifest
import android.content.ContentResolver
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.provider.ContactsContract

import androidx.core.content.ContextCompat

class ContactsUtil(private var context: Context) {
    /**
     * Starts empty and is replaced only by a search that has permission.
     */
    private var contacts: ArrayList<ContactInfo> = arrayListOf()


    /**
     * Returns the cached list itself, so any change the caller makes to it also shows up in later
     * searches that lack permission.
     */
    fun search() : ArrayList<ContactInfo> {
        if (ContextCompat.checkSelfPermission(
                context, Manifest.permission.READ_CONTACTS
            )
            == PackageManager.PERMISSION_GRANTED
        ) {
            contacts = getContacts()
        }
        return contacts
    }
    private fun getContacts(): ArrayList<ContactInfo> {
        val contactList = ArrayList<ContactInfo>()
        val contentResolver: ContentResolver = context.contentResolver
        // A null projection fetches every column. A null cursor makes the !! check below throw
        // NullPointerException.
        val cursorPeople = contentResolver.query(
            ContactsContract.Contacts.CONTENT_URI, null, null, null, null
        )

        // Iterate every contact in the phone
        if (cursorPeople!!.count > 0) {
            while (cursorPeople.moveToNext()) {
                val contactId = cursorPeople.getString(
                    cursorPeople.getColumnIndex(ContactsContract.Contacts._ID)
                )
                val displayName = cursorPeople.getString(
                    cursorPeople.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)
                )
                val hasPhoneNumber = cursorPeople.getString(
                    cursorPeople.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)
                )
                // Null when the contact has no photo, which is why ContactInfo takes a nullable
                // imageUri.
                val photoUri = cursorPeople.getString(
                    cursorPeople.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI)
                )
                // The provider stores this flag as "0" or "1", so contacts without numbers are
                // skipped and never trigger the phone query.
                if (hasPhoneNumber.toInt() > 0) {
                    // The "=?" placeholder binds contactId as a selection argument, which limits
                    // the rows to this contact's phones.
                    val cursorPhone = contentResolver.query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",
                        arrayOf(contactId),
                        null
                    )
                    // A fresh list for each contact keeps one contact's numbers from leaking into
                    // the next.
                    val phoneNumbers = ArrayList<ContactPhoneNumber>()

                    // Iterate all phone numbers of the contact
                    if (cursorPhone!!.count > 0) {
                        // A contact is added only if its phone cursor has rows, so a contact
                        // flagged with numbers but holding none is left out.
                        val contactPhoneNumbers = arrangePhoneNumbers(cursorPhone, phoneNumbers)
                        contactList.add(ContactInfo(displayName, contactPhoneNumbers, photoUri))
                    }

                    // The phone cursor is closed for every contact that was queried, whether or
                    // not it had rows.
                    cursorPhone.close()
                }
            }
        }
        cursorPeople.close()
        return contactList
    }
    /**
     * Appends one entry per remaining cursor row to the given list and returns that same list. The
     * cursor must sit before its first row, because moveToNext starts reading from the current
     * position.
     */
    private fun arrangePhoneNumbers(
        cursorPhone: Cursor, phoneNumbers: ArrayList<ContactPhoneNumber>
    ): ArrayList<ContactPhoneNumber> {
        while (cursorPhone.moveToNext()) {
            val number = cursorPhone.getString(
                cursorPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
            )
            val phoneType = cursorPhone.getInt(cursorPhone.getColumnIndex(
                ContactsContract.CommonDataKinds.Phone.TYPE))

            // Maps the provider's type code to a lowercase label, for example TYPE_MOBILE becomes
            // "mobile". TYPE_CUSTOM yields "custom", not the user's own label. Codes that are not
            // listed, such as TYPE_MAIN, fall back to "other", the same label as TYPE_OTHER.
            val typeString = when (phoneType) {
                ContactsContract.CommonDataKinds.Phone.TYPE_ASSISTANT -> "assistant"
                ContactsContract.CommonDataKinds.Phone.TYPE_CALLBACK -> "callback"
                ContactsContract.CommonDataKinds.Phone.TYPE_CAR -> "car"
                ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN -> "company main"
                ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM -> "custom"
                ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME -> "home fax"
                ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK -> "work fax"
                ContactsContract.CommonDataKinds.Phone.TYPE_HOME -> "home"
                ContactsContract.CommonDataKinds.Phone.TYPE_ISDN -> "isdn"
                ContactsContract.CommonDataKinds.Phone.TYPE_MMS -> "mms"
                ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE -> "mobile"
                ContactsContract.CommonDataKinds.Phone.TYPE_OTHER -> "other"
                ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX -> "other fax"
                ContactsContract.CommonDataKinds.Phone.TYPE_PAGER -> "pager"
                ContactsContract.CommonDataKinds.Phone.TYPE_RADIO -> "radio"
                ContactsContract.CommonDataKinds.Phone.TYPE_TELEX -> "telex"
                ContactsContract.CommonDataKinds.Phone.TYPE_TTY_TDD -> "tty tdd"
                ContactsContract.CommonDataKinds.Phone.TYPE_WORK -> "work"
                ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE -> "work mobile"
                ContactsContract.CommonDataKinds.Phone.TYPE_WORK_PAGER -> "work pager"
                else -> "other"
            }

            // Entries keep cursor order and carry the number exactly as the provider stores it.
            phoneNumbers.add(ContactPhoneNumber(typeString, number))
        }
        return phoneNumbers
    }
}
