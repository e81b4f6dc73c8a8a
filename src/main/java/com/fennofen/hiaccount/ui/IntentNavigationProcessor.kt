/*
 * Classifies an incoming intent: a VIEW intent whose URI scheme is hiapp, or one that carries a
 * non-null deeplink extra; a null intent matches neither.
 */
package com.fennofen.hiaccount.ui

import android.content.Intent

object IntentNavigationProcessor {
    fun isHiAppDeepLink(intent: Intent?): Boolean {
        val action = intent?.action
        val data = intent?.data

        return Intent.ACTION_VIEW == action && data != null
                && data.getScheme() == "hiapp"
    }

    fun isFCMDeepLink(intent: Intent?): Boolean {
        val extras = intent?.extras

        return extras != null && extras.get("deeplink") != null
    }
}
