/*
 * Starts other apps from an activity: it checks whether a package has a launch intent, opens a URI
 * once that package is installed, and opens the dialer.
 */
package com.fennofen.hiaccount.commons.util

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Log

class IntentLaunchersUtil {

    fun canLaunchExternalApp(activity: Activity, packageName: String): Boolean {
        val packageManager = activity.packageManager
        val intent = packageManager.getLaunchIntentForPackage(packageName)
        return intent != null
    }

    fun launchExternalApp(activity: Activity, packageName: String, uriString: String) {
        val packageManager = activity.packageManager
        val intent = packageManager.getLaunchIntentForPackage(packageName)

        // The launch intent only shows that the package exists; the URI goes out as a generic VIEW
        // intent, so the system picks the handling app, not necessarily packageName.
        if (intent != null) {
            val openAppIntent = Intent(Intent.ACTION_VIEW).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                data = Uri.parse(uriString)
            }
            activity.startActivity(openAppIntent)
        }
    }

    fun launchDialerIntent(activity: Activity, telephoneNumber: String) {

        try {

            // The string is parsed as given, with no tel: added, and a launch failure is only
            // logged.
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse(telephoneNumber))
            activity.startActivity(intent)
        } catch (e: java.lang.Exception) {
            Log.d("launchDialerIntent", "exception in launchDialerIntent")
        }
    }
}
