package com.fennofen.hiaccount.commons.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

import com.google.gson.Gson

class NetworkStatusUtil(private var context: Context) {

    /**
     * The kind of the active connection as a JSON string literal: "wifi", "ethernet", "cellular",
     * "none" when there is no active network, or "unknown".
     */
    fun getConnectionInfo(): String {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = connectivityManager.activeNetwork?.let { connectivityManager.getNetworkCapabilities(it) }
        val type = when {
            // No active network, or no capabilities for it, counts as "none".
            capabilities == null -> "none"
            // Order matters: a network with both Wi-Fi and cellular transports is reported as
            // "wifi".
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
            else -> "unknown"
        }
        // toJson of a String gives a quoted literal, e.g. wifi becomes "wifi" with the quotes.
        return Gson().toJson(type)
    }
}
