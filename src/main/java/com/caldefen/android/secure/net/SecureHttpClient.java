/*
 * Extends the Apache DefaultHttpClient so that its connection manager registers two schemes. One
 * uses PlainSocketFactory on port 80, and the other uses a StrictSSLSocketFactory with strict
 * hostname verification on port 443. Scheme names are rebuilt by decode from the byte table when
 * the manager is created. DefaultHttpClient calls createClientConnectionManager itself when it
 * first needs a connection manager.
 */
package com.caldefen.android.secure.net;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.HttpParams;

public class SecureHttpClient extends DefaultHttpClient {
    // Rebuilds an obfuscated string from encodedBytes
    public static String decode(int skip, int size, int add) {
        // Length is size+4, so a size of 3 gives 7 bytes. The first table read is at index
        // 51-skip, the first byte is 99+add*5, and each next byte adds the table entry minus 1.
        byte[] chars = new byte[size + 4];
        int index = 50 - skip;
        int value = 99 + add * 5;
        for (int i = 0; ; ++i) {
            chars[i] = (byte) value;
            if (i == chars.length - 1) {
                break;
            }
            ++index;
            value = value + encodedBytes[index] - 1;
        }
        return new String(chars, 0);
    }

    public static final byte[] encodedBytes = {
            0x1c, -9, -61, 24, 13, -1, -62, (byte) 0x49, -10, -5, 21, (byte) 0xb6,
            0x34, 14, -9, 15, -2, -5, -4, (byte) 0xcb, (byte) 0x46, (byte) 0xf3, -1,
            0x13, -2, (byte) 0xf4, (byte) 0xca, (byte) 0x41, (byte) 0xf8, 0x10, (byte) 0xbb, 0x26, 0x13,
            -1, 0x13, -2, (byte) 0xf4, (byte) 0xe4, 0x2d, 1, -3, (byte) 0xd4,
            0x2a, -2, -3, 0xa, 7, 13, 1, -3, 4, 13, 1, -3
    };

    /**
     * Create a secure http client with a {@link PlainSocketFactory} and
     * {@link StrictSSLSocketFactory}
     */
    public SecureHttpClient() {
        super();
    }

    public SecureHttpClient(HttpParams params) {
        super(params);
    }

    @Override
    public ClientConnectionManager createClientConnectionManager() {
        /*
         * Registers the plain socket factory on port 80 and the strict SSL
         * socket factory on port 443.
         */
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme(decode(encodedBytes[39] - 1, encodedBytes[39] - 1, encodedBytes[39]).intern(), PlainSocketFactory
                .getSocketFactory(), 80));

        final String algo = decode(encodedBytes[50], encodedBytes[39], encodedBytes[39]).intern();
        // The port 443 scheme gets whatever createStrictSocketFactory returns, including null when
        // that method's construction failed.
        registry.register(new Scheme(algo, createStrictSocketFactory(), 443));

        // SingleClientConnManager manages one connection at a time, so requests through this
        // client run one after another.
        return new SingleClientConnManager(getParams(), registry);
    }

    /**
     * Create a {@link StrictSSLSocketFactory} with strict hostname-certificate
     * matching.
     *
     * @return the socket factory, or null if it could not be created
     */
    public static StrictSSLSocketFactory createStrictSocketFactory() {
        // sf stays null if the constructor or setHostnameVerifier throws, because the catch only
        // calls decode, so null is returned.
        StrictSSLSocketFactory sf = null;
        try {
            sf = new StrictSSLSocketFactory();
            sf.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
        } catch (Exception e) {

            decode(47, 40, encodedBytes[39] - 1).intern();
            decode(47, 40, encodedBytes[39] - 1).intern();
        }
        return sf;
    }
}
