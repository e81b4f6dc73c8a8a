/*
 * Adapts the Apache HttpClient SSLSocketFactory so that its two overridden createSocket methods
 * build a fresh SSLContext per call, with no key managers and a trust manager from
 * ErrorReporter.createTrustManager. When that setup throws KeyManagementException or
 * NoSuchAlgorithmException, they fall back to the context made at construction. Each socket
 * returned goes through configureTlsSocket, which sets its enabled protocols to three names
 * decoded at run time. Text is rebuilt from this class's own encodedStrings table by decodeString,
 * with a different formula for the first character than SecureSSLSocketFactory uses.
 */
package com.caldefen.android.secure.net;

import com.caldefen.android.ErrorReporter;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class StrictSSLSocketFactory extends SSLSocketFactory {

    /**
     * Fallback context built by the constructor; it is used only when a per-call context cannot be
     * set up.
     */
    public SSLContext sslContext;

    /**
     * Difference table for this class's decodeString, separate from SecureSSLSocketFactory's table
     * even where the same index is read.
     */
    public static final byte[] encodedStrings =
        {
            0x58, 0x76, 11,  106, 15,  8,  -4, -15, 13, 4, -19,  15, 18, -28,12,  -8, 6, -15, 0x54, -78,
            -1,  0x4f, -72, -7, -4,  -1,  0,  7, -12, 2,  0x3f, -72, 11, 6,  -20, 0x4b, -51, -13, 10,
            -14, 3,  6, 5, 54,  -69, 14, 2, -18, 3,  13, 55, -64, 9,  -15, 70, -37, -33, 2,  9,  6,
            -17, 33, 0, 7,  -7,  -28, 12, -8, 6,  -15, 46, -27, -2, -17, 5,  -3, -7, -15, 13, 4,  -19,
            15,  18, -28, 12, -8,  6, -15, 76, -43, -28, 12, -8, 6, -15, 84, -83, 4, 12, -8, 6, -15,
            0x48,  12,  -51, -33, 2,  9,  -5, 7, 71, -72, -7, -4, -1, 0x48,  12,  -73, -5, -6,
            84,  -80, 1, -3, -2, 0x48,  12,  -66, -13, 0, 3,  7,  4,  -13,78, -65, -20,1,  5,
            44, -41, -3, -4, 14, 60, 9, -72, -7, -4, -1,  58, 26, 8, -7,-35,69, -44,-6, 9,  8,
            68, -78, -1, -5, 84, -69, -9, 13, -1, -10, 7, 69, -80, -2, 3, -5, 5, 12, -12, 3, 61,
            -68, 0x47, 0x0c,  -51, 0, 7,  -42, 67, 7,  0x0c, -52, 8,  -7, -35, 69, 5, 12, -52, 8, -7,
            -35, 69, 3, -3, 5, 12,  -52, 8, -7, -35, 69, 3, -4, 15, 8, -4, -15, 13, 4, -19, 15, 18, -28, 12,
            -8, 6, -15, 84, -72, -7, -4, -1,8, -7, -35, 69, 3, -4, 8, -7, -35, 69, 3, -3};

    /**
     * Start index combined with a bit mask in configureTlsSocket; it is mutable, so changing it
     * changes that decoded result.
     */
    public static int decodeOffset = 169;

    // Each character is the previous one minus the next table entry.
    public static String decodeString(int first, int count, int start)
    {
        byte[] bytes;
        int i = start + 4;
        // Length is count+3 and entries start+4 through start+count+5 are read; for example, count
        // 2 gives 5 characters from entries start+4 to start+7.
        bytes = new byte[count + 3];

        int j = 0;
        // The first character code is 118 minus first, where SecureSSLSocketFactory adds 45; the
        // differences then apply the same way.
        int k = 118 - first;
        while (true)
        {
            bytes[j] = (byte)k;
            // Checked before j is incremented, so the loop stops with j at the last index and
            // reads one entry per character after the first.
            if (j == bytes.length - 1)
                break;
            j++;
            int m = -encodedStrings[i];
            k += m;
            i++;
        }
        // High byte 0 maps each byte to its unsigned char value, and the result is interned.
        return new String(bytes, 0).intern();
    };

    /**
     * Returns the same socket it was given; for an SSLSocket it sets the enabled protocols to
     * three decoded names. If either setter throws IllegalArgumentException, for instance for a
     * name the socket does not support, the exception is swallowed and the socket keeps whatever
     * was applied before the failure.
     */
    public static Socket configureTlsSocket(Socket socket) {
        if ((socket != null) && ((socket instanceof SSLSocket)))
            try
            {
                ((SSLSocket)socket).setEnabledProtocols(new String[] {decodeString(encodedStrings[61]+1, encodedStrings[29], 148), decodeString(encodedStrings[61]+1, encodedStrings[9], decodeOffset|0x42), decodeString(encodedStrings[61]+1, encodedStrings[9], encodedStrings[9]|0xe1)});
                ((SSLSocket)socket).setEnabledCipherSuites(((SSLSocket)socket).getSupportedProtocols());
            }
            catch (IllegalArgumentException e)
            {
                // the decoded messages are built but never output
                decodeString(-encodedStrings[10], encodedStrings[70] + 1, 24);
                new StringBuilder().append(decodeString(-encodedStrings[36], -encodedStrings[36] + 5, 152)).append(e.getMessage());
            }
        return socket;
    }

    /**
     * Fresh context per call with null key managers, so the platform defaults apply, plus a trust
     * manager made for host; TLS is layered over the given socket.
     */
    public static Socket vg_createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, NoSuchAlgorithmException, KeyManagementException
    {
        decodeString(encodedStrings[40], encodedStrings[26], encodedStrings[26] | 0x16);
        decodeString(encodedStrings[26], -encodedStrings[60], 210);
        // Decoded with the same arguments as the third protocol name in configureTlsSocket, so the
        // context protocol matches one of the enabled protocols.
        SSLContext context = SSLContext.getInstance(decodeString(encodedStrings[61] + 1, encodedStrings[9], encodedStrings[9] | 0xe1));
        context.init(null, new TrustManager[] { ErrorReporter.createTrustManager(host) }, null);
        javax.net.ssl.SSLSocketFactory factory = context.getSocketFactory();
        Socket created = factory.createSocket(socket, host, port, autoClose);
		return created;
    }

    /**
     * Per-call path first. Only the two setup exceptions fall back to sslContext, and an
     * IOException from socket creation propagates.
     */
    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
            throws IOException
    {
        decodeString(-encodedStrings[10], encodedStrings[70] + 1, 24);
        new StringBuilder().append(decodeString(-encodedStrings[10], -encodedStrings[117], -encodedStrings[117])).append(host);
        try {
            return configureTlsSocket(vg_createSocket(socket, host, port, autoClose));
        }
        catch (KeyManagementException e)
        {
            decodeString(-encodedStrings[10], encodedStrings[70] + 1, 24);
            decodeString(-encodedStrings[10], encodedStrings[70] + 1, 24);
        }
        catch (NoSuchAlgorithmException e)
        {
            decodeString(-encodedStrings[10], encodedStrings[70] + 1, 24);
            decodeString(-encodedStrings[10], encodedStrings[70] + 1, 24);
        }
        // The fallback uses the constructor's context, whose trust manager was created without a
        // host.
        return configureTlsSocket(sslContext.getSocketFactory().createSocket(socket, host, port, autoClose));
    }

    /**
     * Returns an unconnected socket from a fresh context whose trust manager is created without a
     * host, since none is known yet.
     */
    public static java.net.Socket vg_createSocket()
            throws IOException, NoSuchAlgorithmException, KeyManagementException
    {
        decodeString(encodedStrings[40], encodedStrings[26], encodedStrings[26] | 0x16);
        decodeString(encodedStrings[26], -encodedStrings[34], encodedStrings[26]);
        SSLContext context = SSLContext.getInstance(decodeString(encodedStrings[61]+1, encodedStrings[9], encodedStrings[9] | 0xe1));
        context.init(null, new TrustManager[] {
                ErrorReporter.createTrustManager()
        }, null);
        Socket socket = context.getSocketFactory().createSocket();
        return socket;
    }

    /**
     * Same try-then-fall-back order; the returned socket is not yet connected, so the caller
     * connects it later.
     */
    @Override
    public Socket createSocket()
            throws IOException
    {
        try {
            return configureTlsSocket(vg_createSocket());
        }
        catch (KeyManagementException e)
        {
            decodeString(-encodedStrings[10], encodedStrings[70] + 1, 24);
            decodeString(-encodedStrings[10], encodedStrings[70] + 1, 24);
        }
        catch (NoSuchAlgorithmException e)
        {
            decodeString(-encodedStrings[10], encodedStrings[70] + 1, 24);
            decodeString(-encodedStrings[10], encodedStrings[70] + 1, 24);
        }
        return configureTlsSocket(sslContext.getSocketFactory().createSocket());
    }

    public StrictSSLSocketFactory()
            throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        // Satisfies the superclass constructor with a null KeyStore; the overridden methods here
        // use sslContext and not anything the superclass sets up.
        super((KeyStore) null);
        SSLContext context = SSLContext.getInstance(decodeString(encodedStrings[61]+1, encodedStrings[9], encodedStrings[9] | 0xe1));
        TrustManager[] trustManagers = new TrustManager[]{ErrorReporter.createTrustManager()};
        context.init(null, trustManagers, null);
        this.sslContext = context;
    }
}
