package com.caldefen.android;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * Accepts a host only when the server certificate names it among its subject alternative names:
 * a DNS name (a leading "*." matches one label) or an IP address.
 */
public final class SecureHostnameVerifier implements HostnameVerifier {
    @Override
    public boolean verify(String host, SSLSession session) {
        try {
            Certificate[] chain = session.getPeerCertificates();
            // Only the first certificate, the server's own, is checked.
            if (chain.length == 0 || !(chain[0] instanceof X509Certificate)) {
                return false;
            }
            Collection<List<?>> names = ((X509Certificate) chain[0]).getSubjectAlternativeNames();
            // A certificate without subject alternative names is rejected. The common name is
            // never consulted.
            if (names == null) {
                return false;
            }
            // Lowercasing with the English locale keeps locale rules, such as the Turkish dotless
            // i, from breaking the comparison.
            String wanted = host.toLowerCase(Locale.ENGLISH);
            for (List<?> entry : names) {
                int type = (Integer) entry.get(0);
                String name = String.valueOf(entry.get(1)).toLowerCase(Locale.ENGLISH);
                // Type 2 is a DNS name and type 7 an IP address. Other types are never matched.
                if ((type == 2 || type == 7) && name.equals(wanted)) {
                    return true;
                }
                // For example, "*.example.com" matches "a.example.com" but not "a.b.example.com"
                // or "example.com".
                if (type == 2 && name.startsWith("*.") && wanted.indexOf('.') > 0
                        && wanted.substring(wanted.indexOf('.')).equals(name.substring(1))) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            // Any failure, including a peer that has not been verified, rejects the host.
            return false;
        }
    }
}
