/*
 * Holds the eleven text fields of a fixed-width record and turns them into one string. The
 * constructor replaces null inputs with SharedPrefs.nullToEmpty results, except feeInfo, which
 * defaults to SharedPrefs.repeatChar('0', 6). Each getter passes its field through
 * SharedPrefs.fixLength with its own width and a space fill character. toString joins the getters
 * in one fixed order, and toTlvString puts "04150" in front of that. The fields are public, so a
 * value assigned after construction skips the constructor's null handling.
 */
package com.quamera.nofsdk.model;

import com.quamera.nofsdk.util.SharedPrefs;

public class S126Table04 {
    public String merchantName;
    public String taxiNumber;
    public String driverId;
    public String jobNumber;
    public String gst;
    public String admin;
    public String companyCode;
    public String rfu01;
    public String txnReferenceNumber;
    public String rfu02;
    public String feeInfo;
    public String getAdmin() {
        return SharedPrefs.fixLength(admin, 6, ' ');
    }

    public String getCompanyCode() {
        return SharedPrefs.fixLength(companyCode, 6, ' ');
    }

    public String getDriverId() {
        return SharedPrefs.fixLength(driverId, 9, ' ');
    }

    public String getFeeInfo() {
        return SharedPrefs.fixLength(feeInfo, 6, ' ');
    }

    public String getGst() {
        return SharedPrefs.fixLength(gst, 6, ' ');
    }

    public String getJobNumber() {
        return SharedPrefs.fixLength(jobNumber, 10, ' ');
    }

    public String getMerchantName() {
        return SharedPrefs.fixLength(merchantName, 20, ' ');
    }

    public String getRfu01() {
        return SharedPrefs.fixLength(rfu01, 51, ' ');
    }

    public String getRfu02() {
        return SharedPrefs.fixLength(rfu02, 8, ' ');
    }

    public String getTaxiNumber() {
        return SharedPrefs.fixLength(taxiNumber, 12, ' ');
    }

    public String getTxnReferenceNumber() {
        return SharedPrefs.fixLength(txnReferenceNumber, 16, ' ');
    }

    /**
     * The parameters come in the same order that toString emits the fields, so callers can match
     * each argument to its slot in the output.
     */
    public S126Table04(String merchantName, String taxiNumber, String driverId, String jobNumber, String gst, String admin, String companyCode, String rfu01, String txnReferenceNumber, String rfu02, String feeInfo) {
        this.merchantName = SharedPrefs.nullToEmpty(merchantName);
        this.taxiNumber = SharedPrefs.nullToEmpty(taxiNumber);
        this.driverId = SharedPrefs.nullToEmpty(driverId);
        this.jobNumber = SharedPrefs.nullToEmpty(jobNumber);
        this.gst = SharedPrefs.nullToEmpty(gst);
        this.admin = SharedPrefs.nullToEmpty(admin);
        this.companyCode = SharedPrefs.nullToEmpty(companyCode);
        this.rfu01 = SharedPrefs.nullToEmpty(rfu01);
        this.txnReferenceNumber = SharedPrefs.nullToEmpty(txnReferenceNumber);
        this.rfu02 = SharedPrefs.nullToEmpty(rfu02);
        // feeInfo is the only field whose null default is not nullToEmpty; it is filled with six
        // '0' characters, and six is also the width getFeeInfo asks for.
        this.feeInfo = feeInfo == null ? SharedPrefs.repeatChar('0', 6) : feeInfo;
    }

    /**
     * Prints the raw stored values without the fixLength widths, so what it shows can differ in
     * length from what toString emits.
     */
    public String toDebugString() {
        return "S126Table04{merchantName='" + merchantName + '\'' + ", taxiNumber='" + taxiNumber + '\'' + ", driverId='" + driverId + '\'' + ", jobNumber='" + jobNumber + '\'' + ", gst='" + gst + '\'' + ", admin='" + admin + '\'' + ", companyCode='" + companyCode + '\'' + ", rfu01='" + rfu01 + '\'' + ", txnReferenceNumber='" + txnReferenceNumber + '\'' + ", rfu02='" + rfu02 + '\'' + ", feeInfo='" + feeInfo + '\'' + '}';
    }

    @Override
    public String toString() {
        // The widths are 20+12+9+10+6+6+6+51+16+8+6 = 150. Any reordering shifts every later
        // field's position in the output.
        return getMerchantName() + getTaxiNumber() + getDriverId() + getJobNumber() + getGst() + getAdmin() + getCompanyCode() + getRfu01() + getTxnReferenceNumber() + getRfu02() + getFeeInfo();
    }

    public String toTlvString() {
        // The prefix "04150" ends with the same digits as the 150-character total of the getter
        // widths that toString concatenates.
        return "04150" + toString();
    }
}
