/*
 * Models the host's reply to an application login. Gson fills the public fields from the JSON keys
 * named in the annotations, and callers read session keys, service addresses, limits and intervals
 * through getters. isSuccessful and isExpired classify the reply by comparing respCode with fixed
 * codes, so respCode must be set before either one is called. Integer fields stay null when their
 * key is missing, which keeps an absent value distinct from zero. toDebugString renders every
 * field on its own line.
 */
package com.zalnovex.netspay.host.message;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

public class MAPApplicationLoginResponse {
    /**
     * Neither messageType nor version has an initial value. Each holds whatever the JSON carried,
     * or null when the key is absent, and nothing in the class checks them.
     */
    @SerializedName("messageType")
    public String messageType;
    @SerializedName("version")
    public String version;
    @SerializedName("applicationID")
    public String applicationID;
    @SerializedName("macKey")
    public String macKey;
    @SerializedName("encKey")
    public String encKey;
    @SerializedName("sessionID")
    public String sessionID;
    @SerializedName("respCode")
    public String respCode;
    @SerializedName("error")
    public String error;
    @SerializedName("mac")
    public String mac;

    /**
     * The Java name differs from the JSON key "tk", and only the annotation ties them together.
     * Renaming the field is harmless as long as the annotation value stays the same.
     */
    @SerializedName("tk")
    public String newWrappedTK;
    @SerializedName("axwayApiId")
    public String axwayAPIID;
    @SerializedName("axwayApiSecret")
    public String axwayAPISecret;
    @SerializedName("axwayPublicKey")
    public String axwayPublicKey;
    /**
     * Both address fields are kept as raw text; the class neither parses nor validates them.
     */
    @SerializedName("sdkPrimaryPublicIp")
    public String sdkPrimaryPublicIp;
    @SerializedName("sdkSecondaryPublicIp")
    public String sdkSecondaryPublicIp;
    /**
     * This limit is a String while the other limits are Integer. Gson stores either a JSON string
     * or a JSON number here as text, so any numeric use needs parsing by the caller.
     */
    @SerializedName("qrCvmLimit")
    public String qrCVMLimit;
    /**
     * Boxed Integer rather than int, so a missing key leaves null. A caller that unboxes, as in
     * int n = getPinTryLimit(), throws NullPointerException when the host left that key out.
     */
    @SerializedName("dbReEncryptInterval")
    public Integer dbReEncryptInterval;
    @SerializedName("cdcvmScreenTimeout")
    public Integer cdcvmScreenTimeout;
    @SerializedName("cdcvmValidInterval")
    public Integer cdcvmValidInterval;
    @SerializedName("cdcvmUnlockEffectiveInterval")
    public Integer cdcvmUnlockEffectiveInterval;
    @SerializedName("housekeepingInterval")
    public Integer housekeepingInterval;
    @SerializedName("maxTransForKeys")
    public Integer maxTransForKeys;
    @SerializedName("maxTTLForKeys")
    public Integer maxTTLForKeys;
    /**
     * The annotation value must match the JSON key's spelling exactly, or Gson never fills this
     * field and it stays null.
     */
    @SerializedName("cummulativeAmtForKeys")
    public Integer cummulativeAmtForKeys;
    @SerializedName("minTokens")
    public Integer minTokens;
    @SerializedName("retryInterval")
    public Integer retryInterval;
    @SerializedName("retryDuration")
    public Integer retryDuration;
    @SerializedName("pinTryLimit")
    public Integer pinTryLimit;
    @SerializedName("cardVersion")
    public String cardVersion;


    public String getApplicationID() {
        return applicationID;
    }

    public String getAxwayAPIID() {
        return axwayAPIID;
    }

    public String getAxwayPublicKey() {
        return axwayPublicKey;
    }

    /**
     * This getter's name omits the "API" that appears in both the field name and its setter.
     */
    public String getAxwaySecret() {
        return axwayAPISecret;
    }

    public String getCardVersion() {
        return cardVersion;
    }

    public Integer getCdcvmScreenTimeout() {
        return cdcvmScreenTimeout;
    }

    public Integer getCdcvmUnlockEffectiveInterval() {
        return cdcvmUnlockEffectiveInterval;
    }

    public Integer getCdcvmValidInterval() {
        return cdcvmValidInterval;
    }

    public Integer getCummulativeAmtForKeys() {
        return cummulativeAmtForKeys;
    }

    public Integer getDbReEncryptInterval() {
        return dbReEncryptInterval;
    }

    public String getEncKey() {
        return encKey;
    }

    public String getError() {
        return error;
    }

    public Integer getHousekeepingInterval() {
        return housekeepingInterval;
    }

    public String getMac() {
        return mac;
    }

    public String getMacKey() {
        return macKey;
    }

    public Integer getMaxTTLForKeys() {
        return maxTTLForKeys;
    }

    public Integer getMaxTransForKeys() {
        return maxTransForKeys;
    }

    public String getMessageType() {
        return messageType;
    }

    public Integer getMinTokens() {
        return minTokens;
    }

    public String getNewWrappedTK() {
        return newWrappedTK;
    }

    public Integer getPinTryLimit() {
        return pinTryLimit;
    }

    public String getQrCVMLimit() {
        return qrCVMLimit;
    }

    public String getRespCode() {
        return respCode;
    }

    public Integer getRetryDuration() {
        return retryDuration;
    }

    public Integer getRetryInterval() {
        return retryInterval;
    }

    public String getSdkPrimaryPublicIp() {
        return sdkPrimaryPublicIp;
    }

    public String getSdkSecondaryPublicIp() {
        return sdkSecondaryPublicIp;
    }

    public String getSessionID() {
        return sessionID;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Compares respCode with "03" ignoring case, so "03" gives true while "3" or "03 " give false,
     * since nothing trims or parses the value. A null respCode throws NullPointerException.
     */
    public boolean isExpired() {
        return respCode.compareToIgnoreCase("03") == 0;
    }

    /**
     * A code that is neither this one nor the one isExpired checks makes both methods return
     * false. Callers must handle that third outcome themselves, for instance by reading respCode
     * or error.
     */
    public boolean isSuccessful() {
        // Uppercasing with Locale.US keeps the result independent of the device's default locale;
        // the comparison with "00" then ignores case anyway. "00" gives true, while "0", "000" and
        // " 00" give false. A null respCode throws NullPointerException before any comparison.
        boolean success = respCode.toUpperCase(Locale.US).compareToIgnoreCase("00") == 0;

        return success;
    }

    public void setApplicationID(String applicationID) {
        this.applicationID = applicationID;
    }

    public void setAxwayAPIID(String axwayAPIID) {
        this.axwayAPIID = axwayAPIID;
    }

    public void setAxwayAPISecret(String axwayAPISecret) {
        this.axwayAPISecret = axwayAPISecret;
    }

    public void setAxwayPublicKey(String axwayPublicKey) {
        this.axwayPublicKey = axwayPublicKey;
    }

    public void setCardVersion(String cardVersion) {
        this.cardVersion = cardVersion;
    }

    public void setCdcvmScreenTimeout(Integer cdcvmScreenTimeout) {
        this.cdcvmScreenTimeout = cdcvmScreenTimeout;
    }

    public void setCdcvmUnlockEffectiveInterval(Integer cdcvmUnlockEffectiveInterval) {
        this.cdcvmUnlockEffectiveInterval = cdcvmUnlockEffectiveInterval;
    }

    public void setCdcvmValidInterval(Integer cdcvmValidInterval) {
        this.cdcvmValidInterval = cdcvmValidInterval;
    }

    public void setCummulativeAmtForKeys(Integer cummulativeAmtForKeys) {
        this.cummulativeAmtForKeys = cummulativeAmtForKeys;
    }

    public void setDbReEncryptInterval(Integer dbReEncryptInterval) {
        this.dbReEncryptInterval = dbReEncryptInterval;
    }

    public void setEncKey(String encKey) {
        this.encKey = encKey;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setHousekeepingInterval(Integer housekeepingInterval) {
        this.housekeepingInterval = housekeepingInterval;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setMacKey(String macKey) {
        this.macKey = macKey;
    }

    public void setMaxTTLForKeys(Integer maxTTLForKeys) {
        this.maxTTLForKeys = maxTTLForKeys;
    }

    public void setMaxTransForKeys(Integer maxTransForKeys) {
        this.maxTransForKeys = maxTransForKeys;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setMinTokens(Integer minTokens) {
        this.minTokens = minTokens;
    }

    public void setNewWrappedTK(String newWrappedTK) {
        this.newWrappedTK = newWrappedTK;
    }

    public void setPinTryLimit(Integer pinTryLimit) {
        this.pinTryLimit = pinTryLimit;
    }

    public void setQrCVMLimit(String qrCVMLimit) {
        this.qrCVMLimit = qrCVMLimit;
    }

    public void setRespCode(String respCode) {
        this.respCode = respCode;
    }

    public void setRetryDuration(Integer retryDuration) {
        this.retryDuration = retryDuration;
    }

    public void setRetryInterval(Integer retryInterval) {
        this.retryInterval = retryInterval;
    }

    public void setSdkPrimaryPublicIp(String sdkPrimaryPublicIp) {
        this.sdkPrimaryPublicIp = sdkPrimaryPublicIp;
    }

    public void setSdkSecondaryPublicIp(String sdkSecondaryPublicIp) {
        this.sdkSecondaryPublicIp = sdkSecondaryPublicIp;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Builds one line per field in a fixed order that differs from declaration order, with
     * newWrappedTK and cardVersion last. String values are wrapped in single quotes and Integer
     * values are not. Null fields print as the bare word null, and the text ends with ",\n}".
     * Example: a response holding only respCode "00" yields respCode='00', with every other line
     * showing 'null' or null.
     */
    public String toDebugString() {
        return "MAPApplicationLoginResponse{" +
                  "\nmessageType='" + messageType + '\'' +
                  ",\nversion='" + version + '\'' +
                  ",\napplicationID='" + applicationID + '\'' +
                  ",\nmacKey='" + macKey + '\'' +
                  ",\nencKey='" + encKey + '\'' +
                  ",\nsessionID='" + sessionID + '\'' +
                  ",\nrespCode='" + respCode + '\'' +
                  ",\nerror='" + error + '\'' +
                  ",\nmac='" + mac + '\'' +
                  ",\naxwayAPIID='" + axwayAPIID + '\'' +
                  ",\naxwayAPISecret='" + axwayAPISecret + '\'' +
                  ",\naxwayPublicKey='" + axwayPublicKey + '\'' +
                  ",\nsdkPrimaryPublicIp='" + sdkPrimaryPublicIp + '\'' +
                  ",\nsdkSecondaryPublicIp='" + sdkSecondaryPublicIp + '\'' +
                  ",\nqrCVMLimit='" + qrCVMLimit + '\'' +
                  ",\ndbReEncryptInterval=" + dbReEncryptInterval +
                  ",\ncdcvmScreenTimeout=" + cdcvmScreenTimeout +
                  ",\ncdcvmValidInterval=" + cdcvmValidInterval +
                  ",\ncdcvmUnlockEffectiveInterval=" + cdcvmUnlockEffectiveInterval +
                  ",\nhousekeepingInterval=" + housekeepingInterval +
                  ",\nmaxTransForKeys=" + maxTransForKeys +
                  ",\nmaxTTLForKeys=" + maxTTLForKeys +
                  ",\ncummulativeAmtForKeys=" + cummulativeAmtForKeys +
                  ",\nminTokens=" + minTokens +
                  ",\nretryInterval=" + retryInterval +
                  ",\nretryDuration=" + retryDuration +
                  ",\npinTryLimit=" + pinTryLimit +
                  ",\nnewWrappedTK='" + newWrappedTK + '\'' +
                  ",\ncardVersion='" + cardVersion + '\'' +
                  ",\n}";
    }
}
