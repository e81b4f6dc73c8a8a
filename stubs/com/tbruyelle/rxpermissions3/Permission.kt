// Stand-in for com.tbruyelle.rxpermissions3.Permission (com.github.tbruyelle:rxpermissions, not
// served here): the fields this project reads.
package com.tbruyelle.rxpermissions3

/**
 * The outcome of one permission request; a combined request joins the names with ", ".
 */
data class Permission(
    @JvmField val name: String,
    @JvmField val granted: Boolean,
    @JvmField val shouldShowRequestPermissionRationale: Boolean = false,
)
