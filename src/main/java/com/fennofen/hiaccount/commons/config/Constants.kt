package com.fennofen.hiaccount.commons.config

object Constants {
    /**
     * Full URLs that the main WebView hands to the system browser instead of opening in-app.
     */
    val EXTERNAL_BROWSER_OPEN_URLS = listOf(
        "https://play.google.com/store/apps/details?id=com.example.wallet"
    )
}
