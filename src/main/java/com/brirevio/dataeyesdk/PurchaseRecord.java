package com.brirevio.dataeyesdk;

/**
 * Data quota of one purchase: its limit and what has been used of it.
 */
class PurchaseRecord {

    /**
     * Set once at construction. Values and units are whatever the caller passed.
     */
    private final String pid;
    private final long expiry;
    private final long maxData;
    private final long dataUsed;

    PurchaseRecord(String pid, long expiry, long maxData, long dataUsed) {
        this.pid = pid;
        this.expiry = expiry;
        this.maxData = maxData;
        this.dataUsed = dataUsed;
    }

    String getPid() {
        return pid;
    }

    long getExpiry() {
        return expiry;
    }

    long getMaxData() {
        return maxData;
    }

    long getDataUsed() {
        return dataUsed;
    }
}
