/*
 * The states a Resource can carry: finished, failed or still in progress.
 */
package com.fennofen.mobile.maf_security_module.utils

enum class Status {
    SUCCESS,
    ERROR,
    LOADING
}
