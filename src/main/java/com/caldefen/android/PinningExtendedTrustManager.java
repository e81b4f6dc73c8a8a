/*
 * Validates TLS server certificate chains in three stages: basic chain checks and a global reject
 * switch in checkChain, then the platform's default X509 trust manager built in the constructor,
 * then hostname-based pinning in verifyPinnedCerts. Pinning compares hex digests of each chain
 * certificate against the pin list that AppConfig holds for the host. The three checkServerTrusted
 * overloads share that order; they differ only in what they pass to the default manager and in
 * whether a missing hostname is filled from the socket's handshake. The static bypassPinning and
 * stringSalt are shared by every instance, while the pin table and hostname belong to each
 * instance. decodeString builds tag, message and algorithm-name strings from the encodedStrings
 * table.
 */
package com.caldefen.android;

import android.content.Context;
import android.util.Log;

import com.caldefen.android.internal.vguard.util.Utility;
import com.caldefen.android.vguard.VGuardFactory;

import java.net.Socket;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedTrustManager;

import vkey.android.vos.VosWrapper;

public final class PinningExtendedTrustManager extends X509ExtendedTrustManager {

    /**
     * Platform trust manager from the default TrustManagerFactory. It stays null when the factory
     * cannot be built or returns no managers, and then every server check skips platform
     * validation and relies only on checkChain and pinning.
     */
    public javax.net.ssl.X509ExtendedTrustManager defaultTrustManager;
    /**
     * Holds hostname keys mapped to Lists of digest strings. It is taken from AppConfig when
     * the object is built, so later changes there only reach instances created afterwards.
     */
    public Hashtable pinnedCertificates;
    /**
     * Static, so setBypassPinning switches pinning off for every instance of this class at once,
     * including ones already in use. Platform validation still runs while it is set, and
     * PinningX509TrustManager keeps a separate flag.
     */
    public static boolean bypassPinning;
    public String hostname;
    /**
     * Public, mutable mask mixed into some decodeString arguments: with 189, stringSalt & 0x3df is
     * 157. Changing it changes which table bytes those calls read.
     */
    public static int stringSalt = 189;

    public PinningExtendedTrustManager() {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trusted CA store.
            tmf.init((KeyStore) null);
            TrustManager[] tms = tmf.getTrustManagers();
            if (tms.length > 0) {
                // Only the first manager is kept, and the cast requires it to be an
                // X509ExtendedTrustManager.
                defaultTrustManager = (javax.net.ssl.X509ExtendedTrustManager) tms[0];
            }
        } catch (KeyStoreException | NoSuchAlgorithmException ex) {

            {
                decodeString(351, 65, encodedStrings[212]);
                new StringBuilder().append(decodeString(encodedStrings[73] + 1, encodedStrings[181], -encodedStrings[307]))
                        .append(ex.getMessage());
            }

        }

        // Assigned after the try, so the pin table is set even when the factory fails.
        pinnedCertificates = AppConfig.pinnedCertificates;
    }

    /**
     * Pinning looks up this hostname, so it must be non-null before a pinned table is present,
     * because `verifyPinnedCerts` lowercases it; a manager made without one takes the socket's peer.
     */
    public PinningExtendedTrustManager(String hostname) {
        // Runs the no-argument constructor first, so the default manager and the pin table exist
        // before the hostname is stored.
        this();
        this.hostname = hostname;
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] x509Certificates, String authType,
                                         Socket socket) {
        {
            decodeString(351, 65, encodedStrings[212]);
            decodeString(encodedStrings[91], encodedStrings[315], encodedStrings[212]);
        }

    }

    @Override
    public final void checkClientTrusted(X509Certificate[] x509Certificates, String authType) {
        decodeString(351, 65, encodedStrings[212]);
        decodeString(stringSalt & 0x3df, encodedStrings[65], encodedStrings[212]);
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] x509Certificates, String authType,
                                         SSLEngine sslEngine) {
        {
            decodeString(351, 65, encodedStrings[212]);
            decodeString(encodedStrings[91], encodedStrings[315], encodedStrings[212]);
        }

    }

    /**
     * Runs checkChain, then platform validation on the socket, then pinning. A failing stage
     * throws and skips all later stages.
     */
    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
        {
            decodeString(351, 65, encodedStrings[212]);
            new StringBuilder().append(decodeString(107, encodedStrings[300], encodedStrings[212])).append(socket);
        }

        checkChain(chain);
        if (defaultTrustManager != null) {
            try {
                // Platform failures go to ErrorReporter and are then rethrown unchanged, so the
                // TLS stack still sees the original exception.
                defaultTrustManager.checkServerTrusted(chain, authType, socket);
            } catch (CertificateException ex) {
                ErrorReporter.handleCertificateException(ex);
                throw ex;
            }
        }
        // A socket made unconnected (SecureHttpClient's) gave this manager no host: it is the
        // handshake's peer.
        if (hostname == null && socket instanceof SSLSocket) {
            // The field is set only while it is null, so a manager reused for later sockets keeps
            // the first peer's host name and pins against it.
            hostname = ((SSLSocket) socket).getHandshakeSession().getPeerHost();
        }
        // Pinning runs only after the chain has passed platform validation, whenever a default
        // manager exists.
        if (!bypassPinning) {
            decodeString(351, 65, encodedStrings[212]);
            decodeString(562, -encodedStrings[160], -encodedStrings[307]);
            verifyPinnedCerts(chain);
        } else {

            {
                decodeString(351, 65, encodedStrings[212]);
                decodeString(46, encodedStrings[181], -encodedStrings[307]);
            }

        }
    }

    /**
     * Same order as the Socket overload, but nothing here takes a host from the engine. With a pin
     * table present, this path needs a manager built with a hostname, or verifyPinnedCerts meets a
     * null hostname.
     */
    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine sslEngine) throws CertificateException{
        {
            decodeString(351, 65, encodedStrings[212]);
            new StringBuilder().append(decodeString(580, encodedStrings[371], encodedStrings[212])).append(sslEngine);
        }

        checkChain(chain);
        if (defaultTrustManager != null) {
            try {
                defaultTrustManager.checkServerTrusted(chain, authType, sslEngine);
            } catch (CertificateException ex) {
                ErrorReporter.handleCertificateException(ex);
                throw ex;
            }
        }
        if (!bypassPinning) {
            decodeString(351, 65, encodedStrings[212]);
            decodeString(562, -encodedStrings[160], -encodedStrings[307]);
            verifyPinnedCerts(chain);
        } else {

            {
                decodeString(351, 65, encodedStrings[212]);
                decodeString(46, encodedStrings[181], -encodedStrings[307]);
            }

        }
    }

    /**
     * Used when neither a socket nor an engine is available. Like the engine overload, it relies
     * on the hostname given at construction.
     */
    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        checkChain(chain);
        if (defaultTrustManager != null) {
            try {
                defaultTrustManager.checkServerTrusted(chain, authType);
            } catch (CertificateException ex) {
                ErrorReporter.handleCertificateException(ex);
                throw ex;
            }
        }
        if (!bypassPinning) {
            decodeString(351, 65, encodedStrings[212]);
            decodeString(562, -encodedStrings[160], -encodedStrings[307]);
            verifyPinnedCerts(chain);
        } else {

            {
                decodeString(351, 65, encodedStrings[212]);
                decodeString(46, encodedStrings[181], -encodedStrings[307]);
            }

        }
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        // The empty array gives no issuer hints; none of the server checks in this class read it.
        return new X509Certificate[0];
    }

    /**
     * Returns the Utility.encodeHex form of a digest over the certificate's DER bytes, using the
     * algorithm name that decodeString builds. Any exception yields null, and a null digest
     * matches no pin unless a pin list itself holds null.
     */
    public static String digestCertificate(byte[] cert) {
        String certificate;
        try {
            MessageDigest md = MessageDigest.getInstance(decodeString(538, encodedStrings[7], -encodedStrings[307]));
            md.reset();
            byte[] digest = md.digest(cert);
            certificate = new String(Utility.encodeHex(digest));
        } catch (Exception e) {

            {
                decodeString(351, 65, encodedStrings[212]);
                decodeString(351, 65, encodedStrings[212]);
            }

            certificate = null;

        }
        return certificate;
    }

    /**
     * Rejects a null or empty chain with IllegalArgumentException, not CertificateException. When
     * `AppConfig.rejectCertificates` is set, every chain fails, whatever its contents. Logging
     * happens only in debug builds.
     */
    private void checkChain(X509Certificate[] chain)
            throws CertificateException {
        if (chain == null) {
            throw new IllegalArgumentException(decodeString(476, -encodedStrings[217], encodedStrings[212]));
        }
        // A length can't be negative, so this test catches exactly the empty chain.
        if (chain.length <= 0) {
            throw new IllegalArgumentException(decodeString(433, encodedStrings[53], encodedStrings[212]));
        }
        String tag = decodeString(524, encodedStrings[11], -encodedStrings[242]);
        String message = decodeString(179, -encodedStrings[160], -encodedStrings[160] | 66) + AppConfig.rejectCertificates;
        if (VGuardFactory.debug && tag != null && message != null) {
            Log.i(tag, message);
        }
        String hostTag = decodeString(524, encodedStrings[11], -encodedStrings[242]);
        // On the Socket path the host can still be null here, because checkChain runs before the
        // peer host is filled in; the concatenation then logs the text null.
        String hostMessage = decodeString(102, encodedStrings[91], encodedStrings[91] | 73) + hostname;
        if (VGuardFactory.debug && hostTag != null && hostMessage != null) {
            Log.i(hostTag, hostMessage);
        }

        // Checked after the null and empty tests, so a missing or empty chain still gets
        // IllegalArgumentException while rejection is on.
        if (AppConfig.rejectCertificates) {
            throw new CertificateException(decodeString(217, -encodedStrings[14], encodedStrings[378] + 1));
        }
    }

    /**
     * With a null table, or a host absent from a non-null table, the chain passes without pinning.
     * A host that is in the table passes only if at least one certificate anywhere in the chain,
     * leaf or CA, has its digest in the host's list. A null or empty list therefore always fails.
     */
    private void verifyPinnedCerts(X509Certificate[] chain) throws CertificateException {
        if (pinnedCertificates != null) {
            // The lowercased value is written back into the field. Locale.ENGLISH keeps the result
            // independent of the device locale (for example the Turkish dotted and dotless i), so
            // table keys must be stored in lowercase to match.
            hostname = hostname.toLowerCase(Locale.ENGLISH);
            if (!pinnedCertificates.containsKey(hostname)) {
                {
                    decodeString(351, 65, encodedStrings[212]);
                    new StringBuilder().append(hostname)
                            .append(decodeString(encodedStrings[26] - 1, -encodedStrings[160], encodedStrings[11]));
                }

                return;
            }
            List pinnedCerts = (List) pinnedCertificates.get(hostname);
            boolean foundPinnedCert = false;
            if (pinnedCerts != null && !pinnedCerts.isEmpty()) {
                // The loop stops at the first match, so certificates after it are never digested.
                for (X509Certificate cert : chain) {
                    String certDigest = digestCertificate(cert.getEncoded());

                    {
                        decodeString(351, 65, encodedStrings[212]);
                        new StringBuilder().append(decodeString(261, encodedStrings[19] + 1, encodedStrings[107]))
                                .append(certDigest)
                                .append(decodeString(544, encodedStrings[91], encodedStrings[184]))
                                .append(hostname);
                    }

                    // Comparison uses String equality, so a pin must have exactly the case and
                    // format that Utility.encodeHex produces.
                    if (pinnedCerts.contains(certDigest)) {
                        {
                            decodeString(351, 65, encodedStrings[212]);
                            new StringBuilder().append(certDigest)
                                    .append(decodeString(encodedStrings[25], encodedStrings[91], encodedStrings[11]));
                        }

                        foundPinnedCert = true;
                        break;
                    }
                }
            }

            if (foundPinnedCert) {

                {
                    decodeString(351, 65, encodedStrings[212]);
                    decodeString(417, encodedStrings[120], encodedStrings[107]);
                }

            } else {

                {
                    decodeString(351, 65, encodedStrings[212]);
                    decodeString(197, -encodedStrings[92], encodedStrings[107]);
                    String tag = decodeString(174, encodedStrings[91], encodedStrings[91] | 50);
                    String message = hostname + decodeString(549, encodedStrings[183], encodedStrings[11]);
                    if (VGuardFactory.debug && tag != null && message != null) {
                        Log.e(tag, message);
                    }
                }

                CertificateException pinningException = new CertificateException(decodeString(197, -encodedStrings[92], encodedStrings[107]));
                // A pinning failure is reported the same way as a platform failure before it is
                // thrown; a CertificateException from checkServerTrusted makes the TLS handshake
                // fail.
                ErrorReporter.handleCertificateException(pinningException);
                throw pinningException;
            }

        } else {

            {
                decodeString(351, 65, encodedStrings[212]);
                decodeString(525, encodedStrings[183], -encodedStrings[190]);
            }

        }
    }

    /**
     * Returns the value just stored, not the previous one.
     */
    public static boolean setBypassPinning(boolean value) {
        bypassPinning = value;
        return bypassPinning;
    }

    /**
     * Runs a VosSettingTask carrying the given flag on the VosWrapper instance for the app Context
     * from AppConfig. When no Context is available, nothing is scheduled and the call simply
     * returns.
     */
    public static void postVosTask(boolean moduleSign) {
        Context context = AppConfig.getContext();
        if (context != null) {
            VosWrapper vosWrapper = VosWrapper.getInstance(context);
            vosWrapper.execute(new VosSettingTask(moduleSign));

        } else {

            {
                decodeString(351, 65, encodedStrings[212]);
                decodeString(293, stringSalt & 0x7b, encodedStrings[73] + 1);
            }

        }
    }

    // Decodes an obfuscated string from the encodedStrings table
    public static String decodeString(int time, int length, int init) {
        // Produces length + 2 bytes. The first is init + 32, and each later one is the previous
        // value minus the next table byte minus 2, reading from index time + 5 upward. For length
        // 0 the result has two chars: init + 32, then (init + 32) - encodedStrings[time + 5] - 2.
        int time_index = time + 4;
        int temp = init + 32;
        // length must be at least -1: an m_size of 0 fails on the first write, and a negative
        // m_size cannot be allocated. Reading past the table end throws
        // ArrayIndexOutOfBoundsException.
        int m_size = length + 2;
        byte[] raw_string = encodedStrings;
        byte[] text_string = new byte[m_size];
        // text_string index; temp next char value
        int index, next;

        for (index = 0, next = 0; ; next++) {
            // The byte cast keeps only the low 8 bits of temp, so running sums that leave the byte
            // range wrap around.
            text_string[next] = (byte) temp;
            if (index == m_size - 1) {
                break;
            }
            // Pre-increment, so the first byte read is at time + 5, not time + 4.
            ++time_index;
            temp = temp - raw_string[time_index] - 2;
            ++index;
        }

        // The hibyte constructor maps each byte b to the char (b & 0xff), and intern makes
        // repeated calls return the same String instance.
        return new String(text_string, 0).intern();
    }

    /**
     * Shared source for every decodeString call in this class. Call-site arguments and stringSalt
     * index into it, so editing or reordering its bytes changes every string built from it.
     */
    public static final byte[] encodedStrings = {104, -72, 81, 37, -72, -11, -8, 5, 8, -7, 1, 0, -10, 38, -43, 1, 2, -11, -8, 30,
            -32, -5, 0, -3, 13, -1, 66, -58, 33, 3, -11, -14, -53, 2, 13, -11, 8, -3, -1, 14, -32, -5, 0, -3, 37, -22,
            -15, 11, -8, 0, -15, -2, 5, 42, -50, -27, -7, -2, 3, -7, 5, 69, -70, -7, -12, 16, -3, -12, 5, -1, -80, -3,
            -7, 82, -75, -7, 76, -78, -5, -2, 2, -12, 3, 78, -78, 1, -12, -3, -35, 0, 7, 4, -19, 30, -32, -5, 0, -3, 37,
            -22, -15, 11, -8, 0, -15, 68, 10, 35, -41, -6, -3, 82, -7, 1, 0, -10, 22, -20, -15, -6, 15, -15, 28, -32,
            -5, 0, -3, 13, -1, 66, -58, 33, 3, -11, -14, -53, 2, 13, -11, 8, -3, -1, 14, -32, -5, 0, -3, 37, -22, -15,
            11, -8, 0, -15, 80, -85, 2, 10, -10, 4, -17, 82, -7, 1, 0, -10, 38, -43, 1, 2, -11, -8, 30, -32, -5, 0, -3,
            13, -1, 13, -48, 18, -19, 12, 9, -9, -8, 15, -10, 40, -44, -5, 10, -10, 27, -25, -17, -5, 6, -5, 5, 73, -36,
            -15, -4, 9, 1, -5, 4, 0, -21, 13, 67, -48, -35, -7, 82, -47, -22, -21, 15, -7, 39, -28, -48, 18, -19, 12,
            66, -74, 5, -20, 81, -70, -3, -17, 13, 0, -19, 13, -1, 66, -86, 10, -12, 11, 2, -21, 70, 10, -68, -12, -5,
            10, -10, 0, -7, 5, 69, -80, 7, -17, -5, 6, -5, 5, -39, 1, 0, -10, 0, -7, 5, 69, -53, -2, 5, 42, -53, 9, 5,
            13, -5, -3, 20, -72, -5, -7, 5, 0, -15, 0, -4, 7, -7, -8, 82, -10, 12, -17, 49, -45, -2, -5, -10, 2, 48,
            -51, 14, -9, -13, 0, 15, -19, -9, 41, -25, -17, -5, 6, -5, 5, 0, -7, 5, 69, -72, 3, -10, -5, 5, -1, 66, -68,
            -5, 0, 0, -22, 0, 12, 67, -81, 7, 68, -69, -14, -1, -8, 13, -21, 2, 82, -80, -9, 7, -2, -14, 0, 61, -74, 9,
            4, -22, 73, -53, -15, 8, -16, 1, 4, 3, 52, -71, 12, 0, -20, 1, 11, 53, -66, 7, -17, 68, -72, 0, -5, 0, -3,
            5, 10, -15, 11, -8, 0, -15, 66, -25, -53, 2, 13, -11, 8, -3, -1, 15, -35, 0, 7, 4, -19, 30, -32, -5, 0, -3,
            37, -22, -15, 11, -8, 0, -15, -36, -15, -4, 9, 1, -5, 4, 0, -21, 13, 67, -47, -22, -21, 15, -7, -7, 1, 0,
            -10, 22, -20, -15, -6, 15, -15, 28, -32, -5, 0, -3, 13, -1, 40, 24, -58, 33, 3, -11, -12, -36, -15, -4, 9,
            1, -5, 4, 0, -21, 13, 67, -75, -12, 81, -71, -10, -5, -6, -7, -7, 1, 0, -10, 22, -20, -15, -6, 15, -15, 28,
            -32, -5, 0, -3, 13, -1, 40, 24, -58, 33, 3, -11, -12, -36, -15, -4, 9, 1, -5, 4, 0, -21, 13, 67, -67, -19,
            -2, 15, -26, 87, -75, -12, 81, -80, -9, 7, -2, 13, -37, -2, 2, -12, 3, 78, -75, -12, 81, -80, -9, 7, -2, 9,
            5, 18, -7, -5, -3, 7, -72, -11, -5, 80, -53, -2, 5, 42, -79, 2, -12, 4, 10, -21, 15, -7, 69, -2, 5, 42, -50,
            -27, -7, -2, 3, -7, 5, 69, -71, -11, 11, -3, -12, 5, -1, -7, 1, 0, -10, 22, -20, -15, -6, 15, -15, 28, -32,
            -5, 0, -3, 13, -1, 66, -58, 33, 3, -11, -14, -53, 2, 13, -11, 8, -3, -1, 14, -32, -5, 0, -3, 37, -22, -15,
            11, -8, 0, -15, 80, -85, -2, 5, 37, -43, 5, -4, -7, 7, 67};
}
