package com.ixrerex.sdk.consent;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;

import androidx.core.text.HtmlCompat;

import com.ixrerex.sdk.provider.ConsentProvider;

/**
 * The consent to biometric processing that a face scan may ask for.
 */
public final class UserConsent {

    private UserConsent() {
    }

    public static boolean isRequired(Context context, ConsentProvider provider) {
        return provider != null && provider.isConsentRequired() && provider.getConsentUrl() != null && !provider.getConsentUrl().isEmpty();
    }

    /**
     * The consent text with a link to the terms, or null when no consent is asked for.
     */
    public static String getHtmlText(Context context, ConsentProvider provider) {
        if (!isRequired(context, provider)) {
            return null;
        }
        return "<a href=\"" + provider.getConsentUrl() + "\">Privacy Policy</a>";
    }

    /**
     * The consent text as a clickable text, or null when no consent is asked for.
     */
    public static Spanned getSpannedText(Context context, ConsentProvider provider) {
        String html = getHtmlText(context, provider);
        return html == null ? null : HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }

    public static void openConsentUrl(Context context, ConsentProvider provider) {
        if (isRequired(context, provider)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(provider.getConsentUrl()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
