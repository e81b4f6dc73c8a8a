/*
 * String checks on URLs, plus wrapping a PDF link in an embedded Google Docs viewer URL.
 */
package com.fennofen.hiaccount.commons.util

import com.fennofen.hiaccount.commons.config.Constants

class UriUtils {

    fun isPDFUrl(url : String) : Boolean {
        // The match is case-sensitive and needs ".pdf" at the very end; "a.PDF" or "a.pdf?x=1"
        // returns false.
        return url.endsWith(".pdf")
    }

    fun isExternalBrowserUrl(url : String) : Boolean {
        return Constants.EXTERNAL_BROWSER_OPEN_URLS.contains(url)
    }

    fun getTransformedPDFUrl(pdfUrl : String) : String{
        return "https://docs.google.com/gview?embedded=true&url=" + pdfUrl
    }
}
