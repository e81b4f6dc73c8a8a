package com.fennofen.hiaccount.commons.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

class SettingsUtils(private var context: Context) {

    /**
     * Opens this app's page in the system settings, where the user can change its permissions.
     */
    fun openSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // A "package:" URI opens this app's page rather than the list of all apps.
        intent.data = Uri.fromParts("package", context.packageName, null)
        context.startActivity(intent)
    }
}
