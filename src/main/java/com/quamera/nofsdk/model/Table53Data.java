package com.quamera.nofsdk.model;

/**
 * The host's cryptogram data (ISO 8583 field 126, table 53), hex text of fixed-width fields:
 * SDK counter (4), MUK timestamp (12, the key's derivation data), NETS host timestamp (12),
 * unpredictable number (32) and the host's transaction cryptogram (16).
 */
public class Table53Data {
    public final String data;
    public String sdkCounter;
    public String mukTimestamp;
    public String netsHostTimestamp;
    public String unpredictedNumber;
    public String txnCryptogram;

    public Table53Data(String data) {
        this.data = data;
    }

    public void parse() throws Exception {
        // Exactly 76 hex chars: 4 + 12 + 12 + 32 + 16. Null is reported as length 0.
        if (data == null || data.length() != 76) {
            throw new Exception("Invalid table 53 data length: " + (data == null ? 0 : data.length()));
        }
        // Nothing is assigned before the length check passes, so a failed parse leaves every field
        // as it was (null on a first call).
        sdkCounter = data.substring(0, 4);
        mukTimestamp = data.substring(4, 16);
        netsHostTimestamp = data.substring(16, 28);
        unpredictedNumber = data.substring(28, 60);
        // The last 16 hex chars, i.e. 8 bytes.
        txnCryptogram = data.substring(60, 76);
    }

    public String getSdkCounter() {
        return sdkCounter;
    }

    public String getMukTimestamp() {
        return mukTimestamp;
    }

    public String getNetsHostTimestamp() {
        return netsHostTimestamp;
    }

    public String getUnpredictedNumber() {
        return unpredictedNumber;
    }

    public String getTxnCryptogram() {
        return txnCryptogram;
    }
}
