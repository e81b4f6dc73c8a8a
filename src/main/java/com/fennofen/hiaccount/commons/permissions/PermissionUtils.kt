package com.fennofen.hiaccount.commons.permissions

import android.app.Activity
import android.content.pm.PackageManager
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Requests permissions for an activity that is a PermissionCallback and reports the outcome to it:
 * granted (at once when already held), partly granted, denied, or denied with "never ask again".
 * When the system says a rationale is due, dialogContent is shown (on the UI thread) before asking.
 */
class PermissionUtils(private val activity: Activity) {

    /**
     * Throws ClassCastException at construction if the activity is not a PermissionCallback.
     */
    private val callback = activity as PermissionCallback

    fun checkPermission(permissions: ArrayList<String>, dialogContent: String, requestCode: Int) {
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        when {
            // An empty permissions list also ends here, as granted, without asking.
            missing.isEmpty() -> callback.permissionGranted(requestCode)
            // Cancelling the dialog reports denied without asking; the dialog can't be dismissed
            // otherwise, so an answer always comes.
            missing.any { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) } -> activity.runOnUiThread {
                AlertDialog.Builder(activity)
                    .setMessage(dialogContent)
                    .setPositiveButton(android.R.string.ok) { _, _ -> request(missing, requestCode) }
                    .setNegativeButton(android.R.string.cancel) { _, _ -> callback.permissionDenied(requestCode) }
                    .setCancelable(false)
                    .show()
            }
            else -> request(missing, requestCode)
        }
    }

    private fun request(permissions: List<String>, requestCode: Int) {
        ActivityCompat.requestPermissions(activity, permissions.toTypedArray(), requestCode)
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // The system passes empty arrays when the request was interrupted; then no callback is
        // made.
        if (permissions.isEmpty()) {
            return
        }
        val granted = ArrayList<String>()
        var neverAsk = false
        permissions.forEachIndexed { index, permission ->
            if (grantResults.getOrNull(index) == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission)
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                neverAsk = true
            }
        }
        when {
            // Any grant takes priority: one granted and one blocked with "never ask" gives
            // partial, not neverAskAgain.
            granted.size == permissions.size -> callback.permissionGranted(requestCode)
            granted.isNotEmpty() -> callback.partialPermissionGranted(requestCode, granted)
            neverAsk -> callback.neverAskAgain(requestCode)
            else -> callback.permissionDenied(requestCode)
        }
    }
}
