/*
 * Callback contract reporting an analytics outcome as a string, either success or error.
 */
package com.fennofen.analytics

interface AnalyticsCallback {
    fun success(result: String)
    fun error(result: String)
}
