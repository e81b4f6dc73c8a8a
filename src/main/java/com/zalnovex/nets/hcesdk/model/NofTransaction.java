package com.zalnovex.nets.hcesdk.model;

import com.zalnovex.nets.hcesdk.orm.database.NofTransactionData;

/**
 * A card-on-file payment as the SDK shows it, read from a card-on-file transaction row.
 */
public class NofTransaction {

    public String tokenID;
    public String cardID;
    public String issuerID;
    public String dateTime;
    public String terminalID;
    public String merchantLocation;
    public long amount;
    public long redemptionAmt;
    public String merchantName;
    public String stan;
    public String maskedPan;
    public String cryptogram;
    public String currencyCode;
    public String cryptogramInformationData;
    public String unpredictableNumber;
    public String status;
    public String atc;
    public String responseCode;
    public String approvalCode;
    public String loyaltyProvider;

    public NofTransaction(NofTransactionData data) {
        tokenID = data.getTokenID();
        cardID = data.getCardID();
        issuerID = data.getIssuerID();
        dateTime = data.getDateTime();
        terminalID = data.getTerminalID();
        merchantLocation = data.getMerchantLocation();
        amount = data.getAmount();
        redemptionAmt = data.getRedemptionAmt();
        merchantName = data.getMerchantName();
        stan = data.getStan();
        maskedPan = data.getMaskedPan();
        cryptogram = data.getCryptogram();
        currencyCode = data.getCurrencyCode();
        cryptogramInformationData = data.getCryptogramInformationData();
        unpredictableNumber = data.getUnpredictableNumber();
        status = data.getStatus();
        atc = data.getAtc();
        responseCode = data.getResponseCode();
        approvalCode = data.getApprovalCode();
        loyaltyProvider = data.getLoyaltyProvider();
    }

    public String getTokenID() {
        return tokenID;
    }

    public String getCardID() {
        return cardID;
    }

    public String getIssuerID() {
        return issuerID;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getTerminalID() {
        return terminalID;
    }

    public String getMerchantLocation() {
        return merchantLocation;
    }

    public long getAmount() {
        return amount;
    }

    public long getRedemptionAmt() {
        return redemptionAmt;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public String getStan() {
        return stan;
    }

    public String getMaskedPan() {
        return maskedPan;
    }

    public String getCryptogram() {
        return cryptogram;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getCryptogramInformationData() {
        return cryptogramInformationData;
    }

    public String getUnpredictableNumber() {
        return unpredictableNumber;
    }

    public String getStatus() {
        return status;
    }

    public String getAtc() {
        return atc;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public String getApprovalCode() {
        return approvalCode;
    }

    public String getLoyaltyProvider() {
        return loyaltyProvider;
    }
}
