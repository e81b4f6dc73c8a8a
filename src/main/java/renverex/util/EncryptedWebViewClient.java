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
import android.webkit.WebViewClient;

import java.io.IOException;
import java.io.InputStream;

/**
 * This WebViewClient tells the webview to retrieve the files whose URLs
 * start with the given prefix from encrypted assets.
 */
public class EncryptedWebViewClient extends WebViewClient
{
    // Generated obfuscation
    private static final byte[] encodedValue = {8, -23, 7, 77, -6, 7, 18, -18};
    private WebViewClient       delegate;
    private AssetManager        assets;
    private String              prefix;
    private AssetInputStreamFactory streamFactory;

    /**
     * Decodes the encoding name passed to the served web resource responses.
     */
    private static String decodeEncoding()
    {
        // Always yields exactly five characters.
        final int    length = 5;
        final byte[] string = new byte[length];

        byte  value         = 85;

        // The index is bumped before each read, so encodedValue[4] through encodedValue[7] are
        // used.
        short index         = 3;
        int   i             = 0;

        while (true)
        {
            string[i] = value;

            i++;

            // The counter is incremented first, so the loop stops once all five characters are
            // stored, with no extra table read.
            if (i == length)
            {
                return new String(string, 0);
            }

            index++;

            // Each character is the one before it minus the table byte minus 7, wrapped to a byte.
            value = (byte)(value - encodedValue[index] - 7);
        }
    }

    /**
     * Assets are supplied once here and reused for every intercepted request.
     */
    public EncryptedWebViewClient(WebViewClient delegate, AssetManager assets, String prefix, AssetInputStreamFactory factory)
    {
        this.delegate      = delegate;
        this.assets        = assets;
        this.prefix        = prefix;
        this.streamFactory = factory;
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
        // Is this a request for an encrypted file?
        if (url.startsWith(prefix))
        {
            // Try to decrypt the file.
            try
            {
                // Default to no mime type, if it is not recognized.
                String      mimeType      = null;
                MimeTypeMap mimeTypeMap   = MimeTypeMap.getSingleton();
                String      fileExtension = prefix;
                // The asset name is whatever follows the prefix, including any path segments and
                // query text.
                String      assetName     = url.substring(fileExtension.length());
                // The extension is taken after the last dot. With no dot the mime type stays null.
                int         extIndex      = assetName.lastIndexOf('.');

                if (extIndex >= 0)
                {
                    mimeType = mimeTypeMap.getMimeTypeFromExtension(assetName.substring(extIndex + 1));
                }

                // Open the asset.
                InputStream inputStream = streamFactory.createInputStream(assets, assetName);

                // Return the decrypted resource.
                return new WebResourceResponse(mimeType, decodeEncoding().intern(), inputStream);
            }
            catch (IOException e)
            {
                // Serving up this file has failed.
            }

            // On failure this returns null and does not fall back to the delegate. The WebView
            // then loads the URL itself.
            return null;
        }

        // The file is not encrypted. Default to the delegate client.
        return delegate.shouldInterceptRequest(view, url);
    }


    // Implementations for other Object methods.

    @Override
    public String toString()
    {
        return delegate.toString();
    }
}
