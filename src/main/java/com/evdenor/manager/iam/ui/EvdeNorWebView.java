package com.evdenor.manager.iam.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * The web view of in-app messages: it reports page events and link taps to one listener instead
 * of following links itself.
 */
public class EvdeNorWebView extends WebView {

    public interface EvdeNorWebViewEventListener {
        void onReceivedError(int code, String description, String url);

        void onPageLoadStarted(String url, Bitmap icon);

        void onPageLoadFinished(WebView view, String url);

        void onPageLoadProgressChanged(int percent);

        void onItemClick(String url);

        void onApplyWindowInsets(View view, WindowInsetsCompat insets);
    }

    /**
     * Every callback checks for null, because page events can arrive before a listener is
     * registered.
     */
    private EvdeNorWebViewEventListener mListener;

    public EvdeNorWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (mListener != null) mListener.onPageLoadStarted(url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (mListener != null) mListener.onPageLoadFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only main-frame failures are reported; a failing image or script inside the page
                // does not fail the message.
                if (mListener != null && request.isForMainFrame()) {
                    mListener.onReceivedError(error.getErrorCode(), String.valueOf(error.getDescription()),
                            request.getUrl().toString());
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (mListener != null) mListener.onItemClick(request.getUrl().toString());
                // Returning true cancels every navigation, so the message page never leaves; the
                // listener alone decides what a tapped link does.
                return true;
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (mListener != null) mListener.onPageLoadProgressChanged(newProgress);
            }
        });
        ViewCompat.setOnApplyWindowInsetsListener(this, (view, insets) -> {
            if (mListener != null) mListener.onApplyWindowInsets(view, insets);
            // The insets are passed on unconsumed, so child views still receive them.
            return insets;
        });
    }

    /**
     * One listener only: registering again replaces it, and null silences all events.
     */
    public void registerEvdeNorWebViewEventListener(EvdeNorWebViewEventListener listener) {
        mListener = listener;
    }
}
