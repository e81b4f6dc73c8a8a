package com.fennofen.hiaccount.commons.permissions

/**
 * Receives the outcome of a permission request made through PermissionUtils, by request code.
 */
interface PermissionCallback {
    fun permissionGranted(requestCode: Int)

    /**
     * Called when at least one, but not every, permission was granted; grantedPermissions lists
     * only those.
     */
    fun partialPermissionGranted(requestCode: Int, grantedPermissions: ArrayList<String>)

    fun permissionDenied(requestCode: Int)

    fun neverAskAgain(requestCode: Int)
}
