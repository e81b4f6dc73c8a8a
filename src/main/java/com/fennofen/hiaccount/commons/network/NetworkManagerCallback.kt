package com.fennofen.hiaccount.commons.network

//fun onNetworkAvailable is called when device has network availability
//fun onNetworkLost is called when device has network lost
interface NetworkManagerCallback {
    /**
     * Called when a network becomes available.
     */
    fun onNetworkAvailable()
    /**
     * Called when a tracked network is lost.
     */
    fun onNetworkLost()
}
