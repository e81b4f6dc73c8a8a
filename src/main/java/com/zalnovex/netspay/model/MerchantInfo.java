package com.zalnovex.netspay.model;

/**
 * The merchant a card-on-file card is registered with.
 */
public class MerchantInfo {

    public String mid;
    public String aid;
    public String muid;
    public String uuid;

    /**
     * All four arguments are strings, so passing them in the wrong order still compiles. The order
     * is mid, aid, muid, uuid.
     */
    public MerchantInfo(String mid, String aid, String muid, String uuid) {
        this.mid = mid;
        this.aid = aid;
        this.muid = muid;
        this.uuid = uuid;
    }

    public String getMid() {
        return mid;
    }

    public String getAid() {
        return aid;
    }

    public String getMuid() {
        return muid;
    }

    public String getUuid() {
        return uuid;
    }
}
