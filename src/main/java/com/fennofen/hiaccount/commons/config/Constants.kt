package com.fennofen.hiaccount.commons.config

/**
 * EXTERNAL_BROWSER_OPEN_URLS is empty, so no URL goes to the system browser.
 */
object Constants {

    /**
     * Full URLs that the main WebView opens in the system browser instead of the in-app one.
     */
    val EXTERNAL_BROWSER_OPEN_URLS: List<String> = listOf()
}
