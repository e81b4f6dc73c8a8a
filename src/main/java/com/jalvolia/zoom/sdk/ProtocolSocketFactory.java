/*
 * An SSLSocketFactory wrapper: every createSocket overload forwards its arguments unchanged to the
 * delegate, then, only if the returned socket is an SSLSocket, replaces its enabled protocols with
 * enabledProtocols. Cipher suite queries pass straight through, so only protocol selection differs
 * from the delegate.
 */
package com.jalvolia.zoom.sdk;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

// Wraps a socket factory and restricts the enabled protocols of every SSL socket it creates
final class ProtocolSocketFactory extends SSLSocketFactory {
    private final SSLSocketFactory delegate;
    /**
     * Shared by all sockets created here; setEnabledProtocols throws IllegalArgumentException for
     * a name the socket does not support.
     */
    private static final String[] enabledProtocols = {""};

    public ProtocolSocketFactory(SSLSocketFactory delegate) {
        // Must be non-null, since every method dereferences it without a check.
        this.delegate = delegate;
    }

    @Override
    public final String[] getDefaultCipherSuites() { return delegate.getDefaultCipherSuites(); }

    @Override
    public final String[] getSupportedCipherSuites() { return delegate.getSupportedCipherSuites(); }

    @Override
    public final Socket createSocket( Socket s, String host, int port, boolean autoClose) throws IOException {
        // Layers over an existing socket s; with autoClose true, closing the returned socket also
        // closes s.
        Socket sock = delegate.createSocket( s, host, port, autoClose );
        if ( sock instanceof SSLSocket) { ( ( SSLSocket ) sock ).setEnabledProtocols( enabledProtocols ); }
        return sock;
    }

    @Override
    public final Socket createSocket( String host, int port ) throws IOException, UnknownHostException {
        Socket sock = delegate.createSocket(host, port);
        // A non-SSL socket from the delegate is returned without any protocol change.
        if ( sock instanceof SSLSocket) { ( ( SSLSocket ) sock ).setEnabledProtocols( enabledProtocols ); }
        return sock;}

    @Override
    public final Socket createSocket( String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
        Socket sock = delegate.createSocket( host, port, localHost, localPort );
        if (sock instanceof SSLSocket) { ( ( SSLSocket ) sock ).setEnabledProtocols( enabledProtocols ); }
        return sock;
    }

    @Override
    public final Socket createSocket( InetAddress InAddress, int port) throws IOException {
        Socket sock = delegate.createSocket( InAddress, port );
        if ( sock instanceof SSLSocket) { ( ( SSLSocket ) sock ).setEnabledProtocols( enabledProtocols ); }
        return sock;
    }

    @Override
    public final Socket createSocket( InetAddress address, int port, InetAddress localAddress, int localPort ) throws IOException {
        Socket sock = delegate.createSocket( address, port, localAddress, localPort );
        if ( sock instanceof SSLSocket) { ( ( SSLSocket ) sock ).setEnabledProtocols( enabledProtocols ); }
        return sock;
    }
}
