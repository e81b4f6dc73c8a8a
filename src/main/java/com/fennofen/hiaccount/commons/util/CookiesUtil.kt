package com.fennofen.hiaccount.commons.util

import android.content.Context
import android.webkit.CookieManager

class CookiesUtil(private var context: Context) {

    /**
     * Removes every WebView cookie and writes the empty store to disk.
     */
    fun clear() {
        val cookieManager = CookieManager.getInstance()
        // Removal is asynchronous; with a null callback no completion is reported.
        cookieManager.removeAllCookies(null)
        cookieManager.flush()
    }
}
