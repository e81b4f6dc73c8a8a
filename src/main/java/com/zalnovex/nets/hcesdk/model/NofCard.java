package com.zalnovex.nets.hcesdk.model;

import com.zalnovex.nets.hcesdk.orm.database.NOFCardData;

/**
 * The merchant side of a stored card-on-file row, as the replenish request sends it.
 */
public class NofCard {

    public String aid;
    public String mid;
    public String muid;
    public String uuid;
    public String nofCardID;
    public String issuerID;
    public String maskedRealPan;

    /**
     * The row's values are copied once, so later changes to the row are not seen here.
     */
    public NofCard(NOFCardData cardData) {
        // A null row gives a card with every field null rather than an exception.
        if (cardData != null) {
            aid = cardData.getAid();
            mid = cardData.getMid();
            muid = cardData.getMuid();
            uuid = cardData.getUuid();
            nofCardID = cardData.getNofCardID();
            issuerID = cardData.getIssuerID();
            maskedRealPan = cardData.getMaskedRealPan();
        }
    }

    public String getAid() {
        return aid;
    }

    public String getMid() {
        return mid;
    }

    public String getMuid() {
        return muid;
    }

    public String getUuid() {
        return uuid;
    }

    public String getNofCardID() {
        return nofCardID;
    }

    public String getIssuerID() {
        return issuerID;
    }

    public String getMaskedRealPan() {
        return maskedRealPan;
    }
}
