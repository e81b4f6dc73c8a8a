/*
 * Failure reasons passed to GeoFencePermissionCallback.onFailure by GeoFenceModel.
 */
package com.fennofen.geolocator

enum class PermissionResult {
    LOCATION_NOT_GRANTED, LOCATION_SHOW_RATIONALE, PN_NOT_GRANTED
}
