/*
 * Opens a URL in one of three ways chosen by browserType: the system browser through a VIEW
 * intent, or one of two in-app WebView activities that get the URL and an optional extra string as
 * intent extras. Any other browserType does nothing.
 */
package com.fennofen.hiaccount.commons.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.fennofen.hiaccount.ui.game.WebViewGameActivity
import com.fennofen.hiaccount.ui.game.WebViewInAppBrowserActivity

class InAppBrowserUtil(private var context: Context) {

    /**
     * The cast throws when the object is built unless the context is an Activity.
     */
    private var activity: Activity = context as Activity

    fun openURL(url: String, browserType: String, othersParam: String?) {

        when (browserType) {

            "_system" -> {

                // A failed launch, such as no app handling the VIEW intent, is only printed and
                // not rethrown.
                try {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                    intent.data = Uri.parse(url)
                    context.startActivity(intent)
                } catch (e: Exception) {
                    println("The current phone does not have a browser installed")
                }
            }

            "_blank" -> {

                val inAppBrowserIntent = Intent(activity, WebViewInAppBrowserActivity::class.java)
                inAppBrowserIntent.putExtra("GENERIC_URL", url)

                // When othersParam is null the key is left out entirely, so the receiving activity
                // finds no OTHER_OBJECT extra.
                if (othersParam != null) {
                    inAppBrowserIntent.putExtra("OTHER_OBJECT", othersParam)
                }

                activity.startActivity(inAppBrowserIntent)
            }

            "_game" -> {

                val inAppBrowserIntent = Intent(activity, WebViewGameActivity::class.java)
                inAppBrowserIntent.putExtra("GAME_URL", url)

                if (othersParam != null) {
                    inAppBrowserIntent.putExtra("GAME_OBJECT", othersParam)
                }
                activity.startActivity(inAppBrowserIntent)
            }
        }

    }
}
