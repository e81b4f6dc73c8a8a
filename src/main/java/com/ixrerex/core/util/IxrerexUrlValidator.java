package com.ixrerex.core.util;

import java.net.URI;
import java.util.Arrays;
import java.util.Locale;

/**
 * Checks that a text is an absolute URL with one of the allowed schemes and a host.
 */
public class IxrerexUrlValidator {

    private final String[] schemes;
    private final boolean allowAllSchemes;
    private final boolean allowTwoSlashes;
    private final boolean noFragments;
    private final boolean allowLocalUrls;

    public IxrerexUrlValidator(String[] schemes, boolean allowAllSchemes, boolean allowTwoSlashes, boolean noFragments, boolean allowLocalUrls) {
        this.schemes = schemes;
        this.allowAllSchemes = allowAllSchemes;
        this.allowTwoSlashes = allowTwoSlashes;
        this.noFragments = noFragments;
        this.allowLocalUrls = allowLocalUrls;
    }

    public boolean isValid(String value) {
        if (value == null) {
            return false;
        }
        URI uri;
        try {
            // Any parse failure, such as a space in the text, makes it invalid.
            uri = new URI(value);
        } catch (Exception e) {
            return false;
        }
        String scheme = uri.getScheme();
        if (scheme == null || (!allowAllSchemes && !Arrays.asList(schemes).contains(scheme.toLowerCase(Locale.ENGLISH)))) {
            return false;
        }
        String host = uri.getHost();
        // Without allowLocalUrls a host needs a dot: "localhost" fails and "a.b" passes. A URI
        // with no server part, such as "mailto:x", has no host and fails.
        if (host == null || host.isEmpty() || (!allowLocalUrls && !host.contains("."))) {
            return false;
        }
        if (!allowTwoSlashes && uri.getRawPath() != null && uri.getRawPath().contains("//")) {
            return false;
        }
        return !(noFragments && uri.getFragment() != null);
    }
}
