package com.fennofen.hiaccount.commons.util

/**
 * One number of a contact; type is the readable kind ("mobile", "home", ...).
 */
data class ContactPhoneNumber(val type: String, val number: String)
