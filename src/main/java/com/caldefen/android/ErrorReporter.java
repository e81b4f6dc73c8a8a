package com.caldefen.android;

import android.os.Build;

import java.security.cert.CertificateException;

import javax.net.ssl.TrustManager;

/**
 * Makes the pinning trust managers of the secure connections, and records certificate failures
 * in the engine log.
 */
public final class ErrorReporter {
    private ErrorReporter() {
    }

    public static TrustManager createTrustManager() {
        // Android's X509ExtendedTrustManager exists from API 24. Older versions get the plain X509
        // variant.
        return Build.VERSION.SDK_INT >= 24 ? new PinningExtendedTrustManager() : new PinningX509TrustManager();
    }

    /**
     * A trust manager that checks the pins of this host.
     */
    public static TrustManager createTrustManager(String host) {
        return Build.VERSION.SDK_INT >= 24 ? new PinningExtendedTrustManager(host) : new PinningX509TrustManager(host);
    }

    public static void handleCertificateException(CertificateException e) {
        if (AppConfig.databaseHandler != null) {
            // Nothing is logged until the database handler exists. A missing message is logged as
            // "null".
            AppConfig.databaseHandler.addLog(AppConfig.logTag, String.valueOf(e.getMessage()), true);
        }
    }
}
