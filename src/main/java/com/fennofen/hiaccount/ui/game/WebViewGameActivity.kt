/*
 * Shows a game page in a WebView and runs a JavaScript snippet passed in the intent at every page
 * start and finish. Any navigation the page tries to start is blocked: the snippet runs, the
 * page's pauseMusic is called and the activity closes. Loading the portal home or welcome page
 * also closes it.
 */
package com.fennofen.hiaccount.ui.game

import android.graphics.Bitmap
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

import com.fennofen.hiaccount.R

class WebViewGameActivity : AppCompatActivity() {
    var urlbrowser: String = ""
    var gameObj: String = ""
    private lateinit var webView : WebView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view_game)
        // A missing extra leaves an empty URL or script; getStringExtra returns null when the
        // extra holds a non-String value, so the !! would throw in that case.
        urlbrowser = if (intent.hasExtra("GAME_URL")) {
            intent.getStringExtra("GAME_URL")!!
        } else {
            ""
        }
        gameObj = if (intent.hasExtra("GAME_OBJECT")) {
            intent.getStringExtra("GAME_OBJECT")!!
        } else {
            ""
        }


        webView = findViewById(R.id.webViewGame)

        webView.loadUrl(urlbrowser)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.allowFileAccess = true
        webView.settings.allowContentAccess = true
        webView.settings.allowFileAccessFromFileURLs = false
        webView.settings.allowUniversalAccessFromFileURLs = false
        webView.webViewClient = object : WebViewClient() {
            // Returning true stops the WebView from loading the requested URL itself; the activity
            // instead finishes once pauseMusic has been queued.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                webView.evaluateJavascript(gameObj) { _ ->
                    webView.evaluateJavascript("window.pauseMusic();") { }
                    this@WebViewGameActivity.finish()  // Finish the activity
                }
                return true
            }


            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // The URL check runs inside the callback, so the activity finishes only after
                // gameObj has been evaluated.
                webView.evaluateJavascript(gameObj) { _ ->
                    if (url == "https://portal.example/" || url == "https://portal.example/welcome.do") {
                        // Finish activity when page loading starts with the portal home page
                        this@WebViewGameActivity.finish()
                    }
                }
            }
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                webView.evaluateJavascript(gameObj) { result ->

                }
            }

        }

    }

}
