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

    /**
     * Consent is asked for when the user's state is one of the provider's consent states and the
     * terms have an address.
     */
    public static boolean isRequired(Context context, ConsentProvider provider) {
        // A missing or empty terms address means no consent, even when states are listed.
        if (provider == null || !provider.isConsentRequired() || provider.getConsentUrl() == null || provider.getConsentUrl().isEmpty()) {
            return false;
        }
        // A null state never matches, so no consent is asked for.
        String state = provider.getStateForIp();
        for (String consentState : provider.getConsentStates()) {
            // Only the listed entry is trimmed; the match ignores case, so " ca" matches "CA".
            if (consentState.trim().equalsIgnoreCase(state)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The consent text with a link to the terms, or null when no consent is asked for.
     */
    public static String getHtmlText(Context context, ConsentProvider provider) {
        if (!isRequired(context, provider)) {
            return null;
        }
        // The link text is fixed and in English.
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
            // Needed to start an activity from a context that is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
