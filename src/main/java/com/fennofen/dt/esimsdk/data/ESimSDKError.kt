/*
 * Numeric code and message of an SDK failure, both copied into promise rejections.
 */
package com.fennofen.dt.esimsdk.data

data class ESimSDKError(val code: Int, val message: String)
