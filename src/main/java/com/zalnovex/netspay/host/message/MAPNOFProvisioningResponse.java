/*
 * Receives the JSON reply to an account provision request and converts it into the card model of
 * the hcesdk package. Gson fills the card-level fields and a list of per-token entries.
 * getAccountProvisioningCard then copies a subset of those fields into a new
 * AccountProvisioningCard and builds one hcesdk Token for each entry in tokenData. The setters let
 * the object be assembled in code as well.
 */
package com.zalnovex.netspay.host.message;

import com.zalnovex.nets.hcesdk.model.AccountProvisioningCard;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MAPNOFProvisioningResponse {

  @SerializedName("issuerID")
  public String issuerID;

  @SerializedName("cardID")
  public String cardID;

  @SerializedName("cardResult")
  public String cardResult;

  @SerializedName("cardState")
  public String cardState;

  @SerializedName("tokenID")
  public String tokenID;

  @SerializedName("pan")
  public String pan;

  @SerializedName("maskedPAN")
  public String maskedPan;

  @SerializedName("maskedRealPAN")
  public String maskedRealPan;

  @SerializedName("expiry")
  public String expiry;

  @SerializedName("cvv2")
  public String cvv2;

  @SerializedName("encryptedTLV")
  public String encryptedTLV;

  @SerializedName("tlvSign")
  public String tlvSign;

  @SerializedName("bin")
  public String bin;

  @SerializedName("respCode")
  public String respCode;

  /**
   * This default and the "2.0" version default remain only when the incoming JSON lacks those
   * keys. Otherwise Gson overwrites them.
   */
  @SerializedName("messageType")
  public String messageType = "nofAccountProvisionResponse";

  @SerializedName("version")
  public String version = "2.0";

  @SerializedName("error")
  public String error;

  /**
   * Both counts are primitive ints, so a missing key leaves 0, not null. Callers cannot tell an
   * absent value from an explicit zero.
   */
  @SerializedName("numTokensPerDownload")
  public int numTokensPerDownload;

  @SerializedName("ttl")
  public int ttl;

  /**
   * Each element is the package's Token type and supplies only its encrypted TLV and TLV signature
   * when converted below.
   */
  @SerializedName("tokenData")
  public List<Token> tokenData;

  @SerializedName("cardFaceIndex")
  public String cardFaceIndex;

  public String getIssuerID() {
    return issuerID;
  }

  public String getCardID() {
    return cardID;
  }

  public String getCardResult() {
    return cardResult;
  }

  public String getCardState() {
    return cardState;
  }

  public String getTokenID() {
    return tokenID;
  }

  public String getPan() {
    return pan;
  }

  public String getMaskedPan() {
    return maskedPan;
  }

  public String getMaskedRealPan() {
    return maskedRealPan;
  }

  public String getExpiry() {
    return expiry;
  }

  public String getCvv2() {
    return cvv2;
  }

  public String getEncryptedTLV() {
    return encryptedTLV;
  }

  public String getTlvSign() {
    return tlvSign;
  }

  public String getBin() {
    return bin;
  }

  public String getRespCode() {
    return respCode;
  }

  public String getMessageType() {
    return messageType;
  }

  public String getVersion() {
    return version;
  }

  public String getError() {
    return error;
  }

  public int getNumTokensPerDownload() {
    return numTokensPerDownload;
  }

  public int getTtl() {
    return ttl;
  }

  public List<Token> getTokenData() {
    return tokenData;
  }

  public String getCardFaceIndex() {
    return cardFaceIndex;
  }

  public void setIssuerID(String issuerID) {
    this.issuerID = issuerID;
  }

  public void setCardID(String cardID) {
    this.cardID = cardID;
  }

  public void setCardResult(String cardResult) {
    this.cardResult = cardResult;
  }

  public void setCardState(String cardState) {
    this.cardState = cardState;
  }

  public void setTokenID(String tokenID) {
    this.tokenID = tokenID;
  }

  public void setPan(String pan) {
    this.pan = pan;
  }

  public void setMaskedPan(String maskedPan) {
    this.maskedPan = maskedPan;
  }

  public void setMaskedRealPan(String maskedRealPan) {
    this.maskedRealPan = maskedRealPan;
  }

  public void setExpiry(String expiry) {
    this.expiry = expiry;
  }

  public void setCvv2(String cvv2) {
    this.cvv2 = cvv2;
  }

  public void setEncryptedTLV(String encryptedTLV) {
    this.encryptedTLV = encryptedTLV;
  }

  public void setTlvSign(String tlvSign) {
    this.tlvSign = tlvSign;
  }

  public void setBin(String bin) {
    this.bin = bin;
  }

  public void setRespCode(String respCode) {
    this.respCode = respCode;
  }

  public void setMessageType(String messageType) {
    this.messageType = messageType;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  public void setError(String error) {
    this.error = error;
  }

  public void setNumTokensPerDownload(int numTokensPerDownload) {
    this.numTokensPerDownload = numTokensPerDownload;
  }

  public void setTtl(int ttl) {
    this.ttl = ttl;
  }

  public void setTokenData(List<Token> tokenData) {
    this.tokenData = tokenData;
  }

  public void setCardFaceIndex(String cardFaceIndex) {
    this.cardFaceIndex = cardFaceIndex;
  }

  /**
   * Builds a new card on every call from the current field values. pan, cvv2, bin, respCode,
   * messageType, version and error are not copied, so anything needing them must read this
   * response directly.
   */
  public AccountProvisioningCard getAccountProvisioningCard() {
    AccountProvisioningCard accountProvisioningCard = new AccountProvisioningCard();
    accountProvisioningCard.setIssuerID(issuerID);
    accountProvisioningCard.setCardID(cardID);
    accountProvisioningCard.setCardResult(cardResult);
    accountProvisioningCard.setCardState(cardState);
    accountProvisioningCard.setTokenID(tokenID);
    accountProvisioningCard.setMaskedPan(maskedPan);
    accountProvisioningCard.setMaskedRealPan(maskedRealPan);
    accountProvisioningCard.setExpiry(expiry);
    accountProvisioningCard.setEncryptedTLV(encryptedTLV);
    accountProvisioningCard.setTlvSign(tlvSign);
    accountProvisioningCard.setNumTokensPerDownload(numTokensPerDownload);
    accountProvisioningCard.setTtl(ttl);
    accountProvisioningCard.setCardFaceIndex(cardFaceIndex);
    // When tokenData is null or empty, setTokenData is never called and the card keeps whatever
    // token data it starts with. Elements must be non-null, because each one is dereferenced.
    if (tokenData != null && !tokenData.isEmpty()) {
      List<com.zalnovex.nets.hcesdk.model.Token> tokens = new ArrayList<>();
      for(Token mpToken : tokenData) {
        com.zalnovex.nets.hcesdk.model.Token token = new com.zalnovex.nets.hcesdk.model.Token();
        // Card-level values are stamped onto every token. For two tokenData entries, the result is
        // two Tokens that share the same cardID, issuerID and the single response tokenID, and
        // differ only in TLV and signature.
        token.setCardID(cardID);
        token.setIssuerID(issuerID);
        token.setTokenID(tokenID);
        token.setEncryptedTLV(mpToken.getEncryptedTLV());
        // The element's TLV signature goes into the model's signature setter, which is named
        // setTlvSigm.
        token.setTlvSigm(mpToken.getTLVSign());
        tokens.add(token);
      }
      accountProvisioningCard.setTokenData(tokens);
    }
    return accountProvisioningCard;
  }
}
