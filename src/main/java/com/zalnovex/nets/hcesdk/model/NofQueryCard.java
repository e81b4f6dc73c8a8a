package com.zalnovex.nets.hcesdk.model;

/**
 * One card of the host's card list.
 */
public class NofQueryCard {

    public String merchantName;
    public String cardFaceIndex;
    public String lastDigits;
    public String multiCardSupport;
    public String mid;
    public String aid;
    public String muid;
    public String uuid;

    /**
     * Eight String parameters in a fixed order, with mid before aid. A swapped argument still
     * compiles.
     */
    public NofQueryCard(String merchantName, String cardFaceIndex, String lastDigits, String multiCardSupport,
                        String mid, String aid, String muid, String uuid) {
        this.merchantName = merchantName;
        this.cardFaceIndex = cardFaceIndex;
        this.lastDigits = lastDigits;
        this.multiCardSupport = multiCardSupport;
        this.mid = mid;
        this.aid = aid;
        this.muid = muid;
        this.uuid = uuid;
    }
}
