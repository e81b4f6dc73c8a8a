/*
 * Declares functions implemented in the native dataeye library, which the static block loads when
 * the class is first initialized. If loading fails, class initialization fails and none of these
 * methods can be called. Some of them return the app's TrafficEntry and ConnectionInfo types.
 */
package com.brirevio.vpn.util;

import com.brirevio.vpn.ConnectionInfo;
import com.brirevio.vpn.TrafficEntry;

public class NativeAPI {
    static {
        System.loadLibrary("dataeye");
    }
    public static native int resolveHostName(String hostname, String[] answer);
    public static native void setNonblocking(int fd);

    public static native short calcCheckSum(int check, byte[] buffer, int offset, int len);
    public static native String getApplicationNameFromUid(int uid);
    public static native TrafficEntry[] getCurrentTraffic();

    public static native int addIpTcpHeader(byte[] ip, byte[] srcIp, int srcPort, byte[] dstIp, int dstPort, int seqNum, int ackStart, int tcpOffset, int tcpFlags, int tcpPayloadLen);
    public static native ConnectionInfo findConnectionInfo(int tpe, byte[] srcIp, int srcPort, byte[] dstIp, int dstPort);

    public static native String getAppKey();
    public static native String getAppId();
}
