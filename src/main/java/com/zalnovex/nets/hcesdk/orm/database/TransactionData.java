/*
 * Maps one row of the transaction table through ORMLite: every annotated field becomes a column
 * named by the matching constant, and the id is generated by the database on insert. A record ties
 * a payment to a token, card and issuer, and adds merchant and terminal details, amounts, and
 * payment values such as the cryptogram, ATC and unpredictable number, mostly kept as strings. The
 * uploaded column carries PENDING or UPLOADED to mark upload state. The getters and setters only
 * read and write the public fields, with no checks or conversions.
 */
package com.zalnovex.nets.hcesdk.orm.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "transaction")
public class TransactionData {
    /**
     * Values for the uploaded column. Because int fields default to zero, a new object starts at
     * 0, which equals PENDING.
     */
    public static final int PENDING = 0;
    public static final int UPLOADED = 1;

    /**
     * Several column names differ from their field names: maskedPan is stored in maskPan,
     * cryptogramInformationData in cid and unpredictableNumber in un. Queries must therefore use
     * these constants, not the field names.
     */
    public static final String ID = "ID";
    public static final String TOKEN_ID = "tokenID";
    public static final String CARD_ID = "cardID";
    public static final String ISSUER_ID = "issuerId";
    public static final String DATE_TIME = "dateTime";
    public static final String TERMINAL_ID = "terminalId";
    public static final String MERCHANT_LOCATION = "merchantLocation";
    public static final String AMOUNT = "amount";
    public static final String REDEMPTION_AMT = "redemptionAmt";
    public static final String MERCHANT_NAME = "merchantName";
    public static final String STAN = "stan";
    public static final String MASKED_PAN = "maskPan";
    public static final String CRYPTOGRAM = "cryptogram";
    public static final String CURRENCY_CODE = "currencyCode";
    public static final String CRYPTOGRAM_INFO_DATA = "cid";
    public static final String UNPREDICTABLE_NUMBER = "un";
    public static final String STATUS = "status";
    public static final String ATC = "atc";
    public static final String RESPONSE_CODE = "responseCode";
    public static final String APPROVAL_CODE = "approvalCode";
    public static final String LOYALTY_PROVIDER = "loyaltyProvider";
    public static final String UPLOADED_COLUMN = "uploaded";

    /**
     * Assigned by the database when the row is created; it stays 0 on an object that has not been
     * saved.
     */
    @DatabaseField(columnName = ID, generatedId = true)
    public long id;

    @DatabaseField(columnName = TOKEN_ID)
    public String tokenID;

    @DatabaseField(columnName = CARD_ID)
    public String cardID;

    @DatabaseField(columnName = ISSUER_ID)
    public String issuerID;

    /**
     * Kept as plain text, so sorting or comparing on this column in the database follows string
     * order, not time order.
     */
    @DatabaseField(columnName = DATE_TIME)
    public String dateTime;

    @DatabaseField(columnName = TERMINAL_ID)
    public String terminalID;

    @DatabaseField(columnName = MERCHANT_LOCATION)
    public String merchantLocation;

    /**
     * A whole number in a long; this class applies no scale or decimal point. The currency is held
     * separately as text in currencyCode.
     */
    @DatabaseField(columnName = AMOUNT)
    public long amount;

    /**
     * Stored apart from amount; nothing in this class links or checks the two values against each
     * other.
     */
    @DatabaseField(columnName = REDEMPTION_AMT)
    public long redemptionAmt;

    @DatabaseField(columnName = MERCHANT_NAME)
    public String merchantName;

    @DatabaseField(columnName = STAN)
    public String stan;

    /**
     * Stored exactly as the caller supplies it; this class does no masking of its own.
     */
    @DatabaseField(columnName = MASKED_PAN)
    public String maskedPan;

    @DatabaseField(columnName = CRYPTOGRAM)
    public String cryptogram;

    @DatabaseField(columnName = CURRENCY_CODE)
    public String currencyCode;

    @DatabaseField(columnName = CRYPTOGRAM_INFO_DATA)
    public String cryptogramInformationData;

    @DatabaseField(columnName = UNPREDICTABLE_NUMBER)
    public String unpredictableNumber;

    /**
     * Free-form status text, independent of the numeric uploaded flag below.
     */
    @DatabaseField(columnName = STATUS)
    public String status;

    @DatabaseField(columnName = ATC)
    public String atc;

    @DatabaseField(columnName = RESPONSE_CODE)
    public String responseCode;

    @DatabaseField(columnName = APPROVAL_CODE)
    public String approvalCode;

    @DatabaseField(columnName = LOYALTY_PROVIDER)
    public String loyaltyProvider;

    /**
     * Meant to hold PENDING or UPLOADED, and it is persisted as an int column.
     */
    @DatabaseField(columnName = UPLOADED_COLUMN)
    public int uploaded;

    public long getAmount() {
        return amount;
    }

    public String getApprovalCode() {
        return approvalCode;
    }

    public String getAtc() {
        return atc;
    }

    public String getCardID() {
        return cardID;
    }

    public String getCryptogram() {
        return cryptogram;
    }

    public String getCryptogramInformationData() {
        return cryptogramInformationData;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getDateTime() {
        return dateTime;
    }

    public long getId() {
        return id;
    }

    public String getIssuerID() {
        return issuerID;
    }

    public String getLoyaltyProvider() {
        return loyaltyProvider;
    }

    public String getMaskedPan() {
        return maskedPan;
    }

    public String getMerchantLocation() {
        return merchantLocation;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public long getRedemptionAmt() {
        return redemptionAmt;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public String getStan() {
        return stan;
    }

    public String getStatus() {
        return status;
    }

    public String getTerminalID() {
        return terminalID;
    }

    public String getTokenID() {
        return tokenID;
    }

    public String getUnpredictableNumber() {
        return unpredictableNumber;
    }

    public int getUploaded() { return uploaded; }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setApprovalCode(String approvalCode) {
        this.approvalCode = approvalCode;
    }

    public void setAtc(String atc) {
        this.atc = atc;
    }

    public void setCardID(String cardID) {
        this.cardID = cardID;
    }

    public void setCryptogram(String cryptogram) {
        this.cryptogram = cryptogram;
    }

    public void setCryptogramInformationData(String cryptogramInformationData) {
        this.cryptogramInformationData = cryptogramInformationData;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIssuerID(String issuerID) {
        this.issuerID = issuerID;
    }

    public void setLoyaltyProvider(String loyaltyProvider) {
        this.loyaltyProvider = loyaltyProvider;
    }

    public void setMaskedPan(String maskedPan) {
        this.maskedPan = maskedPan;
    }

    public void setMerchantLocation(String merchantLocation) {
        this.merchantLocation = merchantLocation;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public void setRedemptionAmt(long redemptionAmt) {
        this.redemptionAmt = redemptionAmt;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public void setStan(String stan) {
        this.stan = stan;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTerminalID(String terminalID) {
        this.terminalID = terminalID;
    }

    public void setTokenID(String tokenID) {
        this.tokenID = tokenID;
    }

    public void setUnpredictableNumber(String unpredictableNumber) {
        this.unpredictableNumber = unpredictableNumber;
    }

    /**
     * There is no range check, so any int other than PENDING or UPLOADED is stored as given.
     */
    public void setUploaded(int uploaded) {
        this.uploaded = uploaded;
    }
}
