package com.fennofen.hiaccount.commons.permissions

/**
 * The user's answer to a permission request, published on RxBus by the permission kind.
 */
sealed class PermissionUserActionEvent {
    class Camera(val status: PermissionStatus) : PermissionUserActionEvent()
    class Contact(val status: PermissionStatus) : PermissionUserActionEvent()
    class PhoneCall(val status: PermissionStatus) : PermissionUserActionEvent()
    /**
     * Data-class equality here still needs the same status instance, since PermissionStatus has no
     * equals.
     */
    data class ExternalStorage(val status: PermissionStatus) : PermissionUserActionEvent()
}
