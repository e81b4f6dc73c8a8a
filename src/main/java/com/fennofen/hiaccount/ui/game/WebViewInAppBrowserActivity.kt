/*
 * Opens a general web page in a WebView and evaluates a JavaScript snippet from the intent at each
 * page start and finish, ignoring its result. Unlike the game screen it does not intercept
 * navigation, so links load in place, and it reloads any page that finishes with an empty title.
 */
package com.fennofen.hiaccount.ui.game

import android.graphics.Bitmap
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

import com.fennofen.hiaccount.R

class WebViewInAppBrowserActivity : AppCompatActivity() {
    private var urlbrowser: String = ""
    var otherObj: String = ""
    private lateinit var webViewGeneric: WebView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view_in_app_browser)


        urlbrowser = if (intent.hasExtra("GENERIC_URL")) {
            intent.getStringExtra("GENERIC_URL")!!
        } else {
            ""
        }

        otherObj = if (intent.hasExtra("OTHER_OBJECT")) {
            intent.getStringExtra("OTHER_OBJECT")!!
        } else {
            ""
        }

        webViewGeneric = findViewById(R.id.webViewInAppBrowser)

        webViewGeneric.loadUrl(urlbrowser)
        webViewGeneric.settings.javaScriptEnabled = true
        webViewGeneric.settings.domStorageEnabled = true
        webViewGeneric.settings.loadWithOverviewMode = true
        webViewGeneric.settings.allowFileAccess = true
        webViewGeneric.settings.allowContentAccess = true
        // File URLs may not read other files or cross-origin content, while general file and
        // content access stay on.
        webViewGeneric.settings.allowFileAccessFromFileURLs = false
        webViewGeneric.settings.allowUniversalAccessFromFileURLs = false

        webViewGeneric.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                webViewGeneric.evaluateJavascript(otherObj) { _ ->
                }
            }
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                webViewGeneric.evaluateJavascript(otherObj) { _ ->
                }
                // Kotlin's String?.equals returns false for a null title or view, so only an empty
                // title triggers a reload; a page whose title stays empty is reloaded again on
                // each finish.
                if (view?.title.equals("")) {
                    view?.reload()
                }
            }

        }

    }

}
