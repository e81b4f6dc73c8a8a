package com.zalnovex.netspay.notification;

import com.quamera.nofsdk.util.NotificationHandler;

/**
 * Data carried by a sales or reversal push; the transaction rows are updated from it.
 */
public class SalesNotification extends NotificationHandler {

    /**
     * NOFSalesNotification adds no fields, so the card-on-file push carries exactly these fields
     * too.
     */
    public String messageType;
    public String version;
    public String cardID;
    public String issuerID;
    public String tokenID;
    /**
     * Amounts, date, time and codes stay strings as received. Nothing here parses or checks them,
     * so readers must handle null and any format.
     */
    public String amount;
    public String transDate;
    public String transTime;
    public String cardAcceptorName;
    public String cardAcceptorLocation;
    public String status;
    public String atc;
    public String approvalCode;
    public String stan;
    public String terminalID;
    public String responseCode;
    /**
     * This stays null when the push carries no redemption; no default value is set.
     */
    public String redemptionAmt;
    public String loyaltyProvider;

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getCardID() {
        return cardID;
    }

    public void setCardID(String cardID) {
        this.cardID = cardID;
    }

    public String getIssuerID() {
        return issuerID;
    }

    public void setIssuerID(String issuerID) {
        this.issuerID = issuerID;
    }

    public String getTokenID() {
        return tokenID;
    }

    public void setTokenID(String tokenID) {
        this.tokenID = tokenID;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getTransDate() {
        return transDate;
    }

    public void setTransDate(String transDate) {
        this.transDate = transDate;
    }

    public String getTransTime() {
        return transTime;
    }

    public void setTransTime(String transTime) {
        this.transTime = transTime;
    }

    public String getCardAcceptorName() {
        return cardAcceptorName;
    }

    public void setCardAcceptorName(String cardAcceptorName) {
        this.cardAcceptorName = cardAcceptorName;
    }

    public String getCardAcceptorLocation() {
        return cardAcceptorLocation;
    }

    public void setCardAcceptorLocation(String cardAcceptorLocation) {
        this.cardAcceptorLocation = cardAcceptorLocation;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * The field is atc but the accessors are getATC/setATC. Under the JavaBeans naming rule the
     * property name is "ATC", so mapping by property name will not find "atc".
     */
    public String getATC() {
        return atc;
    }

    public void setATC(String atc) {
        this.atc = atc;
    }

    public String getApprovalCode() {
        return approvalCode;
    }

    public void setApprovalCode(String approvalCode) {
        this.approvalCode = approvalCode;
    }

    public String getStan() {
        return stan;
    }

    public void setStan(String stan) {
        this.stan = stan;
    }

    public String getTerminalID() {
        return terminalID;
    }

    public void setTerminalID(String terminalID) {
        this.terminalID = terminalID;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public String getRedemptionAmt() {
        return redemptionAmt;
    }

    public void setRedemptionAmt(String redemptionAmt) {
        this.redemptionAmt = redemptionAmt;
    }

    public String getLoyaltyProvider() {
        return loyaltyProvider;
    }

    public void setLoyaltyProvider(String loyaltyProvider) {
        this.loyaltyProvider = loyaltyProvider;
    }
}
