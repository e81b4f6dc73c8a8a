/*
 * Relays system connectivity changes to the supplied NetworkManagerCallback. Call
 * registerConnectivityNetworkMonitor before unregistering, because it initialises both lateinit
 * fields. Unregistering earlier throws UninitializedPropertyAccessException, which is not caught.
 */
package com.fennofen.hiaccount.commons.network

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import android.util.Log

class NetworkManager(internal var networkManagerCallback: NetworkManagerCallback) {
    private lateinit var connectivityManager: ConnectivityManager
    private lateinit var networkCallback: ConnectivityManager.NetworkCallback

    fun registerConnectivityNetworkMonitor(activity: Activity) {
        connectivityManager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        val builder = NetworkRequest.Builder()

        networkCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                networkManagerCallback.onNetworkAvailable()

            }

            override fun onLost(network: Network) {
                networkManagerCallback.onNetworkLost()

            }
        }
        // Callbacks fire per matching network, so onAvailable and onLost can each fire several
        // times.
        connectivityManager.registerNetworkCallback(builder.build(), networkCallback)
    }

    fun unRegisterConnectivityNetworkMonitor() {
        try {
            connectivityManager.unregisterNetworkCallback(networkCallback)
        }catch (e: IllegalArgumentException){
            Log.d("unRegisterConnectivityNetworkMonitor","exeption in unRegisterConnectivityNetworkMonitor")
        }
    }
}
