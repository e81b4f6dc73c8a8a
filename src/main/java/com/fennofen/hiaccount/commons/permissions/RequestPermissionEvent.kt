package com.fennofen.hiaccount.commons.permissions

/**
 * Asks the host activity, through RxBus, to request one permission; dialogContent explains why.
 */
data class RequestPermissionEvent(val permissionName: String, val dialogContent: String, val requestCode: Int)
