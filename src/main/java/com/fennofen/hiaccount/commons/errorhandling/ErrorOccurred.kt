package com.fennofen.hiaccount.commons.errorhandling

/**
 * Error codes that ErrorUtils maps to messages.
 */
object ErrorOccurred {
    /**
     * Each code here must stay distinct so it maps to its own message.
     */
    const val ERROR_PUSH_REGISTRATION_SERVER = 1001
}
