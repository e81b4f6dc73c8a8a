/*
 * Holds a cryptogram, its data and a reserved field, and lays them out as a fixed-width string the
 * same way as the other table models. Each getter applies SharedPrefs.fixLength with widths 16, 64
 * and 20. toTlvString adds the "05100" prefix. The nested TxnCryptogramData class only stores five
 * strings and fills in defaults for null ones.
 */
package com.quamera.nofsdk.model;

import com.quamera.nofsdk.util.SharedPrefs;

import java.util.Locale;

public class S126Table05 {
    public String txnCryptogram;
    public String txnCryptogramData;
    public String rfu;
    public String getRfu() {
        return SharedPrefs.fixLength(rfu, 20, ' ');
    }

    public String getTxnCryptogram() {
        return SharedPrefs.fixLength(txnCryptogram, 16, ' ');
    }

    public String getTxnCryptogramData() {
        return SharedPrefs.fixLength(txnCryptogramData, 64, ' ');
    }

    public S126Table05(String txnCryptogram, String txnCryptogramData, String rfu) {
        // txnCryptogram and txnCryptogramData must be non-null, because toUpperCase(Locale.US)
        // runs on them before nullToEmpty. The fixed locale keeps case mapping independent of the
        // device's language settings.
        this.txnCryptogram = SharedPrefs.nullToEmpty(txnCryptogram.toUpperCase(Locale.US));
        this.txnCryptogramData = SharedPrefs.nullToEmpty(txnCryptogramData.toUpperCase(Locale.US));
        // A null rfu is stored as twenty spaces, the same width that getRfu requests.
        this.rfu = rfu == null ? SharedPrefs.repeatChar(' ', 20) : rfu;
    }

    public String toDebugString() {
        return "S126Table05{txnCryptogram='" + txnCryptogram + '\'' + ", txnCryptogramData='" + txnCryptogramData + '\'' + ", rfu='" + rfu + '\'' + '}';
    }

    @Override
    public String toString() {
        // 16 + 64 + 20 = 100 characters, matching the trailing digits of the "05100" prefix.
        return getTxnCryptogram() + getTxnCryptogramData() + getRfu();
    }

    public String toTlvString() {
        return "05100" + toString();
    }

    public static class TxnCryptogramData {
        public String sdkTxnCounter;
        public String sdkTimestamp;
        public String netsHostTimestamp;
        public String pkcs1;
        public String rfu;

        public TxnCryptogramData(String sdkTxnCounter, String sdkTimestamp, String netsHostTimestamp, String pkcs1, String rfu) {
            this.sdkTxnCounter = SharedPrefs.nullToEmpty(sdkTxnCounter);
            this.sdkTimestamp = SharedPrefs.nullToEmpty(sdkTimestamp);
            // Null timestamp, pkcs1 and rfu values get fixed-length defaults of 12 zeros, 16 zeros
            // and 20 spaces. The two SDK fields instead fall back to nullToEmpty.
            this.netsHostTimestamp = netsHostTimestamp == null ? SharedPrefs.repeatChar('0', 12) : netsHostTimestamp;
            this.pkcs1 = pkcs1 == null ? SharedPrefs.repeatChar('0', 16) : pkcs1;
            this.rfu = rfu == null ? SharedPrefs.repeatChar(' ', 20) : rfu;
        }
    }
}
