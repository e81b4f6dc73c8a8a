package com.brirevio.vpn;

/**
 * The owner of a connection, as the native side finds it: the uid of the socket.
 */
public class ConnectionInfo {
    /**
     * Public and settable, filled with the socket owner's uid as the native side reports it.
     */
    public int uid;

    public ConnectionInfo(int uid) {
        this.uid = uid;
    }
}
