/*
 * Wraps a result with a Status, optional data and a message; only error sets the message, while
 * success and loading leave it null.
 */
package com.fennofen.mobile.maf_security_module.utils

data class Resource<out T>(val status: Status, val data: T?, val message: String?) {
    companion object {
        fun <T> success(data: T?): Resource<T?> {
            return Resource(Status.SUCCESS, data, null)
        }

        fun <T> error(data: T?, message: String): Resource<T?> {
            return Resource(Status.ERROR, data, message)
        }

        fun <T> loading(data: T?): Resource<T?> {
            return Resource(Status.LOADING, data, null)
        }
    }
}
