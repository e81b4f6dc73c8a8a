/*
 * Validates TLS server chains for callers using the plain X509TrustManager interface, with the
 * same sequence as the extended manager inlined into one checkServerTrusted. That sequence is null
 * and empty chain checks, the AppConfig reject switch, the platform default trust manager, then
 * hostname pinning against hex certificate digests. No socket or engine is available to read a
 * peer from, so the hostname comes only from the constructor. This class keeps its own static
 * bypass flag, salt and string table, and its decodeString starts reading at 497 - time.
 * postVosTask schedules VosSettingTaskCompat rather than VosSettingTask.
 */
package com.caldefen.android;

import android.content.Context;
import android.util.Log;

import com.caldefen.android.internal.vguard.util.Utility;
import com.caldefen.android.vguard.VGuardFactory;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import vkey.android.vos.VosWrapper;

public final class PinningX509TrustManager implements X509TrustManager {

    /**
     * Public and mutable: with 40, stringSalt | 17 is 57, and changing the field changes which
     * table bytes those decodeString calls read.
     */
    public static int stringSalt = 40;

    /**
     * Separate from the extended manager's flag, so bypassing pinning in one class leaves the
     * other class pinning.
     */
    public static boolean bypassPinning;
    /**
     * Null when the factory fails or returns no managers; checkServerTrusted then skips platform
     * validation and applies only the chain checks and pinning.
     */
    public X509TrustManager defaultTrustManager;
    /**
     * Taken from AppConfig.pinnedCertificates at construction. It maps hostname keys to Lists of
     * hex digest strings, and null turns pinning off for this instance.
     */
    public Hashtable pinnedCertificates;
    /**
     * Must be given through the String constructor whenever a pin table is present, because
     * verifyPinnedCerts lowercases it and no peer host is available to fill it.
     */
    public String hostname;

    public PinningX509TrustManager() {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            TrustManager[] tms = tmf.getTrustManagers();
            if (tms.length > 0) {
                defaultTrustManager = (X509TrustManager) tms[0];
            }
        } catch (KeyStoreException | NoSuchAlgorithmException ex) {

            {
                decodeString(357, stringSalt | 17, encodedStrings[19]);
                new StringBuilder().append(decodeString(421, encodedStrings[119], -encodedStrings[303]))
                        .append(ex.getMessage());
            }

        }

        // Assigned after the try, so the pin table is set even when the factory fails.
        pinnedCertificates = AppConfig.pinnedCertificates;
    }

    public PinningX509TrustManager(String hostname) {
        this();
        this.hostname = hostname;
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] x509Certificates, String authType) {
        {
            decodeString(357, stringSalt | 17, encodedStrings[19]);
            decodeString(397, encodedStrings[53], encodedStrings[19]);
        }

    }

    /**
     * Stages run in a fixed order: argument checks, optional debug logging, the reject switch,
     * platform validation, then pinning. The first failing stage throws and ends the check.
     */
    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (chain == null) {
            throw new IllegalArgumentException(decodeString(-encodedStrings[238], -encodedStrings[213], encodedStrings[19]));
        }
        if (chain.length <= 0) {
            throw new IllegalArgumentException(decodeString(129, encodedStrings[41], encodedStrings[19]));
        }

        {
            String tag = decodeString(encodedStrings[0], encodedStrings[16], -encodedStrings[238]);
            String message = decodeString(375, -encodedStrings[134], -encodedStrings[134] | 66) + AppConfig.rejectCertificates;
            if (VGuardFactory.debug && tag != null && message != null) {
                Log.i(tag, message);
            }
        }

        {
            String tag = decodeString(encodedStrings[0], encodedStrings[16], -encodedStrings[238]);
            String message = decodeString(402, encodedStrings[15], encodedStrings[15] | 73) + hostname;
            if (VGuardFactory.debug && tag != null && message != null) {
                Log.i(tag, message);
            }
        }

        // Checked before platform validation, so while it is set no chain reaches the default
        // manager or pinning.
        if (AppConfig.rejectCertificates) {
            throw new CertificateException(decodeString(279, -encodedStrings[105], encodedStrings[162] + 1));
        }

        if (defaultTrustManager != null) {
            try {
                // Failures go to ErrorReporter and are rethrown unchanged.
                defaultTrustManager.checkServerTrusted(chain, authType);
            } catch (CertificateException ex) {
                ErrorReporter.handleCertificateException(ex);
                throw ex;
            }
        }
        // Pinning applies only to chains that passed platform validation, whenever a default
        // manager exists.
        if (!bypassPinning) {
            {
                decodeString(357, stringSalt | 17, encodedStrings[19]);
                decodeString(encodedStrings[16], -encodedStrings[134], -encodedStrings[303]);
            }

            verifyPinnedCerts(chain);
        } else {

            {
                decodeString(357, stringSalt | 17, encodedStrings[19]);
                decodeString(458, encodedStrings[119], -encodedStrings[303]);
            }

        }
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }

    /**
     * Returns the Utility.encodeHex form of a digest over the DER bytes, or null on any exception.
     * A null digest matches no pin unless a pin list holds null.
     */
    public static String digestCertificate(byte[] cert) {
        String certificate;
        try {
            MessageDigest md = MessageDigest.getInstance(decodeString(encodedStrings[386], encodedStrings[7], -encodedStrings[303]));
            md.reset();
            byte[] digest = md.digest(cert);
            certificate = new String(Utility.encodeHex(digest));
        } catch (Exception e) {

            {
                decodeString(357, stringSalt | 17, encodedStrings[19]);
                decodeString(357, stringSalt | 17, encodedStrings[19]);
            }

            certificate = null;

        }
        return certificate;
    }

    private void verifyPinnedCerts(X509Certificate[] chain) throws CertificateException {
        if (pinnedCertificates != null) {
            // The lowercased value replaces the field. Locale.ENGLISH keeps it independent of the
            // device locale, so table keys must be lowercase to match.
            hostname = hostname.toLowerCase(Locale.ENGLISH);
            // A host missing from the table passes unpinned. A host that is present needs a
            // non-empty list, or the chain fails.
            if (!pinnedCertificates.containsKey(hostname)) {
                {
                    decodeString(357, stringSalt | 17, encodedStrings[19]);
                    new StringBuilder().append(hostname)
                            .append(decodeString(439, -encodedStrings[134], encodedStrings[16]));
                }

                return;
            }
            List pinnedCerts = (List) pinnedCertificates.get(hostname);
            boolean foundPinnedCert = false;
            if (pinnedCerts != null && !pinnedCerts.isEmpty()) {
                // Any certificate in the chain may match, leaf or CA, and the loop stops at the
                // first match.
                for (X509Certificate cert : chain) {
                    String certDigest = digestCertificate(cert.getEncoded());

                    {
                        decodeString(357, stringSalt | 17, encodedStrings[19]);
                        new StringBuilder().append(decodeString(stringSalt | 195, -encodedStrings[2], encodedStrings[95]))
                                .append(certDigest)
                                .append(decodeString(encodedStrings[119], encodedStrings[15], encodedStrings[12]))
                                .append(hostname);
                    }

                    // String equality, so pins must match Utility.encodeHex output exactly,
                    // including letter case.
                    if (pinnedCerts.contains(certDigest)) {
                        {
                            decodeString(357, stringSalt | 17, encodedStrings[19]);
                            new StringBuilder().append(certDigest)
                                    .append(decodeString(stringSalt | 453, encodedStrings[15], encodedStrings[16]));
                        }

                        foundPinnedCert = true;
                        break;
                    }
                }
            }

            if (foundPinnedCert) {

                {
                    decodeString(357, stringSalt | 17, encodedStrings[19]);
                    decodeString(145, encodedStrings[27], encodedStrings[95]);
                }

            } else {

                {
                    decodeString(357, stringSalt | 17, encodedStrings[19]);
                    decodeString(stringSalt | 259, encodedStrings[32], encodedStrings[95]);
                    String tag = decodeString(stringSalt | 340, encodedStrings[15], encodedStrings[15] | 50);
                    String message = hostname + decodeString(encodedStrings[18], encodedStrings[121], encodedStrings[16]);
                    if (VGuardFactory.debug && tag != null && message != null) {
                        Log.e(tag, message);
                    }
                }

                CertificateException pinningException = new CertificateException(decodeString(stringSalt | 448, encodedStrings[81] - 1, encodedStrings[95]));
                // Reported before it is thrown, matching how platform failures are handled; the
                // exception makes the TLS handshake fail.
                ErrorReporter.handleCertificateException(pinningException);
                throw pinningException;
            }
        } else {

            {
                decodeString(357, stringSalt | 17, encodedStrings[19]);
                decodeString(encodedStrings[86], encodedStrings[121], -encodedStrings[128]);
            }

        }
    }

    /**
     * Returns the value just stored.
     */
    public static boolean setBypassPinning(boolean bypassPinning0) {
        bypassPinning = bypassPinning0;
        return bypassPinning;
    }

    /**
     * Posts a VosSettingTaskCompat with the given flag through VosWrapper for the app Context.
     * When AppConfig has no Context, nothing is run.
     */
    public static void postVosTask(boolean moduleSign) {
        Context context = AppConfig.getContext();
        if (context != null) {
            VosWrapper vosWrapper = VosWrapper.getInstance(context);
            vosWrapper.execute(new VosSettingTaskCompat(moduleSign));

        } else {

            {
                decodeString(357, stringSalt | 17, encodedStrings[19]);
                decodeString(203, stringSalt | 17, encodedStrings[23] + 1);
            }

        }
    }

    // Decodes an obfuscated string from the encodedStrings table
    public static String decodeString(int time, int length, int init) {
        // Builds length + 2 bytes starting from init + 32; each further byte subtracts the next
        // table byte plus 2. Reading begins at index 497 - time, so a time above 497 gives a
        // negative start and throws once a byte is read.
        int time_index = 497 - time;
        int temp = init + 32;
        // length must be at least -1, because m_size 0 fails on the first write and a negative
        // size cannot be allocated.
        int m_size = length + 2;
        byte[] raw_string = encodedStrings;
        byte[] text_string = new byte[m_size];
        // text_string index; temp next char value
        int index, next;

        for (index = 0, next = 0; ; next++) {
            text_string[next] = (byte) temp;
            if (index == m_size - 1) {
                break;
            }
            // Post-increment, so the first byte read is at 497 - time itself. The byte cast above
            // keeps only the low 8 bits of each sum.
            temp = temp + -raw_string[time_index++] - 2;
            ++index;
        }

        // Each byte b becomes the char (b & 0xff), and intern returns one shared instance for
        // equal results.
        return new String(text_string, 0).intern();
    }

    /**
     * Source table for this class's decodeString calls only. Call-site offsets point into it, so
     * changing its bytes changes every string built from it.
     */
    public static final byte[] encodedStrings = {38, -33, -31, -94, -72, -11, -8, 5, 8, -36, -15, -4, 9, 1, -5, 4, 0, -21, 13, 67,
            -80, -3, -7, 82, -79, 10, -21, 15, -7, 70, -71, -21, 19, -4, -13, -6, 9, -8, -1, -2, 5, 42, -50, -27, -7,
            -2, 3, -7, 5, 69, -70, -7, -12, 16, -3, -12, 5, -1, -80, -3, -7, 82, -75, -7, 76, -78, -5, -2, 2, -12, 3,
            78, -78, 1, -12, -3, -35, 0, 7, 4, -19, 30, -32, -5, 0, -3, 37, -22, -15, 11, -8, 0, -15, 68, 10, 35, -41,
            -6, -3, 82, -7, 1, 0, -10, 38, -43, 1, 2, -11, -8, 30, -32, -5, 0, -3, 13, -1, 13, -48, 18, -19, 12, 9, -9,
            -8, 15, -10, 40, -44, -5, 10, -10, 27, -25, -17, -5, 6, -5, 5, 73, -14, 0, 61, -74, 9, 4, -22, 73, -53, -15,
            8, -16, 1, 4, 3, 52, -71, 12, 0, -20, 1, 11, 53, -66, 7, -17, 68, -72, 0, -5, 0, -3, 5, 10, -15, 11, -8, 0,
            -15, 66, -39, -35, 0, 7, 4, -19, 30, -32, -5, 0, -3, 37, -22, -15, 11, -8, 0, -15, -36, -15, -4, 9, 1, -5,
            4, 0, -21, 13, 67, -48, -35, -7, 82, -47, -22, -21, 15, -7, 39, -28, -48, 18, -19, 12, 66, -74, 5, -20, 81,
            -70, -3, -17, 13, 0, -19, 13, -1, 66, -86, 10, -12, 11, 2, -21, 70, 10, -68, -12, -5, 10, -10, 0, -7, 5, 69,
            -80, 7, -17, -5, 6, -5, 5, -39, 1, 0, -10, 0, -7, 5, 69, -53, -2, 5, 42, -53, 9, 5, 13, -5, -3, 20, -72, -5,
            -7, 5, 0, -15, 0, -4, 7, -7, -8, 82, -10, 12, -17, 49, -45, -2, -5, -10, 2, 48, -51, 14, -9, -13, 0, 15,
            -19, -9, 41, -25, -17, -5, 6, -5, 5, 0, -7, 5, 69, -72, 3, -10, -5, 5, -1, 66, -68, -5, 0, 0, -22, 0, 12,
            67, -81, 7, 68, -69, -14, -1, -8, 13, -21, 2, 82, -80, -9, 7, -2, -36, -15, -4, 9, 1, -5, 4, 0, -21, 13, 67,
            -47, -22, -21, 15, -7, -7, 1, 0, -10, 22, -20, -15, -6, 15, -15, 28, -32, -5, 0, -3, 13, -1, 40, 24, -58,
            33, 3, -11, -12, -36, -15, -4, 9, 1, -5, 4, 0, -21, 13, 67, -75, -12, 81, -71, -10, -5, -6, -7, -7, 1, 0,
            -10, 22, -20, -15, -6, 15, -15, 28, -32, -5, 0, -3, 13, -1, 40, 24, -58, 33, 3, -11, -12, -36, -15, -4, 9,
            1, -5, 4, 0, -21, 13, 67, -67, -19, -2, 15, -26, 87, -75, -12, 81, -80, -9, 7, -2, 13, -37, -2, 2, -12, 3,
            78, -75, -12, 81, -80, -9, 7, -2, 9, 5, 18, -7, -5, -3, 7, -72, -11, -5, 80, -53, -2, 5, 42, -79, 2, -12, 4,
            10, -21, 15, -7, 69, -2, 5, 42, -50, -27, -7, -2, 3, -7, 5, 69, -71, -11, 11, -3, -12, 5, -1};
}
