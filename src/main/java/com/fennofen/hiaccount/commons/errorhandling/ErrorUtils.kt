/*
 * Maps an error code to a string resource. Only ERROR_PUSH_REGISTRATION_SERVER gets its own
 * message; every other code gets the general one.
 */
package com.fennofen.hiaccount.commons.errorhandling

import com.fennofen.hiaccount.R

object ErrorUtils {
    fun getErrorMessageId(errorCode: Int): Int {
        return if (errorCode == ErrorOccurred.ERROR_PUSH_REGISTRATION_SERVER)
            R.string.error_push_reg_server_failed
        else
            R.string.error_general
    }
}
