/*
 * Wraps a delegate CordovaWebViewClient and forwards every callback to it, except
 * shouldInterceptRequest for URLs starting with prefix. For those URLs the prefix is stripped to
 * give an asset name and a MIME type is looked up from its extension. The response stream comes
 * from the AssetInputStreamFactory reading the activity's AssetManager. equals, hashCode and
 * toString also forward to the delegate. The superclass is still built from cordova (and the web
 * view), but callbacks, including setWebView, reach only the delegate.
 */
package renverex.util;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStream;

import org.apache.cordova.AuthenticationToken;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;

public class EncryptedCordovaWebViewClient extends CordovaWebViewClient
{
    // Generated obfuscation
    private static final byte[] encodedValue = { 102, -71, 39, 28, 6, -7, -18, 18 };
    /**
     * Matched with a case-sensitive startsWith, and its length is cut off the URL to form the
     * asset name. An empty prefix would route every URL to the assets.
     */
    private String                 prefix;
    /**
     * Every forwarding method dereferences this without a check, so it must be non-null.
     */
    private CordovaWebViewClient   delegate;
    private CordovaInterface       cordova;
    /**
     * Used only for prefixed URLs. A null factory throws NullPointerException at request time,
     * which the IOException handler does not catch.
     */
    private AssetInputStreamFactory streamFactory;

    /**
     * Decodes the encoding name passed to the served web resource responses.
     */
    private static String decodeEncoding()
    {
        final int    length = 5;
        final byte[] string = new byte[length];

        // The first character is fixed. Each later one adds the next table byte minus 7 to the
        // previous character.
        byte  value         = 85;

        // Starting at 4 with four steps, the loop reads encodedValue[4] through encodedValue[7],
        // which is the end of the table.
        short index         = 4;
        int   i             = 0;

        while (true)
        {
            string[i] = value;

            if (i == length - 1)
            {
                return new String(string, 0);
            }

            i++;

            // The cast wraps the sum modulo 256 before the next step, so overflow never carries
            // into later characters.
            value = (byte)(value + encodedValue[index] - 7);

            index++;
        }
    }

    /**
     * Builds the superclass from cordova alone. cordova is kept because each intercepted request
     * reads assets from its activity.
     */
    public EncryptedCordovaWebViewClient(CordovaWebViewClient delegate, CordovaInterface cordova, String prefix, AssetInputStreamFactory factory)
    {
        super(cordova);

        this.cordova        = cordova;
        this.prefix         = prefix;
        this.delegate       = delegate;
        this.streamFactory = factory;
    }

    /**
     * Same as the other constructor, but the superclass also receives the web view.
     */
    public EncryptedCordovaWebViewClient(CordovaWebViewClient delegate, CordovaInterface cordova, CordovaWebView webView, String prefix, AssetInputStreamFactory factory)
    {
        super(cordova, webView);

        this.cordova  = cordova;
        this.prefix   = prefix;
        this.delegate = delegate;
        this.streamFactory = factory;
    }

    // Stubs for implementing the CordovaWebViewClient interface.

    @Override
    public AuthenticationToken removeAuthenticationToken(String host, String realm)
    {
        // These forwarders pass calls straight through, so authentication tokens live in the
        // delegate, not in this instance's superclass state.
        return delegate.removeAuthenticationToken(host, realm);
    }

    @Override
    public AuthenticationToken getAuthenticationToken(String host, String realm)
    {
        return delegate.getAuthenticationToken(host, realm);
    }

    @Override
    public void clearAuthenticationTokens()
    {
        delegate.clearAuthenticationTokens();
    }

    @Override
    public void setAuthenticationToken(AuthenticationToken authenticationToken, String host, String realm)
    {
        delegate.setAuthenticationToken(authenticationToken, host, realm);
    }

    @Override
    public void setWebView(CordovaWebView webView)
    {
        // Only the delegate sees the new web view. The web view given to the superclass
        // constructor is left unchanged.
        delegate.setWebView(webView);
    }


    // Stubs for implementing the WebViewClient interface.

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload)
    {
        delegate.doUpdateVisitedHistory(view, url, isReload);
    }

    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend)
    {
        delegate.onFormResubmission(view, dontResend, resend);
    }

    @Override
    public void onLoadResource(WebView view, String url)
    {
        delegate.onLoadResource(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        delegate.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        delegate.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
        delegate.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm)
    {
        delegate.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    @Override
    public void onReceivedLoginRequest(WebView view, String realm, String account, String args)
    {
        delegate.onReceivedLoginRequest(view, realm, account, args);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
    {
        delegate.onReceivedSslError(view, handler, error);
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale)
    {
        delegate.onScaleChanged(view, oldScale, newScale);
    }

    @Override
    public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg)
    {
        delegate.onTooManyRedirects(view, cancelMsg, continueMsg);
    }

    @Override
    public void onUnhandledKeyEvent(WebView view, KeyEvent event)
    {
        delegate.onUnhandledKeyEvent(view, event);
    }

    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event)
    {
        return delegate.shouldOverrideKeyEvent(view, event);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        return delegate.shouldOverrideUrlLoading(view, url);
    }

    // Main overridden interface method.

    /**
     * Intercepts requests with the given prefix and serves up the
     * encrypted assets through the stream factory.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url)
    {
        // Is this a request for the encrypted file?
        if (url.startsWith(prefix))
        {
            // Try to decrypt the file.
            try
            {
                // Default to no mime type, if it is not recognized.
                String            mimeType      = null;
                // The shared MimeTypeMap singleton is used. It returns null for an unknown
                // extension, and the response then carries no MIME type.
                MimeTypeMap       mimeTypeMap   = MimeTypeMap.getSingleton();
                String            fileExtension = prefix;
                String            assetName     = url.substring(fileExtension.length());
                int               extIndex      = assetName.lastIndexOf('.');

                if (extIndex >= 0)
                {
                    mimeType = mimeTypeMap.getMimeTypeFromExtension(assetName.substring(extIndex + 1));
                }

                // Open the asset.
                AssetManager   assetManager = cordova.getActivity().getAssets();
                // The AssetManager is fetched from the activity on every request. The returned
                // stream is handed to the response unclosed, for the WebView to read.
                InputStream inputStream  = streamFactory.createInputStream(assetManager, assetName);

                // Return the decrypted resource.
                return new WebResourceResponse(mimeType, decodeEncoding().intern(), inputStream);
            }
            catch (IOException e)
            {
                // Serving up this file has failed.
            }

            // Reached only after an IOException. Null tells the WebView to load the URL itself,
            // and the delegate is not consulted.
            return null;
        }

        // The file is not encrypted. Default to the delegate client.
        return delegate.shouldInterceptRequest(view, url);
    }

    @Override
    public boolean equals(Object obj) {
        // equals and hashCode both go to the delegate, so they stay consistent with each other,
        // and the wrapper compares equal to whatever the delegate does.
        return delegate.equals(obj);
    }

    @Override
    public int hashCode() {
        return delegate.hashCode();
    }

    @Override
    public String toString() {
        return delegate.toString();
    }
}
