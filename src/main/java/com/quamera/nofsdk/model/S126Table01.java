/*
 * Builds a fixed-width text record from a processing code and the original-transaction fields. The
 * constructor turns null fields into empty strings and a null rfu into 28 filler characters. Each
 * getter fits its field to a set width, toString joins the fields in a fixed order, and
 * toTlvString adds a five-character prefix. toDebugString shows the stored values as they were
 * before width fitting.
 */
package com.quamera.nofsdk.model;

import static com.quamera.nofsdk.util.SharedPrefs.fixLength;
import static com.quamera.nofsdk.util.SharedPrefs.nullToEmpty;
import static com.quamera.nofsdk.util.SharedPrefs.padRight;
import static com.quamera.nofsdk.util.SharedPrefs.repeatChar;

public class S126Table01 {
    public static final String PROC_CODE_PURCHASE = "000000";
    public static final String PROC_CODE_REFUND = "200000";
    public static final String PROC_CODE_GMT = "310000";
    public static final String PROC_CODE_CFA_CANCEL = "810000";
    public String processingCode;
    public String orgTxnTerminalId;
    public String orgTxnRrn;
    public String orgTxnDate;
    public String orgTxnTime;
    public String orgTxnAmt;
    public String orgTxnAuthCode;
    public String rfu;

    public S126Table01(String processingCode, String orgTxnTerminalId, String orgTxnRrn, String orgTxnDate, String orgTxnTime, String orgTxnAmt, String orgTxnAuthCode, String rfu) {
        this.processingCode = nullToEmpty(processingCode);
        this.orgTxnTerminalId = nullToEmpty(orgTxnTerminalId);
        this.orgTxnRrn = nullToEmpty(orgTxnRrn);
        this.orgTxnDate = nullToEmpty(orgTxnDate);
        this.orgTxnTime = nullToEmpty(orgTxnTime);
        this.orgTxnAmt = nullToEmpty(orgTxnAmt);
        this.orgTxnAuthCode = nullToEmpty(orgTxnAuthCode);
        // Only rfu gets a non-empty default, and it is sized to the 28-wide slot that getRfu
        // produces.
        this.rfu = (rfu == null) ? repeatChar(' ', 28) : rfu;
    }

    public String getOrgTxnAmt() {
        return fixLength(orgTxnAmt, 12, ' ');
    }

    public String getOrgTxnAuthCode() {
        return fixLength(orgTxnAuthCode, 6, ' ');
    }

    public String getOrgTxnDate() {
        return fixLength(orgTxnDate, 4, ' ');
    }

    public String getOrgTxnRrn() {
        return fixLength(orgTxnRrn, 12, ' ');
    }

    public String getOrgTxnTerminalId() {
        return fixLength(orgTxnTerminalId, 16, ' ');
    }

    public String getOrgTxnTime() {
        return fixLength(orgTxnTime, 6, ' ');
    }

    /**
     * Unlike the other getters, this one uses padRight instead of fixLength, with the same
     * six-character width as the PROC_CODE constants.
     */
    public String getProcessingCode() {
        return padRight(processingCode, 6, ' ');
    }

    public String getRfu() {
        return fixLength(rfu, 28, ' ');
    }


    public String toDebugString() {
        StringBuilder sb = new StringBuilder("S126Table01{\n");
        sb.append("processingCode='").append(processingCode).append('\'');
        sb.append("\norgTxnTerminalId='").append(orgTxnTerminalId).append('\'');
        sb.append("\norgTxnRrn='").append(orgTxnRrn).append('\'');
        sb.append("\norgTxnDate='").append(orgTxnDate).append('\'');
        sb.append("\norgTxnTime='").append(orgTxnTime).append('\'');
        sb.append("\norgTxnAmt='").append(orgTxnAmt).append('\'');
        sb.append("\norgTxnAuthCode='").append(orgTxnAuthCode).append('\'');
        sb.append("\nrfu='").append(rfu).append('\'');
        sb.append('}');
        return sb.toString();
    }

    @Override
    public String toString() {
        // The order here defines the record layout. When each getter returns its stated width, the
        // widths 6+16+12+4+6+12+6+28 add up to 90 characters.
        return  getProcessingCode() +
                getOrgTxnTerminalId() +
                getOrgTxnRrn() +
                getOrgTxnDate() +
                getOrgTxnTime() +
                getOrgTxnAmt() +
                getOrgTxnAuthCode() +
                getRfu();
    }

    /**
     * The prefix ends in 090, the same figure as the 90-character body built by toString.
     */
    public String toTlvString() {
        return "01090" + toString();
    }
}
