package com.fennofen.hiaccount.commons.util

import android.content.Context
import android.content.Intent

class SocialSharingUtil(private var context: Context) {

    /**
     * Opens the system share sheet with the message and the url as one text, titled chooserTitle.
     */
    fun shareWithOptions(message: String, subject: String, url: String, chooserTitle: String) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        // An empty url sends the message alone; otherwise one space joins them, e.g. "Look" and
        // "u" give "Look u".
        intent.putExtra(Intent.EXTRA_TEXT, if (url.isEmpty()) message else "$message $url")
        // The chooser appears every time, even if the user has a default app for text.
        context.startActivity(Intent.createChooser(intent, chooserTitle))
    }
}
