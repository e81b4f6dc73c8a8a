/*
 * Sends HTTPS requests and returns their status code, header fields and body as a Response. Each
 * execute method opens an HttpsURLConnection for the URL from buildUrl and wraps it with Firebase
 * Performance instrumentation. It then installs a hostname verifier, an SSL socket factory that
 * can carry a client certificate from VosWrapper, and optional headers, before sending the
 * request. When a reply is 401 and carries a certain header field, buildAuthHeader derives a new
 * header value from it, and the method calls itself once with that value; retryCount caps this at
 * one retry. The *_urlconnection wrappers start retryCount at 0, fill a 15000 ms default timeout
 * and turn OutOfMemoryError into VGException, while all literal text in the class comes from
 * decodeString over the shared encodedBytes table.
 */
package com.caldefen.android.secure.net;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.caldefen.android.AppConfig;
import com.caldefen.android.ErrorReporter;
import com.caldefen.android.SecureHostnameVerifier;
import com.caldefen.android.ObfuscatedStrings;
import com.caldefen.android.internal.vguard.secure.preference.SecurePreferences;
import com.caldefen.android.internal.vguard.util.Utility;
import com.caldefen.android.vguard.VGException;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManager;

import vkey.android.vos.VosWrapper;

/**
 * Every member is static, so all callers and threads share the two mutable fields below and the
 * contents of encodedBytes; no instance state exists.
 */
public class SecureHttpUrlConnection {

    /**
     * Reassigned from VosWrapper.getInstance(context) on every applySslSocketFactory call and read
     * in that same call for the client certificate and its password; being public, it keeps the
     * last value for any other reader.
     */
    public static VosWrapper vosWrapper;
    /**
     * Not a request timeout, since timeouts come from each timeoutInterval argument. The value
     * feeds argument expressions such as defaultTimeout | 0x180 in decodeString calls, so changing
     * it changes what those calls decode, including the key/value delimiter that buildAuthHeader
     * splits on.
     */
    public static int defaultTimeout = 30;

    /**
     * The one table behind every literal. decodeString takes its first character from its base
     * argument and each later character from a run of bytes here, and many call sites also take
     * their arguments from entries of this table. The array reference is final but its elements
     * are writable, and editing any byte shifts text across the whole class.
     */
    public static final byte[] encodedBytes = {94, 95, -45, -42, -38, 1, 1, -15, -2, 83, -86, 1, 13, -14, 3, 12, -13, 7, 39, 26,
            -13, -1, 3, 47, -48, -2, -5, 10, -7, 0, -6, 50, -83, 12, -15, 2, 0, 0, -6, 13, 68, -78, -7, 11, 44, 25, -21,
            -24, 87, -66, -20, -1, 14, -9, -4, -5, 0, 82, -83, 12, 3, -3, -6, 2, 0, 66, 11, -11, 12, 3, -20, 70, -61,
            -6, -7, 14, -8, 60, -54, -12, -9, 8, 1, -4, 13, -4, 54, -55, -4, -14, 82, -72, -20, 16, -8, 67, -56, -13, 1,
            -4, -3, 12, -15, -1, 70, -57, -2, -2, -7, 10, -20, 14, 12, -13, -5, 15, -15, -2, 50, -53, 0, 11, -8, -4, 8,
            -18, 24, -20, 10, -7, 0, 37, -30, 3, -4, -2, -14, 55, 25, -35, -1, -3, -12, -5, 70, -25, -42, 10, -13, 10,
            -6, -6, 6, 1, -16, 51, -86, 2, 5, 49, 25, 1, -2, 11, -11, 12, 3, -20, 70, -61, -6, -7, 14, -8, 60, -54, -12,
            -9, 8, 1, -4, 13, -4, 54, -55, -4, -14, 1, 16, -3, -3, 5, -23, 2, 5, 8, -13, 0, -1, 8, 1, -18, 10, -7, 0, 9,
            -1, -1, -1, -1, -1, -1, -2, -10, -11, 11, -86, 2, 8, 43, 26, 0, -5, -2, 47, -30, -20, 18, 13, -39, 10, 10,
            31, -38, 2, 1, -9, 74, -72, 1, -16, 83, -85, 10, -5, 7, -14, 55, 2, -20, 18, 51, -64, 6, -10, 6, -14, 11,
            45, 25, -13, -1, 3, 47, -53, 1, 16, -3, -3, 36, -83, 12, -15, 2, 0, 0, -6, 13, 68, -78, -7, 11, 44, 25, -2,
            -5, 10, -7, 0, -6, 26, -68, -6, 6, -18, -2, 13, -16, 54, -25, 0, 13, 24, -12, -13, -1, 3, 47, -49, 0, -5,
            -2, 51, -83, 12, -15, 2, 0, 0, -6, 13, 68, -78, -7, 11, 44, 25, -21, -11, 12, 3, -20, 42, -38, -7, 14, -8,
            -1, 2, 1, 1, -10, 10, -3, 1, 16, -3, -3, 36, -86, 2, 5, 49, 25, -2, -5, 10, -7, 0, -6, 19, -23, 2, 5, 8,
            -13, 0, -1, 8, 1, -18, 10, -7, 0, 1, -16, -13, -1, 3, 47, -49, -6, 0, 51, -83, 12, -15, 2, 0, 0, -6, 13, 68,
            -78, -7, 11, 44, 25, 2, 3, -4, 35, -86, 2, 5, 49, 25, -2, -5, 10, -7, 0, -6, 50, -86, 2, 5, 49, 25, -13, -1,
            3, 47, -40, 1, -16, 51, -83, 12, -15, 2, 0, 0, -6, 13, 68, -78, -7, 11, 44, 25, -7, 10, 10, -6, -11, 2, 0,
            4, -11, 13, 68, -49, -32, -5, -2, 83, -87, 72, -67, -5, 56, 25, -84, 13, -14, -5, 16, -14, 81, -71, 4, -9,
            -4, 6, 0, 67, -81, 0, -5, -2, 47, -30, -20, 18, 13, -39, 10, 10, 31, -38, 2, 1, -9, 74, -84, 13, -16, 83,
            -85, 11, 2, 68, -85, 10, -5, 7, -14, 55, -11, 11, -82, 1, -2, 50, 26, -19, 1, -19, 2, 12, 28, -45, -1, 3,
            26, -30, 5, 40, -45, 0, -1, 8, 1, -18, 10, -7, 0, -20, 16, -8, 67, -56, -13, 1, -4, -3, 12, -15, -1, 70,
            -57, -2, -2, -7, 10, -20, 14, -53, 0, 11, -8, -4, 8, -18, 24, -20, 10, -7, 0, -2, -8, 6, -16, 14, -13, -1,
            3, 47, -40, 1, -16, 51, -83, 12, -15, 2, 0, 0, -6, 13, 68, -68, -13, 10, -2, 42, 25, -13, 1, 62, -73, 72,
            -63, 5, -21, 74, -73, 72, -59, -15, 19, -18, 13, 53, -55, 2, -20, 18, 1, -21, -7, 10, 10, 3, -5, -6, 2, 1,
            -9, 11, -21, -3, 17, -1, -3, -15, -1, 19, -18, -3, 12, -2, 6, -22, 18, -7, 2, -20, 18, 38, 25, 12, -15, 2,
            0, 0, -6, 13, 42, 25, -2, -8, 6, -16, 14, 36, -86, 2, 5, 49, 25, -1, -1, 41, -21, -53, 0, 11, 2, -10, -7,
            10, 5, 1, -20, 14, -13, -1, 3, 47, -49, 0, -5, -2, 51, -83, 12, -15, 2, 0, 0, -6, 13, 68, -68, -13, 10, -2,
            42, 25, -11, 11, -83, 12, 3, -12, -2, 47, 26, -34, 78, -79, 8, -16, -4, 7, -4, 6, 74, -66, -22, 20, -9, -4,
            10, -2, -11, 6, 67, 11, -11, 12, 3, -20, 70, -61, -6, -7, 14, -8, 60, -69, 15, 1, -14, 64, -60, 2, 3, -18,
            -3, 17, -4, 3, -20, 11, 8, 14, 8, -19, -9, 14, 0, -5, -2, 13, -16, 43, -40, -5, -2, 37, -20, -13, 7, 14,
            -16, -14, 8, 2, -4, 3, -14, 55, 25, -68, -13, 0, -1, 8, 1, -18, 10, -7, 0, 77, -74, -11, 82, -79, -8, 8, -1,
            -13, -1, 3, 47, -48, -2, -5, 10, -7, 0, -6, 50, -83, 12, -15, 2, 0, 0, -6, 13, 68, -68, -13, 10, -2, 42, 25,
            0, -5, -2, 11, -11, 12, 3, -20, 70, -61, -6, -7, 14, -8, 60, -69, 13, -10, 9, 54, -72, 11, -11, 12, 3, -20,
            0, 69, -61, -6, 7, -10, -13, -1, 3, 47, -49, -6, 0, 51, -83, 12, -15, 2, 0, 0, -6, 13, 68, -68, -13, 10, -2,
            42, 25, 6, 47, -10, 25, 2, 3, -4, 4, -23, 2, 5, 8, -13, 0, -1, 8, 1, -18, 10, -7, 0, -8, -5, -2, 5, 12, -13,
            7, 42, 25, 0, 13, 24, -12, -2, 0, 10, -3, -12, 5, -6, 6, 70, -69, -6, 1, 1, -15, -2, 83, -66, -21, 0, 11,
            -6, 0, 20, -23, 2, 5, 8, -13, 0, -1, 8, 1, -18, 10, -7, 0, -53, 0, 11, 2, -10, -7, 10, 5, 1, -20, 14, 28,
            -30, 3, -4, -2, -14, 55, 25, -8, 8, -1, -26, -6, -3, 4, -1, 0, -4, -3, 14, 0, 67, -66, -12, 4, -9, -4, 8,
            -12, 11, -6, 76, -74, -6, 77, -41, -13, -1, 3, 47, -37, -38, 1, 1, -15, -2, 83, -66, -21, 0, 11, 2, -10, -7,
            10, 5, 1, -20, 10, -7, 0, 51, 25, -13, -1, 3, 47, -53, 1, 16, -3, -3, 36, -83, 12, -15, 2, 0, 0, -6, 13, 68,
            -68, -13, 10, -2, 42, 25, 1, -16, 20, -23, 2, 5, 8, -13, 0, -1, 8, 1, -18, 10, -7, 0, 2, 3, -4, 13, -16, 32,
            -1, 6, -8, -29, 11, -9, 5, -16, 45, -28, -3, -18, 4, -4, -8, 62, 25, -68, -13, 0, -1, 8, 1, -18, 10, -7, 0,
            77, -74, -11, 82, -79, -8, 8, -1, -32, -19, 9, 5, -10, 9, -13, -5, 57, 25, 4, 7, -17, 33, -2, -2, -8, 6,
            -16, 14, 5, -23, 2, 5, 8, -13, 0, -1, 8, 1, -18, 10, -7, 0, -11, 11, -83, 12, -15, 2, 0, 0, -6, 13, 39, 26,
            0, -5, -2, 20, -23, 2, 5, 8, -13, 0, -1, 8, 1, -18, 10, -7, 0, 6, 46, -9, 25, -13, -1, 3, 47, -41, 2, 3, -4,
            35, -83, 12, -15, 2, 0, 0, -6, 13, 68, -68, -13, 10, -2, 42, 25, -45, 0, -7, 14, -10, -7, 70, -40, -38, 8,
            10, 1, 16, -3, -3, -11, 11, -79, -2, 0, 10, -3, 39, 26, -38, 1, 1, -15, -2, -11, 11, -79, 10, 37, 12, -1,
            -1, -1, -1, -1, -1, -2, 4, 11, -68, -12, -2, 0, 10, -3, 39, 26, -66, -20, 83, -70, -10, 9, -13, -5, 57, -13,
            0, -7, 14, -10, -7, 83, -85, -6, 8, 10, 42, 25, -13, -1, 3, 47, -37, -2, -8, 6, -16, 14, 36, -83, 12, -15,
            2, 0, 0, -6, 13, 68, -68, -13, 10, -2, 42, 25, -6, 0, -13, -1, 3, 47, -37, -2, -8, 6, -16, 14, 36, -83, 12,
            -15, 2, 0, 0, -6, 13, 68, -78, -7, 11, 44, 25, -13, -1, 3, 47, -41, 2, 3, -4, 35, -83, 12, -15, 2, 0, 0, -6,
            13, 68, -78, -7, 11, 44, 25, 12, 3, -12, -2, -21, 0, 11, 2, -10, -7, 10, 5, 1, -20, 14, 28, -30, 3, -4, -2,
            -14, 43, -36, 3, -8, 7, 41, 1, -1, -9, 7, -32, -19, 9, 5, 66};

    /**
     * Sends param as the request body and returns the parsed reply. statusUrl is appended to url,
     * key goes into a request header with a decoded suffix, and scheme, when not null, is set as
     * another header. On the first call scheme is whatever the caller passed; on the retry it is
     * the value buildAuthHeader produced. Outside callers must start retryCount at 0.
     */
    public static Response executePost(String url, String statusUrl, String key, String param, Context context, String scheme, int retryCount, int timeoutInterval) throws VGException {
        decodeString(encodedBytes[650], 764, -encodedBytes[72]);
        new StringBuilder().append(decodeString(encodedBytes[633], encodedBytes[633] | 0x4e4, encodedBytes[137])).append(key);
        decodeString(encodedBytes[650], 764, -encodedBytes[72]);
        new StringBuilder().append(decodeString(encodedBytes[93], 642, -encodedBytes[603])).append(param);
        decodeString(encodedBytes[650], 764, -encodedBytes[72]);
        new StringBuilder().append(decodeString(encodedBytes[15], 912, -encodedBytes[609])).append(url);
        decodeString(encodedBytes[650], 764, -encodedBytes[72]);
        new StringBuilder().append(decodeString(encodedBytes[115], 1121, encodedBytes[600])).append(statusUrl);

        // Caps the challenge retry. The wrappers pass 0 and the 401 branch calls again with 1; a
        // second 401 with the field would recurse with 2 and fail here. So at most two requests go
        // out per call, and that last failure is wrapped again by the caller's catch.
        if (retryCount >= 2) {
            throw new VGException(decodeString(encodedBytes[18], encodedBytes[674], -encodedBytes[24]));
        }
        // Checked before any connection opens, so an offline device fails at once with VGException
        // instead of waiting out timeoutInterval.
        if (!Utility.isNetworkAvailable(context)) {
            throw new VGException(decodeString(encodedBytes[650], 715, -encodedBytes[24]));
        }
        // Filled only on the non-401 path below. After a 401 without the challenge field, it is
        // returned with its default contents.
        Response o = new Response();
        OutputStream outputStream = null;
        InputStream inputStream = null;
        HttpsURLConnection connection = null;

        try {
            // buildUrl returns null when url is null. openConnection on it then throws
            // NullPointerException, which the catch below turns into VGException.
            URL u = buildUrl(url, statusUrl);
            // The instrumented connection is cast to HttpsURLConnection, so a URL whose connection
            // is not HTTPS fails with ClassCastException and ends in VGException.
            connection = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(u.openConnection());

            // The verifier, socket factory and headers must all be set before getOutputStream
            // connects. After that point setRequestProperty throws IllegalStateException and the
            // SSL settings no longer apply.
            applyHostnameVerifier(connection);
            // Receives the base url, not u, so the trust manager is built for url's host. That is
            // also u's host as long as statusUrl only adds path or query text.
            applySslSocketFactory(context, connection, url);
            applyLegacyAuthHeader(connection);

            // Uses the same header name as applyLegacyAuthHeader, and setRequestProperty replaces
            // an earlier value. So a non-null scheme overrides the legacy value on the API levels
            // where that header is set.
            if (scheme != null) {
                connection.setRequestProperty(decodeString(encodedBytes[155], 553, encodedBytes[461]), scheme);
            }

            // Both limits are in milliseconds. A value of 0 means no limit, and a negative value
            // makes the setter throw IllegalArgumentException, which ends in VGException.
            connection.setReadTimeout(timeoutInterval);
            connection.setConnectTimeout(timeoutInterval);
            // The method string is decoded, and the retry below passes buildAuthHeader the same
            // decode arguments, so the hashed method matches the one sent.
            connection.setRequestMethod(decodeString(encodedBytes[269], 836, encodedBytes[65] - 1));
            connection.setDoInput(true);
            // doOutput must be true before getOutputStream is called; otherwise HttpURLConnection
            // throws ProtocolException there.
            connection.setDoOutput(true);

            // key is sent with a fixed decoded suffix; executePut and executePutBytes send key
            // alone under the same header name.
            connection.setRequestProperty(decodeString(encodedBytes[159], 1208, encodedBytes[1130]), key + decodeString(encodedBytes[1130], 285, encodedBytes[86]));
            // One particular statusUrl value adds an extra header here and makes the reply be read
            // through GZIPInputStream below. Both checks decode the same argument list, so they
            // must be changed together.
            if (statusUrl != null && statusUrl.equals(decodeString(encodedBytes[29], encodedBytes[29] | 0x9e, encodedBytes[44]))) {
                decodeString(encodedBytes[1086], 322, encodedBytes[155]);
                decodeString(encodedBytes[29], -encodedBytes[72], -encodedBytes[644]);
                connection.setRequestProperty(decodeString(encodedBytes[155], 134, encodedBytes[86]), decodeString(encodedBytes[12], 533, -encodedBytes[24]));
            }

            // getOutputStream connects implicitly and commits the request headers, so no header
            // can be added after this line.
            outputStream = connection.getOutputStream();

            // The charset name is decoded; an unknown name throws UnsupportedEncodingException and
            // ends in VGException. A null param makes write throw NullPointerException.
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, decodeString(encodedBytes[232], 921, encodedBytes[756])));
            writer.write(param);
            // flush moves the buffered text into the connection stream before the reply is
            // requested; outputStream itself is closed in the finally block.
            writer.flush();
            // Has no effect here because getOutputStream already connected; getResponseCode is
            // what completes the exchange.
            connection.connect();

            // Blocks until the status line arrives or the read timeout expires; HttpURLConnection
            // returns -1 when the reply is not valid HTTP.
            int responseCode = connection.getResponseCode();
            decodeString(encodedBytes[1135], encodedBytes[1135] | 0x1de, encodedBytes[1186]);
            new StringBuilder().append(decodeString(encodedBytes[44], 682, encodedBytes[44])).append(responseCode);
            decodeString(encodedBytes[1135], encodedBytes[1135] | 0x1de, encodedBytes[1186]);
            new StringBuilder().append(decodeString(encodedBytes[44], 299, encodedBytes[258])).append(connection.getResponseMessage());
            // Reads the challenge field, which is null when the server did not send it. Every
            // execute method looks it up with the same decode arguments.
            String authorization = connection.getHeaderField(decodeString(-encodedBytes[1090], 667, encodedBytes[614]));
            decodeString(encodedBytes[1135], encodedBytes[1135] | 0x1de, encodedBytes[1186]);
            new StringBuilder().append(decodeString(encodedBytes[360], 1362, encodedBytes[258])).append(authorization);

            // Only a 401 that carries the field triggers a retry. The recursive call opens a fresh
            // connection while this one is still open. This connection is disconnected by the
            // finally block once the recursion returns or throws.
            if (authorization != null && responseCode == 401) {
                return executePost(url, statusUrl, key, param, context, buildAuthHeader(u, decodeString(encodedBytes[269], 836, encodedBytes[65] - 1), authorization), retryCount + 1, timeoutInterval);
            }

            // For two particular statusUrl values, any status other than 200 records when such a
            // failure was first seen. A 401 with the challenge field never gets here because it
            // already returned above.
            if (responseCode != 200 && statusUrl != null
                    && (statusUrl.equals(decodeString(encodedBytes[29], encodedBytes[29] | 0x2df, encodedBytes[332]))
                    || statusUrl.equals(decodeString(encodedBytes[29], encodedBytes[29] | 0x347, encodedBytes[18])))) {
                // The key name is decoded with the same arguments for get and put, so the stored
                // value is read back under the name it was written with.
                SecurePreferences preferences = SecurePreferences.getInstance(context);
                String storedTimestamp = preferences.get(decodeString(encodedBytes[633], encodedBytes[633] | 0x240, encodedBytes[360]));
                AppConfig.databaseHandler.addLog(AppConfig.logTag, decodeString(encodedBytes[448], 216, encodedBytes[674]) + storedTimestamp, true);
                // A null stored value maps to -1, so "nothing stored" and a stored -1 share one
                // test; later failures leave an existing time unchanged. A stored value that is
                // not a number makes parseLong throw NumberFormatException, and the request ends
                // in VGException.
                if ((storedTimestamp == null ? -1L : Long.parseLong(storedTimestamp)) == -1L) {
                    long timestamp = System.currentTimeMillis();
                    AppConfig.databaseHandler.addLog(AppConfig.logTag, decodeString(encodedBytes[5], 436, encodedBytes[29]) + timestamp + decodeString(-encodedBytes[463], 1260, -encodedBytes[609]) + statusUrl, true);
                    // Stored as decimal text of System.currentTimeMillis, so parseLong can read it
                    // back on the next failure.
                    preferences.put(decodeString(encodedBytes[633], encodedBytes[633] | 0x240, encodedBytes[360]), String.valueOf(timestamp));
                }
            }

            // A 401 without the challenge field skips this block, so the returned Response has no
            // body, headers or status code set.
            if (responseCode != 401) {
                try {
                    // HttpURLConnection.getInputStream throws for status codes of 400 and above,
                    // so such replies surface as VGException rather than as a Response carrying
                    // that code.
                    inputStream = connection.getInputStream();
                    if (statusUrl != null && statusUrl.equals(decodeString(encodedBytes[29], encodedBytes[29] | 0x9e, encodedBytes[44]))) {
                        // The GZIPInputStream constructor reads the gzip header at once. A reply
                        // that is not gzip data throws IOException here and is caught just below.
                        inputStream = new GZIPInputStream(inputStream);
                    }
                } catch (IOException e) {
                    // The trace is printed and the exception is rethrown as VGException, which the
                    // outer catch wraps once more.
                    e.printStackTrace();
                    throw new VGException(e);
                }
                if (inputStream != null) {
                    // readStream reads to end of stream but does not close it; the finally block
                    // does that.
                    o.response = readStream(inputStream);
                }
                // Header fields are taken after the body has been read; HttpURLConnection returns
                // them as an unmodifiable map.
                o.headers = connection.getHeaderFields();
                o.responseCode = responseCode;
            }
        } catch (Exception e) {
            // Exceptions from the try block are wrapped here, including network IOExceptions,
            // parse failures and exceptions from the recursive retry.
            throw new VGException(e);
        } finally {
            // Streams are closed before disconnect. A failing close throws a new VGException from
            // finally, and that exception replaces any exception or return value already in
            // flight.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    throw new VGException(e);
                }
            }
            // Closing a GZIPInputStream also closes the connection stream it wraps.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    throw new VGException(e);
                }
            }
            // Runs on every path, including the return from a retry and after an exception.
            if (connection != null) {
                connection.disconnect();
            }
        }
        // On success o holds the body bytes, the header map and the status code; after a 401
        // without the field it holds none of them.
        return o;
    }

    /**
     * Follows executePost's flow with several differences. The body goes through an
     * OutputStreamWriter with the platform default charset, and key is sent without a suffix.
     * There is no gzip or timestamp handling, and the input stream is not closed here, only the
     * connection is disconnected.
     */
    public static Response executePut(String url, String statusUrl, String key, String param, Context context, String scheme, int retryCount, int timeoutInterval) throws VGException {
        decodeString(encodedBytes[269], 1308, encodedBytes[65]);
        new StringBuilder().append(decodeString(encodedBytes[633], encodedBytes[633] | 0x4e4, encodedBytes[137])).append(key);
        decodeString(encodedBytes[269], 1308, encodedBytes[65]);
        new StringBuilder().append(decodeString(encodedBytes[93], 642, -encodedBytes[603])).append(param != null ? param : decodeString(encodedBytes[152], 980, encodedBytes[65] - 1));
        // Same retry cap as executePost: at most one challenge retry per outside call.
        if (retryCount >= 2) {
            throw new VGException(decodeString(encodedBytes[18], encodedBytes[674], -encodedBytes[24]));
        }
        if (!Utility.isNetworkAvailable(context)) {
            throw new VGException(decodeString(encodedBytes[650], 715, -encodedBytes[24]));
        }
        Response o = new Response();
        HttpsURLConnection connection = null;

        try {
            URL u = buildUrl(url, statusUrl);
            connection = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(u.openConnection());

            applyHostnameVerifier(connection);
            applySslSocketFactory(context, connection, url);
            applyLegacyAuthHeader(connection);
            if (scheme != null) {
                connection.setRequestProperty(decodeString(encodedBytes[155], 553, encodedBytes[461]), scheme);
            }

            connection.setReadTimeout(timeoutInterval);
            connection.setConnectTimeout(timeoutInterval);
            // The method is decoded with the same arguments that the retry below passes to
            // buildAuthHeader.
            connection.setRequestMethod(decodeString(encodedBytes[269], 1308, encodedBytes[65]));
            connection.setDoInput(true);
            connection.setDoOutput(true);

            connection.setRequestProperty(decodeString(encodedBytes[159], 1208, encodedBytes[1130]), key);
            // getOutputStream connects and commits the headers, so the key header must be set
            // before this line. close ends the body before getResponseCode reads the reply, and a
            // null param makes write throw NullPointerException, wrapped as VGException.
            OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream());
            out.write(param);
            out.flush();
            out.close();
            connection.connect();

            int responseCode = connection.getResponseCode();
            decodeString(encodedBytes[1135], encodedBytes[1135] | 0x1de, encodedBytes[1186]);
            new StringBuilder().append(decodeString(encodedBytes[44], 868, encodedBytes[258])).append(responseCode);
            decodeString(encodedBytes[1135], encodedBytes[1135] | 0x1de, encodedBytes[1186]);
            new StringBuilder().append(decodeString(encodedBytes[44], 371, encodedBytes[1186])).append(connection.getResponseMessage());
            String authorization = connection.getHeaderField(decodeString(-encodedBytes[1090], 667, encodedBytes[614]));
            decodeString(encodedBytes[1135], encodedBytes[1135] | 0x1de, encodedBytes[1186]);
            new StringBuilder().append(decodeString(encodedBytes[360], 1362, encodedBytes[258])).append(authorization);
            // Retries with the header value buildAuthHeader derives; the recursive call keeps
            // every other argument unchanged.
            if (authorization != null && responseCode == 401) {
                return executePut(url, statusUrl, key, param, context, buildAuthHeader(u, decodeString(encodedBytes[269], 1308, encodedBytes[65]), authorization), retryCount + 1, timeoutInterval);
            }
            if (responseCode != 401) {
                InputStream inputStream;
                try {
                    // For status codes of 400 and above this throws, so the caller gets
                    // VGException rather than the code.
                    inputStream = connection.getInputStream();
                } catch (IOException e) {
                    decodeString(encodedBytes[1135], encodedBytes[1135] | 0x1de, encodedBytes[1186]);
                    decodeString(encodedBytes[1135], encodedBytes[1135] | 0x1de, encodedBytes[1186]);
                    throw new VGException(e);
                }
                if (inputStream != null) {
                    o.response = readStream(inputStream);
                }
                // Headers and code are stored only after the body has been read successfully.
                o.headers = connection.getHeaderFields();
                o.responseCode = responseCode;
            }
        } catch (Exception e) {
            throw new VGException(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return o;
    }

    /**
     * Same setup as executePost without a body: doOutput stays false and no key header is sent.
     * The wrapper passes its cid argument as scheme, set as a header when not null.
     */
    public static Response executeGet(String url, String statusUrl, Context context, String scheme, int retryCount, int timeoutInterval) throws VGException {
        if (retryCount >= 2) {
            throw new VGException(decodeString(encodedBytes[18], encodedBytes[674], -encodedBytes[24]));
        }
        if (!Utility.isNetworkAvailable(context)) {
            throw new VGException(decodeString(encodedBytes[650], 715, -encodedBytes[24]));
        }
        Response o = new Response();
        HttpsURLConnection connection = null;
        // Declared outside the try so the finally block can close it.
        InputStream inputStream = null;

        try {
            URL u = buildUrl(url, statusUrl);
            connection = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(u.openConnection());

            applyHostnameVerifier(connection);
            applySslSocketFactory(context, connection, url);
            applyLegacyAuthHeader(connection);
            if (scheme != null) {
                connection.setRequestProperty(decodeString(encodedBytes[155], 553, encodedBytes[461]), scheme);
            }

            decodeString(encodedBytes[1135], encodedBytes[1135] | 0x1de, encodedBytes[1186]);
            new StringBuilder().append(decodeString(encodedBytes[258], 148, encodedBytes[77])).append(connection.getURL());
            connection.setReadTimeout(timeoutInterval);
            connection.setConnectTimeout(timeoutInterval);
            // The decode arguments match those passed to buildAuthHeader in the retry below, so
            // the hashed method equals the one sent.
            connection.setRequestMethod(decodeString(encodedBytes[258], 369, encodedBytes[65]));
            connection.setDoInput(true);
            // Sends the request now; getResponseCode would also connect on its own if this were
            // absent.
            connection.connect();

            int responseCode = connection.getResponseCode();
            decodeString(encodedBytes[1135], encodedBytes[1135] | 0x1de, encodedBytes[1186]);
            new StringBuilder().append(decodeString(encodedBytes[44], 570, encodedBytes[258])).append(responseCode);
            decodeString(encodedBytes[1135], encodedBytes[1135] | 0x1de, encodedBytes[1186]);
            new StringBuilder().append(decodeString(encodedBytes[44], defaultTimeout | 0x180, encodedBytes[1186])).append(connection.getResponseMessage());
            String authorization = connection.getHeaderField(decodeString(-encodedBytes[1090], 667, encodedBytes[614]));
            decodeString(encodedBytes[1135], encodedBytes[1135] | 0x1de, encodedBytes[1186]);
            new StringBuilder().append(decodeString(encodedBytes[360], 1362, encodedBytes[258])).append(authorization);
            if (authorization != null && responseCode == 401) {
                decodeString(encodedBytes[1135], encodedBytes[1135] | 0x1de, encodedBytes[1186]);
                decodeString(encodedBytes[93], 929, encodedBytes[614] - 1);
                // Passes the same method string as setRequestMethod so the derived header matches
                // this request.
                return executeGet(url, statusUrl, context, buildAuthHeader(u, decodeString(encodedBytes[258], 369, encodedBytes[65]), authorization), retryCount + 1, timeoutInterval);
            }
            if (responseCode != 401) {
                try {
                    // Throws for status codes of 400 and above, turning those replies into
                    // VGException.
                    inputStream = connection.getInputStream();
                } catch (IOException e) {
                    e.printStackTrace();
                    throw new VGException(e);
                }
                if (inputStream != null) {
                    o.response = readStream(inputStream);
                }
                // Set after the body is read, so a failed body read leaves them unset, and the
                // exception discards o anyway.
                o.headers = connection.getHeaderFields();
                o.responseCode = responseCode;
            }
        } catch (Exception e) {
            throw new VGException(e);
        } finally {
            // Closed before disconnect; a failing close replaces any result with a new
            // VGException.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    throw new VGException(e);
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return o;
    }

    /**
     * Fetches only the status and headers. getInputStream is never called, so o.response stays at
     * its default, and an error status is returned in the Response instead of throwing.
     */
    public static Response executeHead(String url, String statusUrl, Context context, String scheme, int retryCount, int timeoutInterval) throws VGException {
        if (retryCount >= 2) {
            throw new VGException(decodeString(encodedBytes[18], encodedBytes[674], -encodedBytes[24]));
        }
        if (!Utility.isNetworkAvailable(context)) {
            throw new VGException(decodeString(encodedBytes[650], 715, -encodedBytes[24]));
        }
        Response o = new Response();
        HttpsURLConnection connection = null;

        try {
            URL u = buildUrl(url, statusUrl);
            connection = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(u.openConnection());

            applyHostnameVerifier(connection);
            applySslSocketFactory(context, connection, url);
            applyLegacyAuthHeader(connection);
            if (scheme != null) {
                connection.setRequestProperty(decodeString(encodedBytes[155], 553, encodedBytes[461]), scheme);
            }

            decodeString(encodedBytes[1135], encodedBytes[1135] | 0x1de, encodedBytes[1186]);
            new StringBuilder().append(decodeString(encodedBytes[44], 393, -encodedBytes[609])).append(connection.getURL());
            connection.setReadTimeout(timeoutInterval);
            connection.setConnectTimeout(timeoutInterval);
            // Decoded with the same arguments as the buildAuthHeader call in the retry below.
            connection.setRequestMethod(decodeString(encodedBytes[44], 1076, encodedBytes[65] - 1));
            connection.setDoInput(true);
            connection.connect();

            int responseCode = connection.getResponseCode();
            decodeString(encodedBytes[1135], encodedBytes[1135] | 0x1de, encodedBytes[1186]);
            new StringBuilder().append(decodeString(encodedBytes[44], 1184, encodedBytes[44])).append(responseCode);
            decodeString(encodedBytes[1135], encodedBytes[1135] | 0x1de, encodedBytes[1186]);
            new StringBuilder().append(decodeString(encodedBytes[44], 1335, encodedBytes[258])).append(connection.getResponseMessage());
            String authorization = connection.getHeaderField(decodeString(-encodedBytes[1090], 667, encodedBytes[614]));
            decodeString(encodedBytes[1135], encodedBytes[1135] | 0x1de, encodedBytes[1186]);
            new StringBuilder().append(decodeString(encodedBytes[360], 1362, encodedBytes[258])).append(authorization);
            if (authorization != null && responseCode == 401) {
                decodeString(encodedBytes[1135], encodedBytes[1135] | 0x1de, encodedBytes[1186]);
                decodeString(encodedBytes[93], 929, encodedBytes[614] - 1);
                // 1 + retryCount has the same effect as the other methods' retryCount + 1.
                return executeHead(url, statusUrl, context, buildAuthHeader(u, decodeString(encodedBytes[44], 1076, encodedBytes[65] - 1), authorization), 1 + retryCount, timeoutInterval);
            }
            if (responseCode != 401) {
                // Because no body is read, a 404 comes back as a Response with code 404, unlike
                // GET, where it ends in VGException.
                o.headers = connection.getHeaderFields();
                o.responseCode = responseCode;
            }
        } catch (Exception e) {
            throw new VGException(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return o;
    }

    /**
     * Differs from the others in order: headers and code are stored before the body is read. If
     * getInputStream then throws, the outer catch still discards o and throws VGException.
     */
    public static Response executeOptions(String url, String statusUrl, Context context, String scheme, int retryCount, int timeoutInterval) throws VGException {
        if (retryCount >= 2) {
            throw new VGException(decodeString(encodedBytes[18], encodedBytes[674], -encodedBytes[24]));
        }
        if (!Utility.isNetworkAvailable(context)) {
            throw new VGException(decodeString(encodedBytes[650], 715, -encodedBytes[24]));
        }
        Response o = new Response();
        HttpsURLConnection connection = null;

        try {
            URL u = buildUrl(url, statusUrl);
            connection = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(u.openConnection());

            applyHostnameVerifier(connection);
            applySslSocketFactory(context, connection, url);
            applyLegacyAuthHeader(connection);
            if (scheme != null) {
                connection.setRequestProperty(decodeString(encodedBytes[155], 553, encodedBytes[461]), scheme);
            }

            decodeString(encodedBytes[1135], encodedBytes[1135] | 0x1de, encodedBytes[1186]);
            new StringBuilder().append(decodeString(encodedBytes[131], 402, encodedBytes[461])).append(connection.getURL());
            connection.setReadTimeout(timeoutInterval);
            connection.setConnectTimeout(timeoutInterval);
            // Decoded with the same arguments as the retry's buildAuthHeader call below.
            connection.setRequestMethod(decodeString(encodedBytes[131], 279, encodedBytes[600]));
            connection.setDoInput(true);
            connection.connect();

            int responseCode = connection.getResponseCode();
            decodeString(encodedBytes[1135], encodedBytes[1135] | 0x1de, encodedBytes[1186]);
            new StringBuilder().append(decodeString(encodedBytes[44], 809, encodedBytes[674])).append(responseCode);
            decodeString(encodedBytes[1135], encodedBytes[1135] | 0x1de, encodedBytes[1186]);
            new StringBuilder().append(decodeString(encodedBytes[44], encodedBytes[115], encodedBytes[332])).append(connection.getResponseMessage());

            String authorization = connection.getHeaderField(decodeString(-encodedBytes[1090], 667, encodedBytes[614]));
            decodeString(encodedBytes[1135], encodedBytes[1135] | 0x1de, encodedBytes[1186]);
            new StringBuilder().append(decodeString(encodedBytes[360], 1362, encodedBytes[258])).append(authorization);
            if (authorization != null && responseCode == 401) {
                decodeString(encodedBytes[1135], encodedBytes[1135] | 0x1de, encodedBytes[1186]);
                decodeString(encodedBytes[93], 929, encodedBytes[614] - 1);
                return executeOptions(url, statusUrl, context, buildAuthHeader(u, decodeString(encodedBytes[131], 279, encodedBytes[600]), authorization), retryCount + 1, timeoutInterval);
            }
            if (responseCode != 401) {
                o.headers = connection.getHeaderFields();
                o.responseCode = responseCode;
                InputStream inputStream;
                try {
                    // Throws for status codes of 400 and above; the headers stored above are then
                    // lost with o.
                    inputStream = connection.getInputStream();
                } catch (IOException e) {
                    decodeString(encodedBytes[1135], encodedBytes[1135] | 0x1de, encodedBytes[1186]);
                    decodeString(encodedBytes[1135], encodedBytes[1135] | 0x1de, encodedBytes[1186]);
                    throw new VGException(e);
                }
                if (inputStream != null) {
                    o.response = readStream(inputStream);
                }
            }
        } catch (Exception e) {
            throw new VGException(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return o;
    }

    /**
     * Same flow as executeGet, including closing the input stream in finally before disconnect.
     */
    public static Response executeDelete(String url, String statusUrl, Context context, String scheme, int retryCount, int timeoutInterval) throws VGException {
        if (retryCount >= 2) {
            throw new VGException(decodeString(encodedBytes[18], encodedBytes[674], -encodedBytes[24]));
        }
        if (!Utility.isNetworkAvailable(context)) {
            throw new VGException(decodeString(encodedBytes[650], 715, -encodedBytes[24]));
        }
        Response o = new Response();
        HttpsURLConnection connection = null;
        InputStream inputStream = null;

        try {
            URL u = buildUrl(url, statusUrl);
            connection = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(u.openConnection());

            applyHostnameVerifier(connection);
            applySslSocketFactory(context, connection, url);
            applyLegacyAuthHeader(connection);
            if (scheme != null) {
                connection.setRequestProperty(decodeString(encodedBytes[155], 553, encodedBytes[461]), scheme);
            }

            decodeString(encodedBytes[1135], encodedBytes[1135] | 0x1de, encodedBytes[1186]);
            new StringBuilder().append(decodeString(-encodedBytes[24], 656, encodedBytes[1130])).append(connection.getURL());
            connection.setReadTimeout(timeoutInterval);
            connection.setConnectTimeout(timeoutInterval);
            // The decode arguments match those passed to buildAuthHeader in the retry below.
            connection.setRequestMethod(decodeString(-encodedBytes[24], -encodedBytes[24] | 0x205, -encodedBytes[603]));
            connection.setDoInput(true);
            connection.connect();

            int responseCode = connection.getResponseCode();
            decodeString(encodedBytes[1135], encodedBytes[1135] | 0x1de, encodedBytes[1186]);
            new StringBuilder().append(decodeString(encodedBytes[44], 1282, encodedBytes[332])).append(responseCode);
            decodeString(encodedBytes[1135], encodedBytes[1135] | 0x1de, encodedBytes[1186]);
            new StringBuilder().append(decodeString(encodedBytes[44], defaultTimeout | 0x500, encodedBytes[219])).append(connection.getResponseMessage());

            String authorization = connection.getHeaderField(decodeString(-encodedBytes[1090], 667, encodedBytes[614]));
            decodeString(encodedBytes[1135], encodedBytes[1135] | 0x1de, encodedBytes[1186]);
            new StringBuilder().append(decodeString(encodedBytes[360], 1362, encodedBytes[258])).append(authorization);
            if (authorization != null && responseCode == 401) {
                return executeDelete(url, statusUrl, context, buildAuthHeader(u, decodeString(-encodedBytes[24], -encodedBytes[24] | 0x205, -encodedBytes[603]), authorization), retryCount + 1, timeoutInterval);
            }
            if (responseCode != 401) {
                try {
                    // Throws for status codes of 400 and above, so such replies end in
                    // VGException.
                    inputStream = connection.getInputStream();
                } catch (IOException e) {
                    decodeString(encodedBytes[1135], encodedBytes[1135] | 0x1de, encodedBytes[1186]);
                    decodeString(encodedBytes[1135], encodedBytes[1135] | 0x1de, encodedBytes[1186]);
                    throw new VGException(e);
                }
                if (inputStream != null) {
                    o.response = readStream(inputStream);
                }
                o.headers = connection.getHeaderFields();
                o.responseCode = responseCode;
            }
        } catch (Exception e) {
            throw new VGException(e);
        } finally {
            // A failing close throws a new VGException that replaces the normal return.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    throw new VGException(e);
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return o;
    }

    /**
     * Same flow as executeOptions, with headers and code stored before the body is read. The 401
     * handling is an explicit three-way branch.
     */
    public static Response executeTrace(String url, String statusUrl, Context context, String scheme, int retryCount, int timeoutInterval) throws VGException {
        if (retryCount >= 2) {
            throw new VGException(decodeString(encodedBytes[18], encodedBytes[674], -encodedBytes[24]));
        }
        if (!Utility.isNetworkAvailable(context)) {
            throw new VGException(decodeString(encodedBytes[650], 715, -encodedBytes[24]));
        }
        Response o = new Response();
        HttpsURLConnection connection = null;

        try {
            URL u = buildUrl(url, statusUrl);
            connection = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(u.openConnection());

            applyHostnameVerifier(connection);
            applySslSocketFactory(context, connection, url);
            applyLegacyAuthHeader(connection);
            if (scheme != null) {
                connection.setRequestProperty(decodeString(encodedBytes[155], 553, encodedBytes[461]), scheme);
            }

            decodeString(encodedBytes[1135], encodedBytes[1135] | 0x1de, encodedBytes[1186]);
            new StringBuilder().append(decodeString(encodedBytes[1086], 339, encodedBytes[1130] + 1)).append(connection.getURL());
            connection.setReadTimeout(timeoutInterval);
            connection.setConnectTimeout(timeoutInterval);
            // Decoded with the same arguments as the retry's buildAuthHeader call below.
            connection.setRequestMethod(decodeString(encodedBytes[1086], 1219, encodedBytes[756]));
            connection.setDoInput(true);
            connection.connect();

            int responseCode = connection.getResponseCode();
            decodeString(encodedBytes[1135], encodedBytes[1135] | 0x1de, encodedBytes[1186]);
            new StringBuilder().append(decodeString(encodedBytes[44], 1035, encodedBytes[219])).append(responseCode);
            decodeString(encodedBytes[1135], encodedBytes[1135] | 0x1de, encodedBytes[1186]);
            new StringBuilder().append(decodeString(encodedBytes[44], encodedBytes[44] | 0xd3, encodedBytes[44])).append(connection.getResponseMessage());

            String authorization = connection.getHeaderField(decodeString(-encodedBytes[1090], 667, encodedBytes[614]));
            decodeString(encodedBytes[1135], encodedBytes[1135] | 0x1de, encodedBytes[1186]);
            new StringBuilder().append(decodeString(encodedBytes[360], 1362, encodedBytes[258])).append(authorization);
            if (authorization != null && responseCode == 401) {
                decodeString(encodedBytes[1135], encodedBytes[1135] | 0x1de, encodedBytes[1186]);
                decodeString(encodedBytes[93], 929, encodedBytes[614] - 1);
                return executeTrace(url, statusUrl, context, buildAuthHeader(u, decodeString(encodedBytes[1086], 1219, encodedBytes[756]), authorization), retryCount + 1, timeoutInterval);
            } else if (responseCode == 401) {
                return o;
            } else {
                // Stored before getInputStream, which throws for codes of 400 and above, so those
                // codes still end in VGException.
                o.headers = connection.getHeaderFields();
                o.responseCode = responseCode;
                InputStream inputStream;
                try {
                    inputStream = connection.getInputStream();
                } catch (IOException e) {
                    e.printStackTrace();
                    throw new VGException(e);
                }
                if (inputStream != null) {
                    o.response = readStream(inputStream);
                }
            }
        } catch (Exception e) {
            throw new VGException(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return o;
    }



    /**
     * HTTP POST call.
     * @param url - The URL to send the HTTP POST to.
     * @param context - The current context that the HTTP POST occurs.
     * @param timeoutInterval - The timeout interval of the post request in milliseconds.
     *
     * @return A response object of the HTTP POST call.
     * @throws VGException
     */
    public static Response post_urlconnection(String url, String appKey, String param, String scheme, Context context, String action, int timeoutInterval)
            throws VGException {
        // Arguments shift by position: appKey becomes statusUrl and is appended to url, and param
        // becomes the key header value. scheme becomes the request body, and action becomes the
        // header that is set when not null.
        try {
            return executePost(url, appKey, param, scheme, context, action, 0, timeoutInterval);
        } catch(OutOfMemoryError e) {
                AppConfig.databaseHandler.addLog(AppConfig.logTag, decodeString(encodedBytes[448], 1163, encodedBytes[155]) + e.getMessage(), false);
                throw new VGException(decodeString(encodedBytes[65], 1385, encodedBytes[756]));
        }
    }

    /**
     * HTTP PUT call.
     * @param url - The URL to send the HTTP PUT to.
     * @param context - The current context that the HTTP PUT occurs.
     * @param timeoutInterval - The timeout interval of the PUT request in milliseconds.
     *
     * @return A response object of the HTTP PUT call.
     * @throws VGException
     */
    public static Response put_urlconnection(String url, String appKey, String param, String scheme, Context context, String action, int timeoutInterval)
            throws VGException {
        try {
            // Same positional mapping as post_urlconnection: appKey to statusUrl, param to the key
            // header, scheme to the body, action to the optional header.
            return executePut(url, appKey, param, scheme, context, action, 0, timeoutInterval);
        } catch(OutOfMemoryError e) {
            AppConfig.databaseHandler.addLog(AppConfig.logTag, decodeString(encodedBytes[448], 945, encodedBytes[614] - 1) + e.getMessage(), false);
            throw new VGException(decodeString(encodedBytes[65], 1385, encodedBytes[756]));
        }
    }

    /**
     * HTTP PUT call.
     * @param url - The URL to send the HTTP PUT to.
     * @param context - The current context that the HTTP PUT occurs.
     * @param timeoutInterval - The timeout interval of the PUT request in milliseconds.
     *
     * @return A response object of the HTTP PUT call.
     * @throws VGException
     */

    public static Response put_urlconnection(String url, String appKey, String param, byte[] data, Context context, String action, int timeoutInterval)
            throws VGException {
        // appKey becomes statusUrl, param becomes the key header value and data becomes the raw
        // body. Unlike the String forms, this path does not catch OutOfMemoryError.
        return executePutBytes(url, appKey, param, data, context, action, 0, timeoutInterval);
    }
    /**
     * HTTP PUT call.
     * @param url - The URL to send the HTTP PUT to.
     * @param context - The current context that the HTTP PUT occurs.
     *
     * @return A response object of the HTTP PUT call.
     * @throws VGException
     */
    public static Response put_urlconnection(String url, String appKey, String param, String scheme, Context context, String cid)
            throws VGException {
        // Applies a 15000 ms default used for both the connect and the read limit.
        return put_urlconnection(url, appKey, param, scheme, context, cid, 15000);
    }

    /**
     * Byte-body counterpart of the overload above, with the same 15000 ms default.
     */
    public static Response put_urlconnection(String url, String appKey, String param, byte[] data, Context context, String cid)
            throws VGException {
        return put_urlconnection(url, appKey, param, data, context, cid, 15000);
    }

    /**
     * HTTP POST call.
     * @param url - The URL to send the HTTP POST to.
     * @param context - The current context that the HTTP POST occurs.
     *
     * @return A response object of the HTTP POST call.
     * @throws VGException
     */
    public static Response post_urlconnection(String url, String appKey, String param, String scheme, Context context, String cid) throws VGException {
        // Applies a 15000 ms default used for both the connect and the read limit.
        return post_urlconnection(url, appKey, param, scheme, context, cid, 15000);
    }

    /**
     * HTTP GET call.
     * @param url - The URL to send the HTTP GET to.
     * @param context - The current context that the HTTP GET occurs.
     *
     * @return A response object of the HTTP GET call.
     * @throws VGException
     */
    public static Response get_urlconnection(String url, String appKey, Context context, String cid, int timeoutInterval) throws VGException {
        try {
            // appKey is appended to url as statusUrl, and cid becomes the optional header value.
            return executeGet(url, appKey, context, cid, 0, timeoutInterval);
        } catch(OutOfMemoryError e) {
            AppConfig.databaseHandler.addLog(AppConfig.logTag, decodeString(encodedBytes[12], 1060, encodedBytes[614] - 1) + e.getMessage(), false);
            throw new VGException(decodeString(encodedBytes[65], 1385, encodedBytes[756]));
        }
    }
    public static Response head_urlconnection(String url, String appKey, Context context, String cid, int timeoutInterval) throws VGException {
        try {
            // Same mapping as get_urlconnection; OutOfMemoryError is logged and rethrown as
            // VGException.
            return executeHead(url, appKey, context, cid, 0, timeoutInterval);
        } catch(OutOfMemoryError e) {
            AppConfig.databaseHandler.addLog(AppConfig.logTag, decodeString(encodedBytes[15], encodedBytes[15] | 0x373, encodedBytes[155]) + e.getMessage(), false);
            throw new VGException(decodeString(encodedBytes[65], 1385, encodedBytes[756]));
        }
    }

    public static Response options_urlconnection(String url, String appKey, Context context, String cid, int timeoutInterval) throws VGException {
        try {
            // Same mapping as get_urlconnection; OutOfMemoryError is logged and rethrown as
            // VGException.
            return executeOptions(url, appKey, context, cid, 0, timeoutInterval);
        } catch(OutOfMemoryError e) {
            AppConfig.databaseHandler.addLog(AppConfig.logTag, decodeString(encodedBytes[158], encodedBytes[158] | 0x158, -encodedBytes[24]) + e.getMessage(), false);
            throw new VGException(decodeString(encodedBytes[65], 1385, encodedBytes[756]));
        }
    }

    public static Response trace_urlconnection(String url, String appKey, Context context, String cid, int timeoutInterval) throws VGException {
        try {
            // Same mapping as get_urlconnection; OutOfMemoryError is logged and rethrown as
            // VGException.
            return executeTrace(url, appKey, context, cid, 0, timeoutInterval);
        } catch(OutOfMemoryError e) {
            AppConfig.databaseHandler.addLog(AppConfig.logTag, decodeString(encodedBytes[29], encodedBytes[29] | 0xb6, encodedBytes[31]) + e.getMessage(), false);
            throw new VGException(decodeString(encodedBytes[65], 1385, encodedBytes[756]));
        }
    }

    public static Response delete_urlconnection(String url, String appKey, Context context, String cid, int timeoutInterval) throws VGException {
        try {
            // Same mapping as get_urlconnection; OutOfMemoryError is logged and rethrown as
            // VGException.
            return executeDelete(url, appKey, context, cid, 0, timeoutInterval);
        } catch(OutOfMemoryError e) {
            AppConfig.databaseHandler.addLog(AppConfig.logTag, decodeString(encodedBytes[93], 1132, encodedBytes[159]) + e.getMessage(), false);
            throw new VGException(decodeString(encodedBytes[65], 1385, encodedBytes[756]));
        }
    }

    /**
     * HTTP GET call.
     * @param url - The URL to send the HTTP GET to.
     * @param context - The current context that the HTTP GET occurs.
     *
     * @return A response object of the HTTP GET call.
     * @throws VGException
     */
    public static Response get_urlconnection(String url, String appKey, Context context, String cid) throws VGException {
        // Each of these short overloads forwards with a 15000 ms timeout and a retryCount of 0.
        return get_urlconnection(url, appKey, context, cid, 15000);
    }

    public static Response head_urlconnection(String url, String appKey, Context context, String cid) throws VGException {
        return head_urlconnection(url, appKey, context, cid, 15000);
    }

    public static Response options_urlconnection(String url, String appKey, Context context, String cid) throws VGException {
        return options_urlconnection(url, appKey, context, cid, 15000);
    }

    public static Response trace_urlconnection(String url, String appKey, Context context, String cid ) throws VGException {
        return trace_urlconnection(url, appKey, context, cid, 15000);
    }

    public static Response delete_urlconnection(String url, String appKey, Context context, String cid) throws VGException {
        return delete_urlconnection(url, appKey, context, cid, 15000);
    }

    /**
     * Creates a fresh SecureHostnameVerifier per call and installs it on conn; with a null conn
     * nothing is installed.
     */
    public static void applyHostnameVerifier(HttpsURLConnection conn){
        SecureHostnameVerifier verifier = new SecureHostnameVerifier();

        if (conn != null) {
            conn.setHostnameVerifier(verifier);
            return;
        }
        decodeString(encodedBytes[1135], encodedBytes[1135] | 0x1de, encodedBytes[1186]);
        decodeString(encodedBytes[5], encodedBytes[5] | 0x302, defaultTimeout);
    }

    /**
     * Builds one SSL socket factory per request from a trust manager and optional key managers.
     * The trust manager comes from ErrorReporter.createTrustManager for the URI's host. When
     * VosWrapper holds both a certificate blob and its password, key managers are added for
     * client-certificate authentication; either value missing means none are used. A malformed uri
     * throws MalformedURLException, and every checked exception here reaches the execute methods'
     * catch.
     */
    public static void applySslSocketFactory(Context context, HttpsURLConnection conn, String uri) throws IOException, KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException, CertificateException {

        vosWrapper = VosWrapper.getInstance(context);

        URL url = new URL(uri);
        TrustManager[] tmArray = new TrustManager[1];
        // the port is looked up but not used
        if (url.getPort() == -1) {
            url.getDefaultPort();
        } else {
            url.getPort();
        }
        tmArray[0] = ErrorReporter.createTrustManager(url.getHost());
        // The KeyStore type is decoded. The store is loaded only when a certificate exists, so it
        // is never passed unloaded to the key manager factory.
        KeyStore ks = KeyStore.getInstance(decodeString(encodedBytes[269], encodedBytes[269] | 0x443, -encodedBytes[603]));

        byte[] mtlsCertificate = vosWrapper.getMtlsCertificate();
        String password = vosWrapper.getMtlsPassword();

        KeyManager[] km;

        if (mtlsCertificate != null && password != null) {
            // One password both opens the store and unlocks its keys; a wrong one makes load throw
            // IOException or init throw UnrecoverableKeyException.
            ks.load(new ByteArrayInputStream(mtlsCertificate), password.toCharArray());
            KeyManagerFactory tmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            tmf.init(ks, password.toCharArray());
            // Uses the platform's default key manager algorithm, so the certificate blob must be
            // in a format the decoded KeyStore type can load.
            km = tmf.getKeyManagers();
        } else {
            km = null;
        }

        // km is null when no client certificate is available; tmArray always holds exactly one
        // trust manager.
        SecureSSLSocketFactory ssl = new SecureSSLSocketFactory(km, tmArray);

        // With a null conn the factory and the VosWrapper lookup are still built, but nothing is
        // installed.
        if (conn != null) {
            conn.setSSLSocketFactory(ssl);
            return;
        }
        decodeString(encodedBytes[1135], encodedBytes[1135] | 0x1de, encodedBytes[1186]);
        decodeString(encodedBytes[5], encodedBytes[5] | 0x436, defaultTimeout);
    }

    /**
     * Acts only on API levels 16 and 17 with a non-null connection. It sets a header whose value
     * is a decoded prefix followed by Base64 of appIdentifier, a decoded separator and the hex
     * form of secretKey. buildAuthHeader builds the same value in its second branch, and on other
     * levels nothing is set.
     */
    public static void applyLegacyAuthHeader(HttpsURLConnection connection) throws VGException {
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= 16 && sdkInt < 18 && connection != null) {
            // The "" + conversion turns a null appIdentifier into the text null rather than
            // throwing.
            String identifier = "" + AppConfig.appIdentifier;
            String secret = new String(Utility.toHex(AppConfig.secretKey));
            // NO_WRAP keeps the Base64 text on one line, which a header value requires; getBytes
            // uses the platform default charset.
            String passcodeB64 = Base64.encodeToString((identifier + decodeString(encodedBytes[1130] + 1, 402, encodedBytes[40]) + secret).getBytes(), Base64.NO_WRAP);
            String authHeader = decodeString(encodedBytes[31], 1389, -encodedBytes[603]) + passcodeB64;
            connection.setRequestProperty(decodeString(encodedBytes[155], 553, encodedBytes[461]), authHeader);
        }
    }

    /**
     * Like executePut, but writes param as raw bytes through a DataOutputStream. A null param
     * throws NullPointerException at param.length, wrapped as VGException, while an empty array
     * sends an empty body.
     */
    public static Response executePutBytes(String url, String statusUrl, String key, byte[] param, Context context, String scheme, int retryCount, int timeoutInterval) throws VGException {
        decodeString(encodedBytes[269], 1308, encodedBytes[65]);
        new StringBuilder().append(decodeString(encodedBytes[633], encodedBytes[633] | 0x4e4, encodedBytes[137])).append(key);
        decodeString(encodedBytes[269], 1308, encodedBytes[65]);
        new StringBuilder().append(decodeString(encodedBytes[93], encodedBytes[93] | 0xe3, encodedBytes[461])).append(param != null ? param.length : 0);
        if (retryCount >= 2) {
            throw new VGException(decodeString(encodedBytes[18], encodedBytes[674], -encodedBytes[24]));
        }
        if (!Utility.isNetworkAvailable(context)) {
            throw new VGException(decodeString(encodedBytes[650], 715, -encodedBytes[24]));
        }
        Response o = new Response();
        HttpsURLConnection connection = null;
        try {
            URL u = buildUrl(url, statusUrl);
            connection = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(u.openConnection());
            applyHostnameVerifier(connection);
            applySslSocketFactory(context, connection, url);
            applyLegacyAuthHeader(connection);
            if (scheme != null) {
                connection.setRequestProperty(decodeString(encodedBytes[155], 553, encodedBytes[461]), scheme);
            }
            connection.setReadTimeout(timeoutInterval);
            connection.setConnectTimeout(timeoutInterval);
            connection.setRequestMethod(decodeString(encodedBytes[269], 1308, encodedBytes[65]));
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestProperty(decodeString(encodedBytes[159], 1208, encodedBytes[1130]), key);
            // getOutputStream connects and commits headers, so the key header above must already
            // be set.
            DataOutputStream os = new DataOutputStream(connection.getOutputStream());
            os.write(param, 0, param.length);
            os.flush();
            os.close();
            connection.connect();

            int responseCode = connection.getResponseCode();
            decodeString(encodedBytes[1135], encodedBytes[1135] | 0x1de, encodedBytes[1186]);
            new StringBuilder().append(decodeString(encodedBytes[44], 868, encodedBytes[258])).append(responseCode);
            decodeString(encodedBytes[1135], encodedBytes[1135] | 0x1de, encodedBytes[1186]);
            new StringBuilder().append(decodeString(encodedBytes[44], 371, encodedBytes[1186])).append(connection.getResponseMessage());

            String authorization = connection.getHeaderField(decodeString(-encodedBytes[1090], 667, encodedBytes[614]));
            decodeString(encodedBytes[1135], encodedBytes[1135] | 0x1de, encodedBytes[1186]);
            new StringBuilder().append(decodeString(encodedBytes[360], 1362, encodedBytes[258])).append(authorization);
            if (authorization != null && responseCode == 401) {
                // Passes the same byte array again, so the body is resent unchanged on the retry.
                return executePutBytes(url, statusUrl, key, param, context, buildAuthHeader(u, decodeString(encodedBytes[269], 1308, encodedBytes[65]), authorization), retryCount + 1, timeoutInterval);
            }
            if (responseCode != 401) {
                InputStream inputStream1;
                try {
                    // Throws for status codes of 400 and above, so such replies end in
                    // VGException.
                    inputStream1 = connection.getInputStream();
                } catch (IOException e) {
                    decodeString(encodedBytes[1135], encodedBytes[1135] | 0x1de, encodedBytes[1186]);
                    decodeString(encodedBytes[1135], encodedBytes[1135] | 0x1de, encodedBytes[1186]);
                    throw new VGException(e);
                }
                if (inputStream1 != null) {
                    o.response = readStream(inputStream1);
                }
                o.headers = connection.getHeaderFields();
                o.responseCode = responseCode;
            }
        } catch (Exception e) {
            throw new VGException(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return o;
    }

    /**
     * Copies the whole stream into memory in 8192-byte chunks and returns the bytes; an empty
     * stream gives an empty array. The stream is left open for the caller to close, and memory use
     * grows with the body size.
     */
    public static byte[] readStream(InputStream is) throws IOException {
        byte[] buf1 = new byte[8192];
        ByteArrayOutputStream bo = new ByteArrayOutputStream();

        while (true) {
            // read may return fewer bytes than the buffer holds, so only ret bytes are copied each
            // time. For example, a 10000-byte body may arrive as 8192 and then 1808 bytes,
            // followed by -1.
            int ret = is.read(buf1);

            if (ret == -1) {
                break;
            } else {
                bo.write(buf1, 0, ret);
            }
        }
        return bo.toByteArray();
    }

    /**
     * Turns a challenge header into the value for the retry request. A header starting with one
     * decoded prefix is parsed into name/value pairs and answered with digests over the app
     * identifier, secret key, method and path. One starting with a second prefix gets the Base64
     * value also used by applyLegacyAuthHeader. Any other header gives null, and a null header
     * throws NullPointerException.
     */
    public static String buildAuthHeader(URL u, String method, String header) throws VGException {
        decodeString(encodedBytes[1135], encodedBytes[1135] | 0x1de, encodedBytes[1186]);
        new StringBuilder().append(decodeString(encodedBytes[155], 961, encodedBytes[159])).append(header);

        if (header.startsWith(decodeString(-encodedBytes[24], 1232, -encodedBytes[603]))) {
            // replaceFirst and split both take regular expressions, so the decoded prefix and
            // separator are matched as patterns rather than literal text.
            String[] headers = header.replaceFirst(decodeString(-encodedBytes[24], 1232, -encodedBytes[603]), "").split(decodeString(encodedBytes[458], 285, encodedBytes[40]));
            HashMap<String, String> headerMap = new HashMap<>();

            for (String unformattedHeader : headers) {
                String trimmedHeader = unformattedHeader.trim();
                // Splits at the first delimiter only (limit 2), so a value may itself contain the
                // delimiter.
                String[] headerParts = trimmedHeader.split(decodeString(encodedBytes[137], defaultTimeout | 0x180, encodedBytes[40]), 2);

                decodeString(encodedBytes[1135], encodedBytes[1135] | 0x1de, encodedBytes[1186]);
                new StringBuilder().append(headerParts[0]).append(decodeString(encodedBytes[458], encodedBytes[458] | 0x2b1, encodedBytes[95])).append(headerParts[1].substring(1, headerParts[1].length() - 1));
                // Each value loses its first and last character: a five-character value abcde
                // becomes bcd. A piece without the delimiter, or a value shorter than two
                // characters, throws and ends the request in VGException. A repeated name keeps
                // its last value.
                headerMap.put(headerParts[0], headerParts[1].substring(1, headerParts[1].length() - 1));
            }

            // getFile returns the path plus any query string, for example /a/b?x=1, and this same
            // text is hashed below and echoed in the header.
            String uri = u.getFile();

            // The algorithm name is decoded; an unavailable algorithm throws
            // UnsupportedDigestAlgorithmException, which ends the request in VGException.
            MessageDigest md = getMessageDigest(decodeString(encodedBytes[18], 762, encodedBytes[65]));

            // The first hash is the hex digest of appIdentifier, the map value for one decoded
            // name and the hex secretKey, joined by a decoded separator. A missing map entry is
            // concatenated as the text null rather than failing.
            byte[] a1Bytes = md.digest((AppConfig.appIdentifier + decodeString(encodedBytes[1130] + 1, 402, encodedBytes[40]) + headerMap.get(decodeString(encodedBytes[35], encodedBytes[35] | 0x54c, encodedBytes[756])) + decodeString(encodedBytes[1130] + 1, 402, encodedBytes[40]) + new String(Utility.toHex(AppConfig.secretKey))).getBytes());
            String a1 = new String(Utility.toHex(a1Bytes));

            md.reset();

            // The second hash covers the method and uri, so method must be the same string the
            // request was sent with.
            byte[] a2Bytes = md.digest((method + decodeString(encodedBytes[1130] + 1, 402, encodedBytes[40]) + uri).getBytes());
            String a2 = new String(Utility.toHex(a2Bytes));

            MessageDigest cnonceDigest = getMessageDigest(decodeString(encodedBytes[18], 762, encodedBytes[65]));
            // The cnonce is the hex digest of the current time in milliseconds as text, so two
            // headers built in the same millisecond get the same cnonce.
            String s = Long.toString(System.currentTimeMillis());
            String cnonce = new String(Utility.toHex(cnonceDigest.digest(ObfuscatedStrings.toBytes(s))));

            // The final hash chains a1, two more map values, the cnonce and a2. The separator
            // before the cnonce uses different decode arguments from the others, so they are not
            // interchangeable. md can be reused because each digest call resets it.
            byte[] responseBytes = md.digest(
                    (a1 + decodeString(encodedBytes[1130] + 1, 402, encodedBytes[40]) + headerMap.get(decodeString(encodedBytes[152], 925, encodedBytes[756]))
                            + decodeString(encodedBytes[1130] + 1, 200, -encodedBytes[609]) + cnonce + decodeString(encodedBytes[1130] + 1, 402, encodedBytes[40])
                            + headerMap.get(decodeString(encodedBytes[14], 156, encodedBytes[65])) + decodeString(encodedBytes[1130] + 1, 402, encodedBytes[40]) + a2).getBytes());
            String response = new String(Utility.toHex(responseBytes));

            decodeString(encodedBytes[1135], encodedBytes[1135] | 0x1de, encodedBytes[1186]);
            new StringBuilder().append(decodeString(encodedBytes[15], 891, encodedBytes[756])).append(a1);
            decodeString(encodedBytes[1135], encodedBytes[1135] | 0x1de, encodedBytes[1186]);
            new StringBuilder().append(decodeString(encodedBytes[15], encodedBytes[15] | 0x490, encodedBytes[756])).append(a2);
            decodeString(encodedBytes[1135], encodedBytes[1135] | 0x1de, encodedBytes[1186]);
            new StringBuilder().append(decodeString(encodedBytes[35], encodedBytes[35] | 0x285, -encodedBytes[609])).append(response);

            // Assembles the header from the app identifier, the same map values, uri, the response
            // hash and the cnonce. Each term is preceded by its own decoded fragment, so
            // reordering the terms changes the header text.
            String authHeader = decodeString(-encodedBytes[24], encodedBytes[21], encodedBytes[21] & 0x34) + AppConfig.appIdentifier
                    + decodeString(encodedBytes[57], 706, -encodedBytes[609]) + headerMap.get(decodeString(encodedBytes[35], encodedBytes[35] | 0x54c, encodedBytes[756]))
                    + decodeString(encodedBytes[57], 1223, -encodedBytes[609]) + headerMap.get(decodeString(encodedBytes[152], 925, encodedBytes[756]))
                    + decodeString(encodedBytes[57], 209, -encodedBytes[72]) + uri
                    + decodeString(encodedBytes[57], encodedBytes[57] | 0x42d, encodedBytes[461]) + response
                    + decodeString(encodedBytes[57], 504, -encodedBytes[72]) + headerMap.get(decodeString(encodedBytes[14], 156, encodedBytes[65]))
                    + decodeString(encodedBytes[57], 1237, encodedBytes[258]) + cnonce
                    + decodeString(encodedBytes[57], 216, encodedBytes[40]);
            decodeString(encodedBytes[1135], encodedBytes[1135] | 0x1de, encodedBytes[1186]);
            new StringBuilder().append(decodeString(encodedBytes[35], encodedBytes[35] | 0x69, encodedBytes[674])).append(authHeader);
            return authHeader;
        }
        // The second branch returns exactly what applyLegacyAuthHeader sets, built from the same
        // prefix and separator decodes.
        if (header.startsWith(decodeString(encodedBytes[31], 1117, encodedBytes[756]))) {
            String scheme = "" + AppConfig.appIdentifier;
            String secret = new String(Utility.toHex(AppConfig.secretKey));
            String passcodeB64 = Base64.encodeToString((scheme + decodeString(encodedBytes[1130] + 1, 402, encodedBytes[40]) + secret).getBytes(), Base64.NO_WRAP);
            return decodeString(encodedBytes[31], 1389, -encodedBytes[603]) + passcodeB64;
        }
        // A null result makes the retry send no extra header, since the execute methods skip a
        // null scheme.
        return null;
    }

    /**
     * Any failure from MessageDigest.getInstance, including a null or unknown name, becomes
     * UnsupportedDigestAlgorithmException. Its message ends with the requested name.
     */
    public static MessageDigest getMessageDigest(String algorithm) throws UnsupportedDigestAlgorithmException {
        try {
            return MessageDigest.getInstance(algorithm);
        } catch (Exception e) {
            throw new UnsupportedDigestAlgorithmException(decodeString(encodedBytes[232], 983, encodedBytes[93]) + algorithm);
        }
    }

    /**
     * Concatenates statusUrl onto url with no separator added, so a url ending in /api plus /x
     * gives .../api/x. A null or all-whitespace statusUrl leaves url alone, and a null url returns
     * null. Only the emptiness test trims, so surrounding spaces in statusUrl are appended as they
     * are.
     */
    public static URL buildUrl(String url, String statusUrl) throws MalformedURLException {
        URL url2 = null;

        if (url != null) {
            if (statusUrl != null) {
                if (statusUrl.trim().length() > 0) {
                    url2 = new URL(url + statusUrl);
                } else {
                    url2 = new URL(url);
                }
            } else {
                url2 = new URL(url);
            }
        }
        return url2;
    }

    /**
     * Decodes a string from encodedBytes. Several callers decode texts
     * that were once logged and now discard the result.
     */
    public static String decodeString(int base, int start, int shift) {
        // Every caller's arguments act as positions and offsets into this shared table, so editing
        // any byte changes the text of every call whose byte run covers it.
        byte[] data = encodedBytes;
        // index is incremented before each read, so the first byte consumed is data[start + 5]. A
        // result of n characters reads data[start + 5] through data[start + 3 + n]; for start 100
        // and n 3, that means data[105] and data[106]. start + 3 + n must stay below the table
        // length.
        int index = start + 4;
        // The first character comes from base alone, with no table read; base 10, for instance,
        // gives a first value of 106.
        int value = 116 - base;
        // With shift 66 the result has 3 characters. Shift 69 gives length 0, and the first store
        // then throws ArrayIndexOutOfBoundsException; a shift above 69 gives a negative size and
        // NegativeArraySizeException.
        int length = 69 - shift;
        byte[] out = new byte[length];
        int outIndex = 0;
        while (true) {
            // The byte cast keeps the low 8 bits, so value may run below zero and still store a
            // valid byte.
            out[outIndex] = (byte) value;
            if (++outIndex == length) {
                // String(byte[], int) with a high byte of 0 maps each byte b to the char b & 0xff,
                // so no charset is involved. intern makes equal results return one pooled
                // instance.
                return new String(out, 0).intern();
            }
            index++;
            // Each step subtracts the table byte plus one from the previous value: a previous
            // value of 106 and a byte of 4 give 101.
            value = value - data[index] - 1;
        }
    }
}
