package com.fennofen.hiaccount.commons.permissions

/**
 * The subclasses hold no state and define no equals; test them with `is`, not ==.
 */
sealed class PermissionStatus {
    class GRANTED : PermissionStatus()
    class DENIED : PermissionStatus()
    class NEVER_ASK : PermissionStatus()
}
