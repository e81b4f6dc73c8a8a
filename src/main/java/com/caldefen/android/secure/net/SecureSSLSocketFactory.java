/*
 * Supplies TLS sockets through a socket factory whose createSocket overrides each first build a
 * fresh SSLContext for the call. That context uses the static key managers and a trust manager
 * that ErrorReporter.createTrustManager makes for the target host. An override falls back to the
 * instance's own context only when that setup throws KeyManagementException or
 * NoSuchAlgorithmException. The protocol name given to SSLContext.getInstance is rebuilt at run
 * time from the encodedStrings table by decodeString, and every socket handed out passes through
 * logEnabledProtocols. The constructor taking key managers stores them in the shared static field,
 * so later per-call contexts use the array from the most recent such construction.
 */
package com.caldefen.android.secure.net;

import com.caldefen.android.ErrorReporter;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class SecureSSLSocketFactory extends SSLSocketFactory {

    /**
     * Fallback context built once by a constructor; the createSocket overrides use it only when
     * their per-call context cannot be set up.
     */
    public SSLContext sslContext;
    /**
     * Socket factory of sslContext, captured at construction; it answers the two cipher suite
     * queries, so those lists come from the constructor's context and not from any per-call one.
     */
    public SSLSocketFactory delegateFactory;

    /**
     * Shared by all instances and by the static vg_createSocket methods. It is null until the
     * two-argument constructor runs, and the no-argument constructor leaves it untouched; passing
     * null to SSLContext.init makes a context fall back to the default key managers.
     */
    public static KeyManager[] keyManagers;

    /**
     * Difference table read by decodeString: each entry, negated, is added to the running
     * character code, so a string can only be rebuilt by walking the entries in order from its
     * start index.
     */
    public static final byte[] encodedStrings =
        {
            0x1e, -11, 68, -104, 0, 7, -15, 13, 4, -19, 15, 18, -28, 12, -8, 6, -15, 76, -43, -33, 2,
            9, -5, 7, 71, -72, -7, -4, -1, 0x48, 0x0c, -73, -5, -6, 84, -80, 1, -3, -2, 0x48, 0x0c,
            -41, -37, 9, -15, 51, -35, 0, -14, 13, -14, 0, 83, -76, -3, 12, 2, -11, 36, -39, -4,
            -1, 0x48, 0x0c, -73, -5, -6, 84, -76, -3, 12, 2, -11, 28, -31, -3, -2, 75, 9, -72, -7,
            -4, -1, 58, 26, -12, 2, 63, -72, 11, 6, -20, 75, -51, -13, 10, -14, 3, 6, 5, 54, -69, 14, 2,
            -18, 3, 13, 55, -64,  9, -15, 70, -37, -33, 2, 9,  6, -17, 33, 0, 7, -7,  -28, 12, -8,  6, -15, 46,
            -27, -2, -17, 5, -3, -7, -15, 13, 4, -19, 15, 18, -28, 12, -8, 6, -15, 76,
            -43, -28, 12, -8, 6, -15, 84, -83, 4, 12, -8, 6, -15, 0x48, 0x0c, -51, -33, 2, 9,
            -5, 7, 71, -72, -7, -4, -1, 0x48, 0x0c, -73, -5, -6, 84, -80, 1, -3, -2, 0x48, 0x0c, -66,
            -13, 0, 3, 7, 4, -13, 78, -65, -20, 1, 5, 44, -41, -3, -4, 14, 60, 9, -72, -7, -4, -1, 58,
            26, 0, 13, -69, -9, 13, -1, -10, 7, 17, 8, -7, 4, -31, 27, -28, 12, -8, 6, -15, -15, 13, 4, -19,
            15, 18, -28, 12, -8, 6, -15, 76,-33, -37, 9, -15, 51, -35, 0, -14, 13, -14, 0, 83,
            -72, -7, -4, -1, 0x48, 0x0c, -73, -5, -6, 84, -80, 1, -3, -2,  75, 9, -72, -7,
            -4, -1, 58, 26, -44, -6, 9, 8, 68, -78, -1, -5, 84, -69, -9, 13, -1, -10, 7, 69, -80, -2, 3, -5,  5,
            12, -12, 3, 61,  -68, 71, 0x0c, -51, 0, 7, -42, 67, 7, 12, -52, 8, -7, -35, 69, 5, 12,  -52,
            8, -7, -35, 69, 3, -3, 5, 12, -52, 8, -7, -35, 69, 3, -4, -9,  13, -1, -10, 7, 17, 8, -7, 4,
            -31, 27, -28, 0x0c, -8, 6, -15, 15, 8, -4, -15,  13, 4, -19,  15, 18, -28, 12, -8, 6, -15, 84, -72,
            -7, -4, -1, -15, 13,4, -19, 15, 18, -28, 12, -8, 6, -15, 76, -33, -37, 9, -15, 51, -35, 0, -14, 13, -14,
            0,  83, -65, -3, 0, -14, 13, -14, 0, 0x47, 0x0c,-73, -5, -6, 84, -80, 1, -3, -2, 0x48, 0x0c, -41,  -37, 9, -15,
            0x33, -35, 0, -14, 13, -14, 0, 83, -76,  -3, 12, 2, -11,  43, -35, 0, -14,  13,  -14, 0, 0x47, 0x0c, -73, -5,
            -6, 84, -76, -3, 12, 2,  -11, 28, -31,  -3,  -2, 75, 9, -72, -7, -4, -1,  58,  26, 8, -7, -35, 69, 3, -4, -15,
            13, 4, -19, 15, 18, -28, 12, -8, 6, -15, 76, -43, -33, 2, 9, -5, 7, 71, -72, -7, -4, -1, 0x48, 0x0c,
            -73, -5, -6, 84, -80, 1, -3, -2,75, 9, -72, -7, -4, -1, 58, 26 };

    /**
     * Start index passed to decodeString by many calls here; it is a public mutable static, so
     * changing it changes what every one of those calls produces.
     */
    public static int decodeOffset = 81;

    // Each character is the previous one minus the next table entry.
    public static String decodeString(int first, int count, int start)
    {
        byte[] bytes;
        // Differences are read from start+4 onwards, and the first character uses none. A call
        // therefore consumes count+2 entries, start+4 through start+count+5, and throws
        // ArrayIndexOutOfBoundsException if that runs past the table.
        int i = start + 4;
        // Output length is count+3, so count must be at least -2; for example, count 5 yields 8
        // characters and reads entries start+4 to start+10.
        bytes = new byte[count + 3];
        int j = 0;
        // The first character code is first plus 45; every later one is derived from the one
        // before it.
        int k = first + 45;
        while (true)
        {
            // The cast keeps only the low 8 bits, so a running value outside the byte range wraps
            // instead of failing.
            bytes[j] = (byte)k;
            // Breaks right after the last slot is filled, so no entry is read beyond the one
            // needed for that slot.
            if (++j == bytes.length)
                break;
            // Subtraction is done as adding the negated entry; k stays an int, so intermediate
            // values may leave the byte range before the cast.
            int m = -encodedStrings[i];
            k += m;
            i += 1;
        }
        // String(byte[], int) with high byte 0 maps each byte to the char of its unsigned value, 0
        // to 255. intern returns the canonical instance, so equal results from repeated calls are
        // the same object.
        return new String(bytes, 0).intern();
    };

    /**
     * Returns its argument unchanged in every case. For an SSLSocket it reads the enabled protocol
     * list, and an IllegalArgumentException raised there is caught, so the socket is still
     * returned.
     */
    public static Socket logEnabledProtocols(Socket socket)
    {
        if (socket != null && socket instanceof SSLSocket)
        {
            // the decoded messages are built but never output
            try
            {
                String[] enabledProtocols = ((SSLSocket) socket).getEnabledProtocols();
                decodeString(encodedStrings[107] + 1, encodedStrings[102], 328);
                new StringBuilder().append(decodeString(encodedStrings[4], encodedStrings[217], 205)).append(enabledProtocols);
            }
            catch (IllegalArgumentException e)
            {
                decodeString(encodedStrings[100], encodedStrings[127] + 1, decodeOffset);
                new StringBuilder().append(decodeString(22, encodedStrings[107] + 1, 270)).append(e.getMessage());
            }
        }
        // Null and non-TLS sockets reach this point untouched as well.
        return socket;
    };

    /**
     * Builds a new SSLContext on every call, so each socket gets a trust manager made for this
     * host. The static keyManagers are read at call time, and the null third argument to init lets
     * the platform choose its default SecureRandom.
     */
    public static Socket vg_createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, NoSuchAlgorithmException, KeyManagementException {
        decodeString(encodedStrings[111], encodedStrings[4], encodedStrings[4]);
        decodeString(-encodedStrings[31], encodedStrings[217], 344);
        // If the platform lacks the decoded protocol name, getInstance throws
        // NoSuchAlgorithmException, which the calling override catches.
        SSLContext context = SSLContext.getInstance(decodeString(-encodedStrings[59], encodedStrings[8], encodedStrings[8] | 0x01c1));
        context.init(SecureSSLSocketFactory.keyManagers, new TrustManager[] { ErrorReporter.createTrustManager(host) }, null);
        // Layers TLS over the already connected socket; with autoClose true, closing the returned
        // socket also closes the underlying one.
        return context.getSocketFactory().createSocket(socket, host, port, autoClose);
    }

    /**
     * Tries the per-host path first. Only KeyManagementException and NoSuchAlgorithmException lead
     * to the fallback below; an IOException from creating the socket propagates to the caller.
     */
    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
            throws IOException
    {
        decodeString(encodedStrings[100], encodedStrings[127] + 1, decodeOffset);
        new StringBuilder().append(decodeString(encodedStrings[100], -encodedStrings[31], 130)).append(host);
        try {
            return logEnabledProtocols(vg_createSocket(socket, host, port, autoClose));
        } catch (KeyManagementException e) {
            // Both setup failures are handled alike: the exception is dropped and control falls
            // through to the constructor's context.
            decodeString(encodedStrings[100], encodedStrings[127] + 1, decodeOffset);
            decodeString(encodedStrings[100], encodedStrings[127] + 1, decodeOffset);
        } catch (NoSuchAlgorithmException e) {
            decodeString(encodedStrings[100], encodedStrings[127] + 1, decodeOffset);
            decodeString(encodedStrings[100], encodedStrings[127] + 1, decodeOffset);
        }
        // The fallback uses the trust managers the constructor installed, not one made for this
        // host.
        return logEnabledProtocols(sslContext.getSocketFactory().createSocket(socket, host, port, autoClose));
    }

    @Override
    public String[] getDefaultCipherSuites()
    {
        return delegateFactory.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites()
    {
        return delegateFactory.getSupportedCipherSuites();
    }

    /**
     * Writes the static keyManagers before anything can fail, so even if getInstance or init
     * throws, later per-call contexts in every instance use the new array.
     */
    public SecureSSLSocketFactory(KeyManager[] keyManagers, TrustManager []trustManagers) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        SecureSSLSocketFactory.keyManagers = keyManagers;
        SSLContext context = SSLContext.getInstance(decodeString(-encodedStrings[59], encodedStrings[8], encodedStrings[8] | 0x01c1));
        context.init(keyManagers, trustManagers, null);
        this.sslContext = context;
        // Taken from this same context, so delegateFactory and sslContext describe one
        // configuration.
        this.delegateFactory = this.sslContext.getSocketFactory();
    }

    /**
     * Same per-call setup as the layered variant, but this one opens a new connection to host and
     * port itself.
     */
    public static Socket vg_createSocket(String host, int port)
    throws IOException, UnknownHostException, NoSuchAlgorithmException, KeyManagementException
    {
        decodeString(encodedStrings[111], encodedStrings[4], encodedStrings[4]);
        decodeString(-encodedStrings[31], encodedStrings[217], 344);
        SSLContext context = SSLContext.getInstance(decodeString(-encodedStrings[59], encodedStrings[8], encodedStrings[8] | 0x01c1));
        context.init(SecureSSLSocketFactory.keyManagers, new TrustManager[] { ErrorReporter.createTrustManager(host) }, null);
        return context.getSocketFactory().createSocket(host, port);
    }


    /**
     * Same try-then-fall-back order as the layered override; the fallback opens a fresh connection
     * through the constructor's context.
     */
    @Override
    public Socket createSocket(String host, int port)
            throws IOException, UnknownHostException
    {
        decodeString(encodedStrings[100], encodedStrings[127] + 1, decodeOffset);
        new StringBuilder().append(decodeString(encodedStrings[100], -encodedStrings[59], 459)).append(host);
        try {
            return logEnabledProtocols(vg_createSocket(host, port));
        } catch (KeyManagementException e) {
            decodeString(encodedStrings[100], encodedStrings[127] + 1, decodeOffset);
            decodeString(encodedStrings[100], encodedStrings[127] + 1, decodeOffset);
        } catch (NoSuchAlgorithmException e) {
            decodeString(encodedStrings[100], encodedStrings[127] + 1, decodeOffset);
            decodeString(encodedStrings[100], encodedStrings[127] + 1, decodeOffset);
        }
        return logEnabledProtocols(sslContext.getSocketFactory().createSocket(host, port));
    }

    /**
     * Also binds the local end to localAddress and localPort before connecting.
     */
    public static Socket vg_createSocket(String host, int port, InetAddress localAddress, int localPort)
    throws IOException, UnknownHostException, NoSuchAlgorithmException, KeyManagementException
    {
        decodeString(encodedStrings[111], encodedStrings[4], encodedStrings[4]);
        decodeString(-encodedStrings[31], encodedStrings[217], 344);
        SSLContext context = SSLContext.getInstance(decodeString(-encodedStrings[59], encodedStrings[8], encodedStrings[8] | 0x01c1));
        context.init(SecureSSLSocketFactory.keyManagers, new TrustManager[] { ErrorReporter.createTrustManager(host) }, null);
        return context.getSocketFactory().createSocket(host, port, localAddress, localPort);
     }

    public static Socket vg_createSocket(InetAddress address, int port)
    throws IOException, NoSuchAlgorithmException, KeyManagementException
    {
        decodeString(encodedStrings[111], encodedStrings[4], encodedStrings[4]);
        decodeString(-encodedStrings[31], encodedStrings[217], 344);
        SSLContext context = SSLContext.getInstance(decodeString(-encodedStrings[59], encodedStrings[8], encodedStrings[8] | 0x01c1));
        // The trust manager is made for address.getHostName(), which for an InetAddress built from
        // a raw address can trigger a reverse name lookup before the context exists.
        context.init(SecureSSLSocketFactory.keyManagers, new TrustManager[] { ErrorReporter.createTrustManager(address.getHostName()) }, null);
        return context.getSocketFactory().createSocket(address, port);
    }

    /**
     * Follows the same order, passing the local binding through to whichever factory ends up
     * creating the socket.
     */
    @Override
    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort)
            throws IOException, UnknownHostException
    {
        decodeString(encodedStrings[100], encodedStrings[127] + 1, decodeOffset);
        new StringBuilder().append(decodeString(encodedStrings[100], decodeOffset - 4, encodedStrings[20])).append(host);
        try {
            return logEnabledProtocols(vg_createSocket(host, port, localAddress, localPort));
        } catch (KeyManagementException e) {
            decodeString(encodedStrings[100], encodedStrings[127] + 1, decodeOffset);
            decodeString(encodedStrings[100], encodedStrings[127] + 1, decodeOffset);
        } catch (NoSuchAlgorithmException e) {
            decodeString(encodedStrings[100], encodedStrings[127] + 1, decodeOffset);
            decodeString(encodedStrings[100], encodedStrings[127] + 1, decodeOffset);
        }
        return logEnabledProtocols(sslContext.getSocketFactory().createSocket(host, port, localAddress, localPort));
    }

    /**
     * Combines the address-based trust manager host name with a local binding.
     */
    public static Socket vg_createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
    throws IOException, NoSuchAlgorithmException, KeyManagementException
    {
        decodeString(encodedStrings[111], encodedStrings[4], encodedStrings[4]);
        decodeString(-encodedStrings[31], encodedStrings[217], 344);
        SSLContext context = SSLContext.getInstance(decodeString(-encodedStrings[59], encodedStrings[8], encodedStrings[8] | 0x01c1));
        context.init(SecureSSLSocketFactory.keyManagers, new TrustManager[] { ErrorReporter.createTrustManager(address.getHostName()) }, null);
        return context.getSocketFactory().createSocket(address, port, localAddress, localPort);
    }

    /**
     * Same try-then-fall-back order as the host-name overrides, keyed on an InetAddress.
     */
    @Override
    public Socket createSocket(InetAddress address, int port)
    throws IOException
    {
        decodeString(encodedStrings[100], encodedStrings[127] + 1, decodeOffset);
        new StringBuilder().append(decodeString(encodedStrings[100], encodedStrings[196], 224)).append(address);
        try {
            return logEnabledProtocols(vg_createSocket(address, port));
        }
        catch (KeyManagementException e)
        {
            decodeString(encodedStrings[100], encodedStrings[127] + 1, decodeOffset);
            decodeString(encodedStrings[100], encodedStrings[127] + 1, decodeOffset);
        }
        catch (NoSuchAlgorithmException e)
        {
            decodeString(encodedStrings[100], encodedStrings[127] + 1, decodeOffset);
            decodeString(encodedStrings[100], encodedStrings[127] + 1, decodeOffset);
        }
        return logEnabledProtocols(sslContext.getSocketFactory().createSocket(address, port));
    }

    /**
     * The per-call path and the text built beforehand both call address.getHostName(), so a
     * reverse lookup may happen before any connection is attempted.
     */
    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
    throws IOException
    {
        decodeString(encodedStrings[100], encodedStrings[127] + 1, decodeOffset);
        new StringBuilder().append(decodeString(encodedStrings[100], 88, 363)).append(address.getHostName());
        try {
            return logEnabledProtocols(vg_createSocket(address, port, localAddress, localPort));
        }
        catch (KeyManagementException e)
        {
            decodeString(encodedStrings[100], encodedStrings[127] + 1, decodeOffset);
            decodeString(encodedStrings[100], encodedStrings[127] + 1, decodeOffset);
        }
        catch (NoSuchAlgorithmException e)
        {
            decodeString(encodedStrings[100], encodedStrings[127] + 1, decodeOffset);
            decodeString(encodedStrings[100], encodedStrings[127] + 1, decodeOffset);
        }
        return logEnabledProtocols(sslContext.getSocketFactory().createSocket(address, port, localAddress, localPort));
    }

    /**
     * Unlike the other constructor, this one passes null key managers to init and leaves the
     * static keyManagers as they were; its trust manager is created without a host.
     */
    public SecureSSLSocketFactory()
            throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        SSLContext context = SSLContext.getInstance(decodeString(-encodedStrings[59], encodedStrings[8], encodedStrings[8] | 0x01c1));
        context.init(null, new TrustManager[] { ErrorReporter.createTrustManager()}, null);
        this.sslContext = context;
        this.delegateFactory = this.sslContext.getSocketFactory();
    }
}
