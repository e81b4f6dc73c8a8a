/*
 * Holds one contact's display name, its labelled phone numbers and an optional thumbnail URI.
 */
package com.fennofen.hiaccount.commons.util

data class ContactInfo(
    val displayName: String,
    val phoneNumbers: ArrayList<ContactPhoneNumber>,
    val imageUri: String?,
)
