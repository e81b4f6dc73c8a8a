package com.brirevio.dataeyesdk;

/**
 * Byte counters of one uid, by network (Wi-Fi, mobile) and through the SDK's VPN (proxy).
 */
class UidUsage {

    long wifiRx;
    long wifiTx;
    long mobileRx;
    long mobileTx;
    long proxyRx;
    long proxyTx;
    boolean available;

    boolean isAvailable() {
        return available;
    }

    long getWifiRx() {
        return wifiRx;
    }

    long getWifiTx() {
        return wifiTx;
    }

    /**
     * Proxy bytes are left out of the total; only the Wi-Fi and mobile counters are summed.
     */
    long getTotal() {
        return wifiRx + wifiTx + mobileRx + mobileTx;
    }

    long getProxyRx() {
        return proxyRx;
    }

    long getProxyTx() {
        return proxyTx;
    }
}
