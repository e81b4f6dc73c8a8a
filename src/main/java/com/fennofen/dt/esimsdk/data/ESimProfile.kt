/*
 * Holds the SM-DP address and matching ID parsed from eSIM barcode data, compared by value.
 */
package com.fennofen.dt.esimsdk.data

data class ESimProfile(val smdpAddress: String, val matchingId: String)
