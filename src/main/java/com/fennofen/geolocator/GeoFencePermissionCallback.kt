/*
 * Receives a permission outcome: success, or a PermissionResult reason.
 */
package com.fennofen.geolocator

interface GeoFencePermissionCallback {
    fun onSuccess()
    fun onFailure(permissionEnum: PermissionResult)
}
