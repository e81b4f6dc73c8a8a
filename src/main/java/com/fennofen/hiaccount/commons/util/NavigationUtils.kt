/*
 * Closes the given activity and every activity below it in its task that has the same affinity.
 */
package com.fennofen.hiaccount.commons.util

import android.app.Activity

class NavigationUtils {

    fun exitApp(activity: Activity) {

        activity.finishAffinity()
    }
}
