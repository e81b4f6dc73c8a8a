/*
 * Holds one uid's byte counts, split into sent and received over Wi-Fi and mobile; clone returns a
 * new instance with the same five values.
 */
package com.brirevio.vpn;

public class TrafficEntry implements Cloneable {
    public int uid;
    public long receivedBytesByWifi;
    public long sentBytesByWifi;
    public long receivedBytesByMobile;
    public long sentBytesByMobile;

    /**
     * The arguments are ordered mobile sent, mobile received, Wi-Fi sent, Wi-Fi received, which is
     * not the order the fields are declared in.
     */
    public TrafficEntry(int uid, long sentBytesByMobile, long receivedBytesByMobile, long sentBytesByWifi, long receivedBytesByWifi) {
        this.uid = uid;
        this.sentBytesByMobile = sentBytesByMobile;
        this.receivedBytesByMobile = receivedBytesByMobile;
        this.sentBytesByWifi = sentBytesByWifi;
        this.receivedBytesByWifi = receivedBytesByWifi;
    }

    @Override
    public TrafficEntry clone() {
        return new TrafficEntry(uid, sentBytesByMobile, receivedBytesByMobile, sentBytesByWifi, receivedBytesByWifi);
    }

}
